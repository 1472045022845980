package com.torsavio.autodata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * add index annotation to class level, to support multi-column index.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Indices {
    /**
     * Container for repeated {@link Index} annotations.
     */
    Index[] value();
}
