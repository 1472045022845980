/*
 * Marker for fields and methods; SOURCE retention keeps it out of class files, so reflection never
 * sees it.
 */
package com.lanbevo.annotations.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface RProperty {
}
