/*
 * Declares an item-click listener type that has no methods of its own.
 */
package com.cyviren.compass.preview.apprecommend.listener;

public interface OnItemClickListener {
}
