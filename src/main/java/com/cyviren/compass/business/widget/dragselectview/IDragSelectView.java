/*
 * Contract that lets DragSelectHelper hit-test children, reach a parent to block interception, and
 * get auto-scrolling.
 */
package com.cyviren.compass.business.widget.dragselectview;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.AutoScrollHelper;

public interface IDragSelectView {

	/**
	 * Returns the child at x, y, or null when none is there; the helper then skips the event.
	 */
	View findChildViewUnder(ViewGroup parent, float x, float y);

	ViewGroup getParentDragView();

	/**
	 * @return 自动滑动帮助类
	 */
	AutoScrollHelper initAutoScrollHelper();
}
