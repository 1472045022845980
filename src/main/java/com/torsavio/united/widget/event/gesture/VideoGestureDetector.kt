/*
 * Turns touches on a view into video-style gestures. The first scroll step of each gesture is
 * classified as horizontal, or as vertical on the left or right half. Each later step is then
 * reported as a fraction of the view's size. onTouch keeps the stored size in step with the view,
 * feeds the GestureDetector and, on ACTION_UP, reports the end of a classified scroll. Taps go
 * straight to the listener, and a horizontal fling reports a fixed step of 0.1 in its direction.
 */
package com.torsavio.united.widget.event.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.FloatRange
import com.torsavio.kotlin.extension.Tag

@Tag("VideoGestureDetector")
class VideoGestureDetector(context: Context, private val listener: Listener) :
	View.OnTouchListener {

	private val mGestureDetector: GestureDetector
	/**
	 * These start as the screen size and are replaced by the view's measured size on each touch.
	 */
	private var mViewWidth: Int = context.resources.displayMetrics.widthPixels
	private var mViewHeight: Int = context.resources.displayMetrics.heightPixels
	private var mLastScrollType: Type = Type.UN_KNOW

	init {
		val listener = object : GestureDetector.SimpleOnGestureListener() {
			override fun onDown(e: MotionEvent?): Boolean {
				// Each new gesture starts unclassified, so the scroll type is decided afresh.
				mLastScrollType = Type.UN_KNOW
				return true
			}

			override fun onFling(
				e1: MotionEvent,
				e2: MotionEvent,
				velocityX: Float,
				velocityY: Float
			): Boolean {
				if (mLastScrollType == Type.HORIZONTAL && Math.abs(velocityX) > Math.abs(velocityY)) {
					val progress = if (velocityX > 0) 0.1f else -0.1f
					this@VideoGestureDetector.listener.onScrollProgress(mLastScrollType, progress)
					return true
				}
				return false
			}

			override fun onScroll(
				e1: MotionEvent,
				e2: MotionEvent,
				distanceX: Float,
				distanceY: Float
			): Boolean {
				if (mLastScrollType == Type.UN_KNOW) {
					// The type is fixed by the first step only; for example, distanceX 2 and
					// distanceY -8 on the right half give RIGHT_VERTICAL for the rest of the
					// gesture.
					val isVertical = Math.abs(distanceY) > Math.abs(distanceX)
					val isLeft = isLeftSideEvent(e1)
					mLastScrollType = if (isVertical) {
						if (isLeft) {
							Type.LEFT_VERTICAL
						} else {
							Type.RIGHT_VERTICAL
						}
					} else {
						Type.HORIZONTAL
					}
					this@VideoGestureDetector.listener.onScrollTypeChanged(mLastScrollType)
				}
				val gapPercent = when (mLastScrollType) {
					Type.HORIZONTAL -> {
						if (isValidateScrollDistance(distanceX)) {
							(-distanceX / mViewWidth)
						} else {
							0f
						}
					}
					Type.LEFT_VERTICAL -> {
						// The value is not negated, so an upward drag gives positive progress; a
						// step whose current point lies in the other half yields nothing.
						if (isLeftSideEvent(e2) && isValidateScrollDistance(distanceY)) {
							(distanceY / mViewHeight)
						} else {
							0f
						}
					}
					Type.RIGHT_VERTICAL -> {
						if (!isLeftSideEvent(e2) && isValidateScrollDistance(distanceY)) {
							(distanceY / mViewHeight)
						} else {
							0f
						}
					}
					Type.UN_KNOW -> 0f
				}
				when {
					// Clamps the value to the listener's documented range of -1 to 1.
					gapPercent < -1 -> this@VideoGestureDetector.listener.onScrollProgress(mLastScrollType, -1f)
					gapPercent > 1 -> this@VideoGestureDetector.listener.onScrollProgress(mLastScrollType, 1f)
					gapPercent != 0f -> this@VideoGestureDetector.listener.onScrollProgress(mLastScrollType, gapPercent)
					else -> return false
				}
				return true
			}

			override fun onSingleTapUp(e: MotionEvent?): Boolean {
				return this@VideoGestureDetector.listener.onSingleTap()
			}
		}
		mGestureDetector = GestureDetector(context, listener)
	}

	private fun adjustWidthAndHeight(view: View) {
		if (mViewHeight != view.measuredHeight) {
			mViewHeight = view.measuredHeight
		}
		if (mViewWidth != view.measuredWidth) {
			mViewWidth = view.measuredWidth
		}
	}

	private fun isLeftSideEvent(e: MotionEvent): Boolean {
		return e.x < mViewWidth / 2
	}

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		adjustWidthAndHeight(v)
		val result = mGestureDetector.onTouchEvent(event)
		when (event.action) {
			MotionEvent.ACTION_UP -> {
				if (mLastScrollType != Type.UN_KNOW) {
					listener.onScrollEnd(mLastScrollType)
				}
			}
		}
		// The view also receives the event, and the touch counts as handled if either the view or
		// the detector consumed it.
		if (!v.onTouchEvent(event) && !result) {
			return false
		}
		return true
	}

	private fun isValidateScrollDistance(distance: Float): Boolean {
		return distance != 0f // 距离为0视为无效距离
	}

	enum class Type {
		UN_KNOW, LEFT_VERTICAL, RIGHT_VERTICAL, HORIZONTAL
	}

	interface Listener {
		fun onSingleTap(): Boolean

		fun onScrollTypeChanged(type: Type)

		fun onScrollProgress(type: Type, @FloatRange(from = -1.0, to = 1.0) progress: Float)

		fun onScrollEnd(type: Type)
	}
}
