/*
 * Base dialog fragment that decides what kind of dialog to build and how to size its window from
 * its arguments and subclass hooks, then inflates a layout the subclass supplies. The style comes
 * from the DIALOG_STYLE argument, with getDialogStyle() as the fallback. onCreateDialog uses it to
 * build either a BottomSheetDialog or the default dialog, and onStart resizes the window once it
 * exists. fullScreen() is checked in onCreate, before the dialog is built, and again in onStart,
 * where it takes precedence over the style-based sizing. After inflation, onViewCreated calls
 * initView and then initData, in that order.
 */
package com.cyviren.compass.vip.scene.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.ResultReceiver
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import com.valnetec.drive.R
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BaseBusinessGuideDialog : AppCompatDialogFragment() {

    companion object {
        const val SCENE_LISTENER = "extra_scene_listener"
        const val DIALOG_STYLE = "extra_dialog_style"

        const val DIALOG_STYLE_NORMAL = 0
        const val DIALOG_STYLE_BOTTOM = 1
        const val DIALOG_STYLE_WRAP = 2

        const val NO_LAYOUT = -1
    }

    open fun getLayoutId(): Int = NO_LAYOUT
    private val paramValid: Boolean by lazy { validParam(arguments) }
    /**
     * Read lazily from the SCENE_LISTENER argument, so it is null when no arguments or no receiver
     * were passed.
     */
    protected val resultReceiver: ResultReceiver? by lazy {
        arguments?.getParcelable<ResultReceiver>(SCENE_LISTENER) as? ResultReceiver
    }
    /**
     * The first read happens in onCreateDialog and fixes the value. The argument wins over
     * getDialogStyle(), which only applies when the key is missing. With no arguments bundle at
     * all, the result is DIALOG_STYLE_NORMAL even if a subclass returns DIALOG_STYLE_BOTTOM.
     */
    private val dialogSceneStyle: Int by lazy {
        arguments?.getInt(DIALOG_STYLE, getDialogStyle()) ?: DIALOG_STYLE_NORMAL
    }


    //regions 生命周期函数

    open fun fullScreen(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, because later
        // calls do not change it.
        if (fullScreen()) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyleFullScreen)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return when (dialogSceneStyle) {
            DIALOG_STYLE_NORMAL -> super.onCreateDialog(savedInstanceState)
            DIALOG_STYLE_BOTTOM -> BottomSheetDialog(requireContext(), R.style.BaseBusinessGuideDialog_Bottom)
            DIALOG_STYLE_WRAP -> super.onCreateDialog(savedInstanceState)
            else -> super.onCreateDialog(savedInstanceState)
        }
    }

    open fun getDialogStyle(): Int {
        return DIALOG_STYLE_NORMAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        return if (layoutId != NO_LAYOUT) {
            // The window background is made transparent so the inflated layout's own background
            // and shape show through.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            inflater.inflate(layoutId, container, false)
        } else {
            // With no layout, the fragment supplies no content view to the dialog.
            null
        }
    }

    override fun onStart() {
        super.onStart()
        // Window attributes are changed in onStart because the dialog's window exists by then.
        // Full screen fills both dimensions.
        if (fullScreen()) {
            dialog?.window?.also {
                try {
                    val params = it.attributes
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.attributes = params
                } catch (e: Throwable) {
                }
            }
        } else {
            when (dialogSceneStyle) {
                DIALOG_STYLE_NORMAL -> Unit
                DIALOG_STYLE_BOTTOM -> Unit
                // Full width, height sized to the content, and anchored to the bottom edge of the
                // screen.
                DIALOG_STYLE_WRAP -> {
                    dialog?.window?.also {
                        val params = it.attributes
                        params.width = WindowManager.LayoutParams.MATCH_PARENT
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT
                        params.gravity = Gravity.BOTTOM
                        it.attributes = params
                    }
                }
                else -> Unit
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    open fun initView(rootView: View?) {}

    open fun initData() {}

    //endregion


    /**
     * 数据交互
     */
    //region 数据交互
    private fun sendResult(resultCode: Int, data: Bundle?) {
        resultReceiver?.send(resultCode, data)
    }

    /**
     * Closes the whole hosting activity, not just this dialog. Any error thrown is ignored.
     */
    fun selfFinish() {
        try {
            activity?.finish()
        } catch (e: Throwable) {
        }
    }

    //endregion

    /**
     * 数据校验
     */
    //region 数据校验

    private fun validParam(arguments: Bundle?): Boolean {
        return true
    }
    //endregion

}
