/*
 * Repeatable source-only marker for methods, fields and constructors; the compiler gathers
 * repeated uses on one element into RFunctionRepeatable.
 */
package com.lanbevo.annotations.route.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(RFunctionRepeatable.class)
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface RFunction {

}
