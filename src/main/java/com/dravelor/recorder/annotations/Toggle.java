/*
 * Runtime field annotation with two flags, enabled and visible, both true unless they are set
 * otherwise.
 */
package com.dravelor.recorder.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Toggle {
    boolean enabled() default true;
    boolean visible() default true;
}
