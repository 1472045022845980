/*
 * Shows a bottom delete-confirmation dialog with only a confirm and a close action. onCreate runs
 * initView, which inflates the layout, binds the views and sets click listeners, and then
 * initData. initData sizes the window, hides the tip and moves the title in landscape, and fills
 * the content text. Clicks report to dialogCtrListener before the dialog dismisses itself. show()
 * rounds the corners once the window is displayed.
 */
package com.jaldevel.drive.files.ui.cloudfile.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.base.utils.SizeUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.util.DialogCornerHelper
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * The dialog is its own click listener, so onClick handles both registered views.
 * dialogCtrListener should be set before showing; if it is null, clicks still dismiss the dialog.
 */
public class VipDeleteFileBottomDialog(context: Context) : Dialog(context, 2132345217), View.OnClickListener {
    
    private var closeView: View? = null
    private var ivTip: View? = null
    private var deleteOk: View? = null
    private var mainTitle: TextView? = null
    private var contentView: TextView? = null
    public var dialogCtrListener: DialogCtrListener? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run first, because initData writes into the views it looks up.
        initView()
        initData()
    }
    
    private fun initView() {
        val view: View = LayoutInflater.from(context)
            .inflate(2131951847, null)
        setContentView(view)
        
        // 查找视图
        ivTip = view.findViewById<View?>(2131690919)
        mainTitle = view.findViewById<TextView?>(2131692657)
        contentView = view.findViewById<TextView?>(2131692656)
        closeView = view.findViewById<View?>(2131690835)
        deleteOk = view.findViewById<View?>(2131692563)
        
        // 设置点击监听
        closeView?.setOnClickListener(this)
        deleteOk?.setOnClickListener(this)
    }
    
    /**
     * Window sizing runs only from onCreate, so a rotation after creation does not change the size
     * here.
     */
    private fun initData() {
        window?.let { window ->
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.width = getShowWidth()
            layoutParams.height = -2 // ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            window.attributes = layoutParams
        }
        
        // 横屏适配
        if (isLand()) {
            // In landscape the tip view is hidden and the title moves down by 42dp, but only when
            // the title sits in a ConstraintLayout.
            ivTip?.let { ViewVisibilityUtils.hide(it) }
            mainTitle?.let { tv ->
                val layoutParams = tv.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topMargin = SizeUtils.dp2px(42.0f)
                    tv.layoutParams = layoutParams
                }
            }
        }
        
        // Formats the string resource with the argument 30.
        contentView?.text = context.resources.getString(2132282948, 30)
    }
    
    private fun isLand(): Boolean {
        val configuration = context.resources?.configuration
        return configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    
    /**
     * Example: in landscape at density 2, 375dp gives a 750px window centred at the bottom.
     */
    private fun getShowWidth(): Int {
        return if (isLand()) {
            SizeUtils.dp2px(375.0f)
        } else {
            -1 // ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
    
    override fun onClick(v: View?) {
        // Ids that are not registered fall through, so nothing happens for them.
        when (v?.id) {
            2131690835 -> {
                dialogCtrListener?.onCancelBtnClick()
                dismiss()
            }
            2131692563 -> {
                dialogCtrListener?.onOkBtnClick()
                dismiss()
            }
        }
    }
    
    override fun show() {
        super.show()
        // Applies the corners after super.show(), so the dialog is already displayed. The 10dp
        // size goes to the first two corner arguments and zero to the other two.
        val cornerSize = DeviceInfoUtils.dip2px(context, 10.0f)
        DialogCornerHelper.setCorner(this, cornerSize, cornerSize, 0f, 0f)
    }
}
