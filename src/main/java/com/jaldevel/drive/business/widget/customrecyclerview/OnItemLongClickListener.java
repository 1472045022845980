/*
 * Declares no methods, so implementers have nothing to provide.
 */
package com.jaldevel.drive.business.widget.customrecyclerview;

public interface OnItemLongClickListener {
}
