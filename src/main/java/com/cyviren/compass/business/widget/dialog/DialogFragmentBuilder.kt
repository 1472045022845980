/*
 * Builds and shows a full-screen DialogFragment that hosts a caller's layout inside a shared root
 * view, placing and animating it by Theme. The builder lazily creates one CustomDialogFragment and
 * gives it a reference to itself. The fragment reads the builder's settings back during its
 * lifecycle: the style in onCreate, the window, touch and Back handling in onCreateDialog, the
 * layout, gravity, padding and enter animation in onViewCreated, and the foreground in onStart.
 * Settings are read only when those callbacks run, so they should be set before show2. A fragment
 * with no builder removes itself in onStart.
 */
package com.cyviren.compass.business.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.TaskUtils
import com.cyviren.compass.business.widget.statusbar.applyImmersiveStatusBar
import com.cyviren.compass.util.applyNightModeDialogForeground
import kotlin.math.roundToInt

/**
 * layoutId is inflated into the root view, theme picks the gravity and animations, and
 * viewCreateCallback receives the inflated view once it is attached.
 */
@Tag("DialogFragmentBuilder")
class DialogFragmentBuilder(
    private val layoutId: Int,
    private val theme: Theme,
    private val viewCreateCallback: (View, CustomDialogFragment) -> Unit
) {

    /**
     * One fragment per builder, reused by every show2 and dismiss2 call on this builder.
     */
    private val fragment: DialogFragment by lazy {
        CustomDialogFragment().apply {
            this.builder = this@DialogFragmentBuilder
        }
    }

    @StyleRes
    var style: Int? = null

    /**
     * Returned as-is by the Back key listener in onCreateDialog.
     */
    var cancelOnBack: Boolean = false

    var onShow: (() -> Unit)? = null

    var onDismiss: (() -> Unit)? = null

    /**
     * Set as the root view's background behind the custom view. The dim amount is 0 in onStart, so
     * this is the only backdrop.
     */
    @DrawableRes
    var backgroundRes: Int = com.valnetec.drive.R.color.black_A60P
        private set

    /**
     * Read twice: by Dialog.setCanceledOnTouchOutside and by the root view's own click listener.
     */
    var canceledOnTouchOutside: Boolean = true

    /**
     * Gates only the enter animation; the exit animation in onDismiss plays either way.
     */
    var enterAnimationEnabled: Boolean = true

    // The call forms its callers use for the settings above, chainable.
    @JvmName("withCanceledOnTouchOutside")
    fun setCanceledOnTouchOutside(canceled: Boolean) = apply { canceledOnTouchOutside = canceled }

    @JvmName("withCancelOnBack")
    fun setCancelOnBack(cancel: Boolean) = apply { cancelOnBack = cancel }

    @JvmName("withOnDismiss")
    fun setOnDismiss(action: (() -> Unit)?) = apply { onDismiss = action }

    /**
     * show, showDialog and dismiss only forward to show2 and dismiss2.
     */
    fun show(activity: FragmentActivity) = show2(activity)

    fun showDialog(activity: FragmentActivity, tag: String) = show2(activity, tag)

    fun dismiss() = dismiss2()

    /**
     * Does nothing unless the dialog exists and is showing. A failure while dismissing is logged,
     * not thrown.
     */
    fun dismiss2() {
        val dialog = fragment.dialog
        if (null != dialog && dialog.isShowing) {
            try {
                fragment.dismiss()
            } catch (e: Throwable) {
                // 这里打印异常和堆栈
                e.e()
            }
        }
    }

    /**
     * Returns the same fragment whether or not a show happened. The default tag comes from the
     * fragment's hash code.
     */
    fun show2(
        activity: FragmentActivity,
        tag: String = fragment.hashCode().toString()
    ): DialogFragment {
        val dialog = fragment.dialog
        // 避免重复 show()
        if (null == dialog || !dialog.isShowing) {
            try {
                // Removes the same instance in its own transaction first, so an earlier attachment
                // doesn't clash with the add that show performs.
                activity.supportFragmentManager.beginTransaction().remove(fragment)
                    .commitAllowingStateLoss()
                fragment.show(activity.supportFragmentManager,tag)
            } catch (e: Throwable) {
                e.e()
            }
        }
        return fragment
    }

    class CustomDialogFragment : DialogFragment() {
        /**
         * Set only by the builder. A fragment the framework creates through the no-arg constructor
         * has none, and each callback below then falls back or returns early.
         */
        var builder: DialogFragmentBuilder? = null
        private var mCustomView: View? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(STYLE_NO_TITLE, builder?.style ?: com.valnetec.drive.R.style.Moder_FragmentDialog)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(com.valnetec.drive.R.layout.view_fragment_dialog, container, false)
        }

        /**
         * Starts the exit animation and calls the builder's onDismiss every time this runs. It
         * then dismisses with state loss allowed, but only while still attached to a fragment
         * manager.
         */
        override fun onDismiss(dialog: DialogInterface) {
            mCustomView?.run { startExitAnimation(this) }
            builder?.onDismiss?.invoke()
            if (fragmentManager == null) {
                return
            }
            dismissAllowingStateLoss()
        }

        /**
         * Swallows failures unless Logger.enable is set, in which case they are rethrown wrapped
         * in DevelopException.
         */
        override fun dismissAllowingStateLoss() {
            try {
                super.dismissAllowingStateLoss()
            } catch (e: Throwable) {
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
        }

        override fun onStart() {
            try {
                super.onStart()
                val dialog = dialog
                // No window dimming; the root background supplies the backdrop instead.
                dialog?.window?.setDimAmount(0f)

                if (dialog != null) {
                    // 9 dp in pixels, rounded; for example, density 2.75 gives 24.75, which rounds
                    // to 25. The result is 0f with no context, and the same value is passed for
                    // both arguments.
                    val width = context?.run {
                        (9 * resources.displayMetrics.density).roundToInt().toFloat()
                    } ?: 0f
                    applyNightModeDialogForeground(dialog, width, width)
                }
                // 没有 builder 时直接移除自身
                if (builder == null) {
                    // If there is no activity, the return exits onStart without removing anything.
                    FragmentUtils.removeFragment(activity ?: return, this)
                }
            } catch (e: Exception) {
                val s = e.message?.e()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            // Without a builder, the plain default dialog is returned unchanged.
            val builder = this.builder ?: return dialog
            // A match-parent window lets the root view cover the whole screen, so it receives taps
            // around the custom view.
            dialog.window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
            // For Back, apply yields its receiver and the empty runIf block leaves it unchanged,
            // so the listener returns cancelOnBack. Returning true consumes the key before the
            // dialog's default handling. Other keys return false.
            dialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    builder.cancelOnBack.apply {
                        TaskUtils.runIf(this) {}
                    }
                } else {
                    false
                }
            }
            dialog.setOnShowListener {
                builder.onShow?.invoke()
            }

            return dialog
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val builder = builder ?: return

            // removeAllViews leaves the custom view added below as the root's only child.
            val contentRoot = view.findViewById<RelativeLayout>(com.valnetec.drive.R.id.view_root)
            contentRoot.removeAllViews()
            contentRoot.setBackgroundResource(builder.backgroundRes)
            // LEFT and FADE_IN center the view just as CENTER does. RIGHT aligns it right and
            // centers it vertically.
            contentRoot.gravity = when (builder.theme) {
                Theme.TOP -> {
                    Gravity.TOP or Gravity.CENTER
                }

                Theme.CENTER -> Gravity.CENTER
                Theme.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER
                Theme.LEFT -> Gravity.CENTER
                Theme.RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                Theme.FADE_IN -> Gravity.CENTER
            }

            // 子视图预绘制时执行进场动画
            contentRoot.viewTreeObserver?.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                // Starts the enter animation on the first pre-draw and then unregisters itself
                // through the custom view's observer. Returning false cancels that one draw pass.
                override fun onPreDraw(): Boolean {
                    "preDraw".d()
                    mCustomView?.run { startEnterAnimation(this) }
                    mCustomView?.viewTreeObserver?.removeOnPreDrawListener(this)
                    return false
                }

            })

            // Only TOP pads the root by the status bar height. That height is the platform's
            // status_bar_height dimen when it resolves to more than 0, otherwise the app's own
            // dimen, and 0 without a context.
            dialog?.window?.applyImmersiveStatusBar {
                if (builder.theme == Theme.TOP) {
                    val statusHeight = context?.run {
                        // 先尝试从系统资源获取状态栏高度
                        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
                        val statusHeight: Int = if (id > 0) resources.getDimensionPixelSize(id) else 0
                        if (statusHeight > 0) {
                            statusHeight
                        } else {
                            resources.getDimensionPixelSize(com.valnetec.drive.R.dimen.status_bar_height)
                        }
                    } ?: 0
                    contentRoot.setPadding(
                        0,
                        statusHeight,
                        0,
                        0
                    )
                }
            }

            // Window animations are turned off so that only the view-level enter and exit
            // animations play.
            dialog?.window?.setWindowAnimations(0)

            // Taps that reach the root, meaning those its children don't consume, dismiss the
            // dialog when canceledOnTouchOutside is set. A failure is rethrown only when
            // Logger.enable is set.
            contentRoot.setOnClickListener {
                if (builder.canceledOnTouchOutside) {
                    "dismiss ".d()
                    try {
                        dismiss()
                    } catch (e: Exception) {
                        if (Logger.enable) {
                            throw DevelopException(e)
                        }
                    }
                }
            }

            // Inflating against contentRoot without attaching keeps the layout's RelativeLayout
            // params; addView then attaches the view.
            val customView = layoutInflater.inflate(builder.layoutId, contentRoot, false)
            mCustomView = customView
            contentRoot.addView(customView)

            "customView $customView $builder".d()

            // The callback runs last, after the view is in the hierarchy, and also receives the
            // fragment.
            builder.viewCreateCallback(customView, this@CustomDialogFragment)
        }

        /**
         * Returns without animating if there is no builder or enter animations are disabled.
         */
        private fun startEnterAnimation(v: View) {
            val builder = builder ?: return
            if (!builder.enterAnimationEnabled) {
                return
            }

            val anim = when (builder.theme) {
                Theme.TOP -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_top_in)
                }

                Theme.CENTER -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_center_in)
                }

                Theme.BOTTOM -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_bottom_in)
                }

                Theme.LEFT -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_left_in)
                }

                Theme.RIGHT -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_right_in)
                }

                Theme.FADE_IN -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.fade_in)
                }
            }
            v.startAnimation(anim)
        }

        /**
         * Always runs when a builder exists. FADE_IN uses the platform's fade_out rather than an
         * app resource.
         */
        private fun startExitAnimation(v: View) {
            val builder = builder ?: return
            val anim = when (builder.theme) {
                Theme.TOP -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_top_out)
                }

                Theme.CENTER -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_center_out)
                }

                Theme.BOTTOM -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_bottom_out)
                }

                Theme.LEFT -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_left_out)
                }

                Theme.RIGHT -> {
                    AnimationUtils.loadAnimation(v.context, com.valnetec.drive.R.anim.dialog_right_out)
                }

                Theme.FADE_IN -> {
                    AnimationUtils.loadAnimation(v.context, android.R.anim.fade_out)
                }
            }
            v.startAnimation(anim)
        }
    }

    /**
     * Each constant picks a root gravity plus an enter and exit animation; TOP also adds status
     * bar padding.
     */
    enum class Theme {
        CENTER,
        BOTTOM,
        TOP,
        LEFT,
        RIGHT,

        FADE_IN
    }
}
