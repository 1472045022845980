/*
 * Turns a finger drag across list children into range-selection callbacks. The owning view passes
 * its touch events to onTouchEvent, but nothing happens until startDrag switches selecting on and
 * sets the anchor index. While dragging, MOVE events find the child under the finger and read its
 * index from the view tag. updateSelectionAt then compares that index with the previous one, and
 * notifySelectionRange reports each item whose state flips. UP or CANCEL ends the drag and reports
 * the final range, and refreshSelection repeats the lookup at the last touch point after the list
 * rebinds views.
 */
package com.cyviren.compass.business.widget.dragselectview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.AutoScrollHelper;

import com.cyviren.compass.cloudimage.ui.timeline.listener.IDragSelectListener;

/**
 * 拖动选择辅助类：
 * <p>1.将dragSelectView实现{@link IDragSelectView}接口，
 * 将dragSelectView的onTouchEvent事件交由{@link #onTouchEvent(MotionEvent event)}处理</p>
 * <p>2.列表回收View时调用{@link #refreshSelection()}，以便滑动列表时保持选中状态</p>
 * <p>通过{@link #setDragSelectListener(IDragSelectListener listener)}接收选择变化</p>
 */
public class DragSelectHelper {

	private AutoScrollHelper autoScrollHelper;
	private IDragSelectView dragView;
	private IDragSelectListener listener;
	private float lastX;
	private float lastY;
	private boolean selecting;
	/**
	 * Index under the finger after the latest update; startDrag sets it to the anchor.
	 */
	private int currentIndex = -1;
	/**
	 * Index held before the latest change; notifySelectionRange uses it to know which items to
	 * flip.
	 */
	private int previousIndex = -1;
	/**
	 * Anchor index from startDrag; reported ranges run from here to currentIndex.
	 */
	private int selectStart;

	public DragSelectHelper(IDragSelectView dragView) {
		this.dragView = dragView;
		// The view supplies the auto-scroll helper once, and it is reused for every drag.
		autoScrollHelper = dragView.initAutoScrollHelper();
	}

	/**
	 * 在你的RecycledView的onTouchEvent()方法里面手动调用这个方法
	 *
	 * @param e touch event
	 * @return true if the helper consumed it
	 */
	public boolean onTouchEvent(MotionEvent e) {
		// Recorded on every event, even outside a drag, so refreshSelection can replay the latest
		// position.
		lastX = e.getX();
		lastY = e.getY();
		if (selecting) {
			// The helper sees every event of a drag, including the final UP or CANCEL, so its
			// scrolling follows the finger and ends with the gesture.
			autoScrollHelper.onTouch((ViewGroup) dragView, e);

			if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				selecting = false;
				listener.onSelectionRangeChanged(selectStart, currentIndex);
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {//限制上拉下拉的拦截事件
				ViewGroup parentDragView = dragView.getParentDragView();
				if (null != parentDragView) {
					//禁止父容器拦截touch事件
					parentDragView.requestDisallowInterceptTouchEvent(true);
				}
				updateSelectionAt(e.getX(), e.getY());
				return true;
			}
		}
		// DOWN and every event outside a drag are not consumed, so the caller's normal
		// handling still runs.
		return false;
	}

	/**
	 * 根据操作的位置更新选择范围
	 *
	 * @param x x touch
	 * @param y y touch
	 */
	public void updateSelectionAt(float x, float y) {

		// The cast means the IDragSelectView implementation must itself be a ViewGroup, or this
		// throws ClassCastException.
		View child = dragView.findChildViewUnder((ViewGroup) dragView, x, y);

		boolean useTag = false;
		//获取手指下方item的位置
		int position = -1;
		// Untagged children, or tags of other types, leave position at -1, so no update follows.
		if (null != child && null != child.getTag()) {
			Object tag = child.getTag();
			if (tag instanceof SelectionTag) {
				useTag = true;
				position = ((SelectionTag) tag).index;
			} else if (tag instanceof Integer) {
				position = (Integer) tag;
			}
		}
		int nextCurrent = position;
		if (child != null) {

			// Repeated events over the same item are skipped, so callbacks fire only when the
			// index changes.
			if (nextCurrent != -1 && currentIndex != nextCurrent) {
				if (useTag) {
					//使用SelectionTag时，根据与上一位置和起始位置的关系修正当前位置
					if (nextCurrent < previousIndex && previousIndex <= selectStart ||
						selectStart <= nextCurrent && nextCurrent < previousIndex) {
						// Example: with selectStart 5 and previousIndex 8, moving onto 6 passes
						// the second test and yields 7; with selectStart 5 and previousIndex 3,
						// moving onto 2 passes the first test and yields 3.
						nextCurrent++;
					}
				}
				// The old current becomes previous before it is overwritten, and
				// notifySelectionRange works from this pair.
				previousIndex = currentIndex;
				currentIndex = nextCurrent;
				if (listener != null) {
					notifySelectionRange(selectStart, currentIndex, previousIndex);
				}
			}
		}
	}

	/**
	 * re-apply the selection at the last touch position
	 */
	public void refreshSelection() {
		updateSelectionAt(lastX, lastY);//刷新选中项
	}

	/**
	 * 通知选择范围内所有item的改变
	 *
	 * @param first    起始位置
	 * @param last     当前位置
	 * @param previous 上一个位置
	 */
	public void notifySelectionRange(int first, int last, int previous) {
		// Example: with first 5 and last 3, a previous of 4 selects item 3, while a previous of 2
		// unselects item 2.
		if (first >= last) {//手指向上拉
			if (previous < last) {//范围之外的回退选择
				for (int i = previous; i < last; i++) {
					listener.onItemSelectionChanged(i, false);
				}
			} else if (previous > last && previous <= first) {
				//向上扩展选择
				for (int i = previous - 1; i >= last; i--) {
					listener.onItemSelectionChanged(i, true);
				}
			} else if (previous > first) {
				//撤销起始位置之下的选择
				for (int i = previous; i > first; i--) {
					listener.onItemSelectionChanged(i, false);
				}
				//选择起始位置之上的范围
				for (int i = first; i >= last; i--) {
					listener.onItemSelectionChanged(i, true);
				}
			}
		} else {
			// Example: with first 5, previous 3 and last 7, items 3 and 4 are unselected, then
			// items 5 to 7 are selected.
			if (previous < first) {//向上拉之后，向下拉
				for (int i = previous; i < first; i++) {
					listener.onItemSelectionChanged(i, false);
				}
				for (int i = first; i <= last; i++) {
					listener.onItemSelectionChanged(i, true);
				}
			} else if (first <= previous && previous < last) {
				//向下扩展选择
				for (int i = previous; i <= last; i++) {
					listener.onItemSelectionChanged(i, true);
				}
			} else if (previous > last) {
				//向下拉之后，向上拉取消一部分
				for (int i = previous; i > last; i--) {
					// Example: with first 5, previous 8 and last 6, items 8 and 7 are unselected.
					listener.onItemSelectionChanged(i, false);
				}
			}
		}
	}

	/**
	 * @param selecting 当前是否处于拖动选择状态
	 * @param start     起始位置
	 */
	public void startDrag(boolean selecting, int start) {
		// Call this before forwarding a drag's events: it arms selecting and makes the anchor the
		// current index, so the first change is compared against the anchor.
		currentIndex = -1;
		this.selecting = selecting;
		selectStart = start;
		currentIndex = start;
	}

	/**
	 * Set this before a drag ends, because the UP and CANCEL path calls the listener without
	 * checking it.
	 */
	public void setDragSelectListener(IDragSelectListener listener) {
		this.listener = listener;
	}

}
