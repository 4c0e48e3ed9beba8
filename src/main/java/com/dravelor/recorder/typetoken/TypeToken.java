/*
 * Captures a generic Java type at runtime, in canonical form, with its raw class and a cached
 * hash. An anonymous subclass such as new TypeToken<List<String>>(){} records List<String> from
 * its generic superclass. The get factories wrap an existing Type or Class instead. Equality and
 * hashing depend only on the canonical type.
 */
package com.dravelor.recorder.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Class<? super T> rawType;
    final Type type;
    final int hash;

    /**
     * Only works from a parameterized subclass. The type argument is read from getClass(), so
     * List<String> gives rawType List.
     */
    protected TypeToken() {
        this.type = getSuperclassTypeArgument(this.getClass());
        this.rawType = (Class) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Null types are rejected by checkNotNull before canonicalizing.
     */
    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize(com.google.gson.internal.$Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass, such as one extending TypeToken with no type argument, has a plain Class
        // as its superclass, so there is no argument to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * Computed once in the constructor, which is safe because type never changes after
     * construction.
     */
    public final int hashCode() {
        return this.hash;
    }

    /**
     * Two tokens built differently, such as from a subclass and from get, are equal when their
     * canonical types match.
     */
    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken(type);
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken(type);
    }
}
