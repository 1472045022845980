/*
 * Container the compiler builds when RFunction appears more than once on one element; its targets
 * and retention match RFunction's.
 */
package com.lanbevo.annotations.route.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface RFunctionRepeatable {
    RFunction[] value();
}
