/*
 * Marker annotation for methods, kept in class files but not visible through reflection at
 * runtime.
 */
package com.torsavio.autoservice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface Priority {
}
