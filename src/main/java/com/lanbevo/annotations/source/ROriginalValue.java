/*
 * Type marker stored in class files with CLASS retention, invisible to runtime reflection.
 */
package com.lanbevo.annotations.source;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ROriginalValue {
}
