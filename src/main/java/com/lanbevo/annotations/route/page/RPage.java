/*
 * Repeatable source-only marker for types; several uses on one class are wrapped by the compiler
 * into RPageRepeatable.
 */
package com.lanbevo.annotations.route.page;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(RPageRepeatable.class)
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface RPage {

}
