/*
 * Single-method callback interface for an auto-scroll notification.
 */
package com.cyviren.compass.business.widget.dragselectview;

public interface AutoScrollListener {
	void onAutoScroll();
}
