/*
 * Annotation kept only in source and discarded by the compiler; declares no elements.
 */
package com.torsavio.united.widget.imageview.roundedimageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
