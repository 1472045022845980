/*
 * Holds an empty annotation, Mode, kept only in source and discarded at compilation.
 */
package com.jaldevel.drive.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StateListDrawableMode {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
