/*
 * Builds a title bar that inflates a fixed layout, optionally nests a custom layout named in its
 * attributes, and restyles itself for one of six themes. The constructor reads the theme and the
 * custom layout. If the host FragmentActivity has already reached CREATED, it initializes right
 * away. Otherwise it registers as a lifecycle observer and initializes on ON_CREATE.
 * Initialization sets the theme and then pads the root by the status bar height. Later theme
 * changes go through the theme setter or updateTheme, and updateTheme reports each valid theme to
 * successCallback.
 */
package com.torsavio.united.widget.titlebar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.runIfFalse
import com.torsavio.united.core.util.runIfTrue
import com.torsavio.united.widget.applyStatusBarStyle
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.BLACK
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.GRADIENT_BLACK
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.GRADIENT_WHITE
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.TRANSPARENT
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.TRANSPARENT_WHITE
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.WHITE
import com.torsavio.united.widget.titlebar.TitleBarTheme.Companion.isValidTheme
import kotlin.math.roundToInt

@Tag("YouaTitleBar")
class TitleBar : FrameLayout, LifecycleObserver {

    /**
     * Resolved once from the constructor's context. When the context is not an Activity it stays
     * null, and every status bar styling call in updateTheme is skipped.
     */
    private val window: Window?

    internal var theme = 0
        set(value) {
            // Invalid values are silently dropped. Before init has run, a valid value is only
            // stored; after init, the new theme is also applied.
            if (isValidTheme(value)) {
                field = value
                if (hasInit) {
                    updateTheme(value)
                }
            }
        }

    private val root: View

    private val rootBottomView: View

    /**
     * Set only by init, so theme changes are applied only once the bar has been initialized.
     */
    private var hasInit = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val target: Any = context
        window = when (target) {
            is Activity -> target.window
            is Fragment -> target.activity?.window
            else -> null
        }
        val typedArray = context.obtainStyledAttributes(attrs, com.renbevo.app.R.styleable.TitleBar)
        // Attribute index 1 holds the theme, defaulting to WHITE. Index 0 holds an optional custom
        // layout, where 0 means none.
        val theme = typedArray.getResourceId(1, WHITE)
        val titleBarLayout = typedArray.getResourceId(0, 0)
        LayoutInflater.from(context).inflate(R.layout.widget_view_title_bar, this)
        root = findViewById(R.id.title_bar_root)
        // The custom layout is added as a child of the custom-view container, so it sits inside
        // the standard bar.
        if (titleBarLayout != 0) LayoutInflater.from(context).inflate(
            titleBarLayout,
            findViewById<ViewGroup>(R.id.title_bar_custom_view_root)
        )
        rootBottomView = findViewById(R.id.view_bottom_line)
        typedArray.recycle()
        // Because hasInit is still false here, the setter only stores the value and does not
        // restyle yet.
        this.theme = if (!isValidTheme(theme)) WHITE else theme
        // Any context other than a FragmentActivity is rejected below, except in the layout
        // editor.
        if (context is FragmentActivity) {
            val created = context.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            runIfTrue(created) {
                this.init(this.theme)
            }
            runIfFalse(created) {
                context.lifecycle.addObserver(this)
            }
        } else if (!isInEditMode) {// 仅支持在 FragmentActivity 中使用
            throw IllegalArgumentException(Unit.toString())
        }
    }

    /**
     * Invoked at the end of every updateTheme call that receives a valid theme, including calls
     * made by init and resetTheme.
     */
    var successCallback: (theme: Int) -> Unit = {}

    /**
     * 设置主题
     */
    private fun init(theme: Int) {
        if (!isValidTheme(theme)) return
        hasInit = true
        // The padding step runs only if applyStatusBarStyle invokes the lambda it is given. With a
        // null window, the lambda is never passed on, so no padding is set.
        updateTheme(theme) {
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // The system status_bar_height dimension is used when it exists and is positive. For
            // example, if it resolves to 0, the widget's own widget_status_bar_height is used
            // instead.
            val statusBarHeight = if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
            root.setPadding(
                0,
                if (statusBarHeight <= 0)
                    context.resources.getDimensionPixelSize(R.dimen.widget_status_bar_height)
                else statusBarHeight,
                0,
                0
            )
        }
    }

    /**
     * 隐藏
     */
    fun gone() {
        root.gone()
    }

    /**
     * The observer removes itself after the first event it receives, so init runs here only if
     * that first event is ON_CREATE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            this.init(theme)
        }
        source.lifecycle.removeObserver(this)
    }

    /**
     * Unlike updateTheme, this also recomputes the status bar padding.
     */
    fun resetTheme() {
        this.init(theme)
    }

    /**
     * 展示
     */
    fun show() {
        root.show()
    }

    /**
     * 更新主题
     */
    fun updateTheme(theme: Int, success: () -> Unit = { }) {
        // Invalid themes return early, before successCallback is reached.
        if (!isValidTheme(theme)) return
        when (theme) {
            BLACK -> {
                // Multiplying by 0 gives a height of 0 px, which hides the bottom view for this
                // theme.
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * 0f).roundToInt()
                root.setBackgroundResource(R.color.black)
                window?.applyStatusBarStyle(false) {
                    success()
                }
            }
            TRANSPARENT -> {
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * 0f).roundToInt()
                root.setBackgroundColor(Color.TRANSPARENT)
                window?.applyStatusBarStyle(false) {
                    success()
                }
            }
            GRADIENT_BLACK -> {
                // The bottom view height is converted from dp to px. For example, at density 3.0,
                // 35 × 3 = 105 px.
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * MAX_BOTTOM_HEIGHT_DP).roundToInt()
                root.setBackgroundResource(R.drawable.widget_background_gradient_top_to_bottom_black)
                window?.applyStatusBarStyle(false) {
                    success()
                }
            }
            TRANSPARENT_WHITE -> {
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * 0f).roundToInt()
                root.setBackgroundColor(Color.TRANSPARENT)
                window?.applyStatusBarStyle(true) {
                    success()
                }
            }
            GRADIENT_WHITE -> {
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * MAX_BOTTOM_HEIGHT_DP).roundToInt()
                root.setBackgroundResource(R.drawable.widget_background_gradient_top_to_bottom_white)
                window?.applyStatusBarStyle(true) {
                    success()
                }
            }
            WHITE -> {
                rootBottomView.layoutParams.height =
                    (rootBottomView.context.resources.displayMetrics.density * 0f).roundToInt()
                root.setBackgroundResource(R.color.white)
                window?.applyStatusBarStyle(true) {
                    success()
                }
            }
        }
        // This runs regardless of whether the success lambda was called, for instance when the
        // window is null.
        successCallback(theme)
    }

    /**
     * MAX_BOTTOM_HEIGHT_DP is the dp height of the bottom view used by both gradient themes.
     */
    companion object {
        /**
         *  底部视图最大高度（dp）
         */
        private const val MAX_BOTTOM_HEIGHT_DP = 35f
    }

}
