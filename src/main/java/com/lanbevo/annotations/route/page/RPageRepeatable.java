/*
 * Container for repeated RPage uses on one type; value() lists them in the order they were
 * written.
 */
package com.lanbevo.annotations.route.page;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface RPageRepeatable {
    RPage[] value();
}
