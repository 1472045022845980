/*
 * Empty annotation, kept only in source, with no elements declared.
 */
package com.jaldevel.drive.ui.widget.roundedimageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {

}
