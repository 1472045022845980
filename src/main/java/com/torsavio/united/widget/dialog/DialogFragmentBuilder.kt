/*
 * Shows a layout resource inside a full-screen, transparent DialogFragment, placed at an edge or
 * the centre and animated according to the builder's theme. CustomDialogFragment reads every
 * setting from its builder field. Without a builder, the platform dialog is left as is, no content
 * is inflated and onStart removes the fragment. onCreateDialog sets up the window, outside touch
 * and back key. onViewCreated inflates and positions the content and starts the enter animation on
 * its first draw, and onDismiss plays the exit animation and notifies the builder.
 */
package com.torsavio.united.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.logError
import com.torsavio.united.core.os.removeFragment
import com.torsavio.united.widget.dialog.DialogFragmentBuilder.Companion.Theme

/**
 * 弹框构造器
 */
@Tag("DialogFragmentBuilder")
class DialogFragmentBuilder {

	/**
	 * Picks both the placement rule in onViewCreated and the enter and exit animations; CENTER is
	 * the default.
	 */
	private var theme: Theme = Theme.CENTER

	// 自定义内容的布局资源
	var onViewReady: Int = 0

	// 点击内容以外的区域是否关闭弹框
	val onDialogCreated: Boolean = false

	// 返回键事件是否被拦截
	val onBackPressed: Boolean = false

	val onDialogDismissed: (() -> Unit)? = null

	/**
	 * Called from both the dialog's cancel listener and onCancel.
	 */
	val onDialogCancelled: (() -> Unit)? = null

	companion object {
		enum class Theme {
			CENTER, BOTTOM, TOP, LEFT
		}
	}

	class CustomDialogFragment : DialogFragment() {

		/**
		 * Set by whoever creates the fragment; it is a plain field, so a fragment rebuilt by the
		 * system starts with it null.
		 */
		var builder: DialogFragmentBuilder? = null
		/**
		 * Kept so onDismiss can run the exit animation on the content that was shown.
		 */
		private var mCustomView: View? = null

		/**
		 * Errors from the platform dismissal are logged rather than thrown to onDismiss or the
		 * click handler.
		 */
		override fun dismissAllowingStateLoss() {
			try {
				super.dismissAllowingStateLoss()
			} catch (e: Throwable) {
				e.logError()
			}

		}

		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_FragmentDialog)
		}

		override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
			val dialog = super.onCreateDialog(savedInstanceState)
			val builder = builder ?: return dialog
			val attributes = dialog.window?.attributes
			if (attributes != null) {
				// A full-screen window lets the root layout place content at any edge; dimming is
				// cleared separately in onStart.
				attributes.width = WindowManager.LayoutParams.MATCH_PARENT
				attributes.height = WindowManager.LayoutParams.MATCH_PARENT
			}
			dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
			dialog.setCanceledOnTouchOutside(builder.onDialogCreated)
			dialog.setOnKeyListener { _, keyCode, _ ->
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Returning true consumes the back key so the dialog stays open; false lets
					// the normal cancel happen.
					return@setOnKeyListener builder.onBackPressed
				}
				false
			}
			dialog.setOnCancelListener {
				builder.onDialogCancelled?.invoke()
			}
			return dialog
		}

		override fun onCancel(dialog: DialogInterface) {
			super.onCancel(dialog)
			builder?.onDialogCancelled?.invoke()
		}

		override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
		): View? {
			return inflater.inflate(R.layout.widget_view_fragment_dialog, container, false)
		}

		override fun onDismiss(dialog: DialogInterface) {
			mCustomView?.let {
				startExitAnimation(it)
			}
			val builder = builder
			if (builder != null) {
				builder.onDialogDismissed?.invoke()
			}
			// Only dismisses the fragment again while it is still attached to a manager.
			fragmentManager ?: return
			dismissAllowingStateLoss()
		}

		override fun onStart() {
			try {
				super.onStart()
				dialog?.window?.setDimAmount(0f)
				// 没有 builder 时无法展示内容，直接移除自身
				if (builder == null) {
					activity?.run {
						removeFragment(this, this@CustomDialogFragment)
					}
				}
			} catch (throwable: Throwable) {
				throwable.logError()
			}
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			val builder = builder ?: return
			val layout = view.findViewById<RelativeLayout>(R.id.rl_root)
			layout.removeAllViews()

			// Inflating against the root without attaching yields matching layout params, which
			// are then replaced by the rule-based ones chosen below.
			val customView = LayoutInflater.from(view.context).inflate(builder.onViewReady, layout, false)
			layout.visibility = View.VISIBLE
			this.mCustomView = customView

			when (builder.theme) {
				Theme.TOP -> layout.addView(
					customView,
					RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
					).apply {
						addRule(RelativeLayout.ALIGN_PARENT_TOP)
					})

				Theme.BOTTOM -> layout.addView(
					customView,
					RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
					).apply {
						addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
					})

				Theme.LEFT -> layout.addView(
					customView,
					RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT
					).apply {
						addRule(RelativeLayout.ALIGN_PARENT_START)
					})

				else -> layout.addView(
					customView,
					RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
					).apply {
						addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
					})
			}
			// Taps reaching the full-screen root dismiss only when onDialogCreated is true.
			view.setOnClickListener {
				if (builder.onDialogCreated) {
					dismissAllowingStateLoss()
				}
			}
			// 首次绘制前执行入场动画，只执行一次
			customView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
				override fun onPreDraw(): Boolean {
					"preDraw".d()
					mCustomView?.let {
						startEnterAnimation(it)
					}
					mCustomView?.let {
						val vto = it.viewTreeObserver

						vto?.removeOnPreDrawListener(this)
					}
					// The listener is already removed, so returning false drops only this first
					// frame and the next pass draws with the animation running.
					return false
				}
			})
			customView.isFocusable = true
		}

		private fun startEnterAnimation(view: View) {
			val theme = builder?.theme ?: return
			// This when covers every Theme, so a new constant needs its own in and out animation.
			val resId = when (theme) {
				Theme.TOP -> R.anim.widget_dialog_top_in
				Theme.BOTTOM -> R.anim.widget_dialog_bottom_in
				Theme.LEFT -> R.anim.widget_dialog_left_in
				Theme.CENTER -> R.anim.widget_dialog_center_in
			}

			val animation = AnimationUtils.loadAnimation(view.context, resId)
			view.startAnimation(animation)
		}

		private fun startExitAnimation(view: View) {
			val theme = builder?.theme ?: return
			val resId = when (theme) {
				Theme.TOP -> R.anim.widget_dialog_top_out
				Theme.BOTTOM -> R.anim.widget_dialog_bottom_out
				Theme.LEFT -> R.anim.widget_dialog_left_out
				Theme.CENTER -> R.anim.widget_dialog_center_out
			}

			val animation = AnimationUtils.loadAnimation(view.context, resId)
			view.startAnimation(animation)
		}
	}
}
