/*
 * Runtime annotation for fields and methods that gives a required name plus optional aliases,
 * which default to an empty array.
 */
package com.dravelor.recorder.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.METHOD})
public @interface Label {
    String name();
    String[] aliases() default {};
}
