/*
 * Shows a caller's layout as a full-window DialogFragment, with a theme that sets where the
 * content sits and how it slides in and out. The caller sets the public properties and then calls
 * showInActivity. The lazily built CustomDialogFragment reads them back through its builder
 * reference at each lifecycle step: the style in onCreate, the window and cancel rules in
 * onCreateDialog, the container and inflated layout in onViewCreated, and the dim and corners in
 * onStart. The same fragment instance is reused across shows. showInActivity does nothing if the
 * dialog is already showing, and dismiss does nothing if it is not.
 */
package com.jaldevel.drive.business.widget.dialog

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
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.window.fitsSystemWindows
import com.jaldevel.drive.util.windowRoundCorner
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.unless
import kotlin.math.roundToInt

@Tag("DialogFragmentBuilder")
class DialogFragmentBuilder(
    @LayoutRes private val layoutId: Int,
    private val theme: Theme,
    private val viewCreateCallback: (View, CustomDialogFragment) -> Unit
) {
    /**
     * When null, onCreate falls back to R.style.fullscreen_dialog.
     */
    @StyleRes
    var styleResId: Int? = null
    /**
     * Also decides whether a tap the full-window container itself receives dismisses the dialog.
     */
    var canceledOnTouchOutside = true
    var isCancelableOnBack = false
    /**
     * Applied to the content container, not the window, whose background is made transparent.
     */
    @DrawableRes
    var backgroundResId: Int = R.drawable.white_corner_selector
    /**
     * Read each time the listener fires, so a callback changed after creation still takes effect.
     */
    var onShowCallback: (() -> Unit)? = null
    var onDismissCallback: (() -> Unit)? = null
    var isEnterAnimationEnabled = true

    /**
     * One fragment per builder; setting its back-reference here is the only way the fragment gets
     * its settings.
     */
    private val fragment: DialogFragment by lazy {
        CustomDialogFragment().also {
            it.builder = this
        }
    }

    /**
     * Each override checks builder first and skips its setup when it is null.
     */
    class CustomDialogFragment : DialogFragment() {
        private var mCustomView: View? = null
        var builder: DialogFragmentBuilder? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setStyle(STYLE_NO_TITLE, builder?.styleResId ?: R.style.fullscreen_dialog)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
                View? {
            // Inflates only a shared container; the caller's layout is added into it in
            // onViewCreated.
            return inflater.inflate(R.layout.full_screen_dialog_content, container, false)
        }

        private fun startEnterAnimation(view: View) {
            val builder = builder ?: return

            // Only the enter animation honours this flag; startExitAnimation runs regardless.
            if (!builder.isEnterAnimationEnabled) return

            val animationId = when (builder.theme) {
                Theme.TOP -> R.anim.slide_in_top
                Theme.BOTTOM -> R.anim.slide_in_bottom
                Theme.CENTER -> R.anim.slide_in_center
                Theme.LEFT -> R.anim.slide_in_left
                Theme.RIGHT -> R.anim.slide_in_right
                Theme.FADE_IN -> R.anim.fade_in
            }
            view.startAnimation(AnimationUtils.loadAnimation(view.context, animationId))
        }

        private fun startExitAnimation(view: View) {
            val builder = builder ?: return

            val animationId = when (builder.theme) {
                Theme.TOP -> R.anim.slide_out_top
                Theme.BOTTOM -> R.anim.slide_out_bottom
                Theme.CENTER -> R.anim.slide_out_center
                Theme.LEFT -> R.anim.slide_out_left
                Theme.RIGHT -> R.anim.slide_out_right
                Theme.FADE_IN -> android.R.anim.fade_out
            }
            view.startAnimation(AnimationUtils.loadAnimation(view.context, animationId))
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            // Without a builder the default dialog is returned with none of the window settings
            // below.
            val builder = builder ?: return dialog

            // Matching the parent lets the content container cover the screen so its own click
            // handler acts as the outside-tap area.
            dialog.window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
            // Returning true consumes the key event, so the Back key's outcome depends on this
            // expression.
            dialog.setOnKeyListener { _, i, _ ->
                i == KeyEvent.KEYCODE_BACK && unless(builder.isCancelableOnBack) {}
            }
            dialog.setOnShowListener {
                builder.onShowCallback?.invoke()
            }
            return dialog
        }

        /**
         * Runs the exit animation and the dismiss callback on every dismissal, then removes the
         * fragment if it is still attached.
         */
        override fun onDismiss(dialog: DialogInterface) {
            mCustomView?.run {
                startExitAnimation(this)
            }
            builder?.onDismissCallback?.invoke()
            if (fragmentManager == null) {
                return
            }
            dismissAllowingStateLoss()
        }

        /**
         * Failures are swallowed unless Logger.enable is on, in which case they are rethrown as
         * DevelopException.
         */
        override fun dismissAllowingStateLoss() {
            runCatching {
                super.dismissAllowingStateLoss()
            }.onFailure {
                if (Logger.enable) {
                    throw DevelopException(it)
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val builder = builder ?: return

            val contentLayout = view.findViewById<RelativeLayout>(R.id.fullscreen_dialog_content_view)
            // Clears views from an earlier onViewCreated so only one custom view is ever inside
            // the container.
            contentLayout.removeAllViews()
            contentLayout.setBackgroundResource(builder.backgroundResId)
            // LEFT, CENTER and FADE_IN all centre the content; for example BOTTOM yields
            // Gravity.BOTTOM or Gravity.CENTER.
            val gravity = when (builder.theme) {
                Theme.TOP -> Gravity.TOP or Gravity.CENTER
                Theme.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER
                Theme.RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                else -> Gravity.CENTER
            }
            contentLayout.gravity = gravity

            // Starts the enter animation just before the first draw, once the views have been laid
            // out.
            contentLayout.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    "preDraw".d()
                    mCustomView?.run {
                        startEnterAnimation(this)
                    }
                    mCustomView?.viewTreeObserver?.removeOnPreDrawListener(this)
                    return false
                }
            })

            // For TOP only, pads the container by the status bar height. If the platform dimen is
            // missing, resourceId is 0 and statusHeight stays 0, so the app's default height is
            // used.
            dialog?.window?.fitsSystemWindows {
                if (builder.theme == Theme.TOP) {
                    var statusHeight = 0;
                    context?.run {
                        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                        if (resourceId > 0) {
                            statusHeight = resources.getDimensionPixelSize(resourceId)
                        }
                        if (statusHeight <= 0) {
                            statusHeight = resources.getDimensionPixelSize(R.dimen.status_bar_default_height)
                        }
                    }

                    contentLayout.setPadding(0, statusHeight, 0, 0)
                }
            }

            // Clears the window animations so that only the view animations above play.
            dialog?.window?.setWindowAnimations(0)

            contentLayout.setOnClickListener { view: View? ->
                if (builder.canceledOnTouchOutside) {
                    "dismiss ".d()
                    try {
                        dismiss()
                    } catch (exception: Exception) {
                        if (Logger.enable) {
                            throw DevelopException(exception)
                        }
                    }
                }
            }

            // Inflating against contentLayout gives RelativeLayout params; attachToRoot is false
            // because addView follows.
            val customView = layoutInflater.inflate(builder.layoutId, contentLayout, false)
            mCustomView = customView
            contentLayout.addView(customView)
            "customView $customView $builder".d()
            // The callback runs after the view is in the container and receives the fragment, so
            // the caller can bind views or dismiss.
            builder.viewCreateCallback.invoke(customView, this)
        }

        override fun onStart() {
            try {
                super.onStart()
                // Removes the background dim behind the dialog.
                dialog?.window?.attributes?.dimAmount = 0f
                dialog?.let {
                    // Corner radius is 9 dp rounded to whole pixels, e.g. density 2.75 gives 24.75
                    // and then 25f; with no context it is 0f.
                    val radius = context?.run {
                        (resources.displayMetrics.density * 9f).roundToInt().toFloat()
                    } ?: 0f
                    windowRoundCorner(it, radius, radius)
                }
                // Without a builder (e.g. after recreation) the dialog cannot be rebuilt
                if (builder == null) {
                    activity?.let {
                        FragmentUtils.safeDismiss(it, this)
                    }
                }

            } catch (exception: Exception) {
                exception.message?.let { msg -> msg.e() }
            }
        }
    }


    enum class Theme {
        CENTER, BOTTOM, TOP, LEFT, RIGHT,FADE_IN
    }

    /**
     * The default tag comes from the fragment's hash code, so repeated calls on one builder use
     * the same tag.
     */
    fun showInActivity(activity: FragmentActivity, tag: String = fragment.hashCode().toString()):
            DialogFragment {
        val dialog = fragment.dialog
        if (dialog != null && dialog.isShowing) return fragment

        try {
            // Removing the fragment first lets the same instance be shown again after an earlier
            // show.
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            fragment.show(activity.supportFragmentManager, tag)
        } catch (t: Throwable) {
            t.e()
        }

        return fragment
    }

    /**
     * Does nothing when the dialog is absent or hidden; any error from dismissing is logged, not
     * thrown.
     */
    fun dismiss() {
        val dialog = fragment.dialog
        if (dialog == null || !dialog.isShowing) return

        try {
            fragment.dismiss()
        } catch (t: Throwable) {
            t.e()
        }

    }
}
