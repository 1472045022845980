package com.cyviren.compass.business.widget.dragselectview;

/**
 * View tag carrying the item index used by {@link DragSelectHelper}.
 * The boolean constructor argument is ignored.
 */
public class SelectionTag {

	/**
	 * Item position read by DragSelectHelper; unlike a plain Integer tag, it enables the helper's
	 * off-by-one correction.
	 */
	public int index;

	public SelectionTag(int i, boolean isSelected) {
		index = i;
	}
}
