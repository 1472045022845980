/*
 * Marks classes with an integer priority, kept at runtime so it can be read by reflection, and
 * mirrors the Java targets in Kotlin.
 */
package com.rousetime.startup.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@MustBeDocumented
@kotlin.annotation.Retention
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.CLASS})
public @interface StartupPriority {
    // Classes that give no value get priority 0.
    int priority() default 0;
}
