/*
 * Shows a bottom-anchored delete confirmation with only a close and a confirm action, built from
 * its own layout. onCreate calls initView to inflate the layout and find the views, then initData
 * to size the window, adjust for landscape and fill the message, so the views must be found first.
 * Both actions notify the optional dialogCtrListener and then dismiss the dialog. show adds
 * night-mode rounded corners after the base show.
 */
package com.cyviren.compass.files.ui.cloudfile.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.NightModeUtils

class VipDeleteFileBottomDialog(context: Context) : Dialog(context, R.style.ModerDialogTheme),
    View.OnClickListener {

    var dialogCtrListener: DialogCtrListener? = null

    private var contentView: TextView? = null
    private var closeView: View? = null
    private var deleteOk: View? = null
    private var mainTitle: TextView? = null
    private var ivTip: View? = null

    /**
     * Computed on every read, so the value follows the orientation at the time initData runs:
     * 375dp in landscape, full width otherwise.
     */
    private val showWidth: Int
        get() {
            // 横屏，固定一个宽度
            return if (isLand()) SizeUtils.dpToPx(375f) else ViewGroup.LayoutParams.MATCH_PARENT
        }

    private fun initData() {
        // The attributes are edited in place and assigned back so the window applies the new size
        // and bottom gravity.
        window?.attributes?.apply {
            width = showWidth
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM or Gravity.CENTER
            window?.attributes = this
        }

        // 横屏，不展示图片，标题下移
        if (isLand()) {
            ivTip?.let {
                ViewUtils.gone(it)
            }
            mainTitle?.let {
                val layoutParams = it.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topMargin = SizeUtils.dpToPx(42f)
                    it.layoutParams = layoutParams
                }
            }
        }
        // Message text comes from a string resource addressed by numeric id, with 30 as its format
        // argument.
        contentView?.text =
            context.resources.getString(2132283079, 30)
    }

    private fun initView() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.delete_file_bottom_dialog_vip, null))
        ivTip = findViewById(R.id.iv_tip)
        mainTitle = findViewById(R.id.tv_main_title)
        contentView = findViewById(R.id.tv_main_content)
        closeView = findViewById(R.id.iv_close)
        deleteOk = findViewById(R.id.tv_delete_ok)
        // Only these two views get the listener, so onClick handles just their ids.
        closeView?.setOnClickListener(this)
        deleteOk?.setOnClickListener(this)

    }

    /**
     * 处在横屏
     */
    private fun isLand(): Boolean {
        return context.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                // The listener is told before dismiss runs; with no listener set, the dialog just
                // closes.
                dialogCtrListener?.onCancelBtnClick()
                dismiss()
            }

            R.id.tv_delete_ok -> {
                dialogCtrListener?.onOkBtnClick()
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    override fun show() {
        super.show()
        // Passes 10dp for the first two corner radii and 0 for the last two, applied once
        // super.show has created the content.
        val cornerRadius = DeviceInfoUtils.dpToPx(context, 10f).toFloat()
        NightModeUtils.applyNightModeDialogForeground(this, cornerRadius, cornerRadius, 0f, 0f)
    }
}
