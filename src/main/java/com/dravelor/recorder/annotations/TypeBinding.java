/*
 * Runtime annotation on a type or field naming an adapter class. nullable defaults to true when
 * omitted.
 */
package com.dravelor.recorder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeBinding{
    Class<?> adapterType();
    boolean nullable() default true;
}
