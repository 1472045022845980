/*
 * Declares final accessors for an int count and a long offset.
 */
package com.cyviren.compass.business.widget.fastscroller;

import com.torsavio.kotlin.extension.Tag;

@Tag("RectsHelper")
public class RectsHelper {
    public final int getCount() {
        throw null;
    }

    public final long getOffset() {
        throw null;
    }
}
