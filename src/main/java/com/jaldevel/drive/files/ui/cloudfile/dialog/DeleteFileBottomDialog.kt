/*
 * Shows a bottom delete-confirmation dialog that also offers two guide entries and records each
 * time it is shown. onCreate runs initView and then initData: initView inflates the layout, keeps
 * the views and routes their clicks to onClick, and initData then sizes the window and adjusts it
 * for landscape. The close and confirm views pass the user's choice to dialogCtrListener and
 * dismiss the dialog. The two guide views open BusinessGuideActivity instead. show() rounds the
 * corners after the window appears, saves the current time in AppConfig and logs a show event.
 */
package com.jaldevel.drive.files.ui.cloudfile.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.base.utils.SizeUtils
import com.jaldevel.drive.kernel.android.util.ClockUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.util.DialogCornerHelper
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * The dialog is its own click listener, so onClick handles every view registered in initView.
 * Callers set dialogCtrListener before showing the dialog to receive the confirm or cancel result.
 */
public class DeleteFileBottomDialog(context: Context)
    : Dialog(context, 2132345217), View.OnClickListener {
    
    /**
     * These fields stay null until initView runs in onCreate. A field also stays null if the
     * layout lacks that id, so every later use goes through a safe call.
     */
    private var closeView: View? = null
    private var ivTip: View? = null
    private var deleteOk: View? = null
    private var mainTitle: TextView? = null
    private var contentView: TextView? = null
    private var contentTipLeft: TextView? = null
    private var contentTipRight: TextView? = null
    private var centerVipGuide: View? = null
    private var bottomVipGuide: View? = null
    public var dialogCtrListener: DialogCtrListener? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }
    
    private fun initView() {
        val view: View = LayoutInflater.from(context).inflate(2131951846, null)
        setContentView(view)
        closeView = view.findViewById<View?>(2131690835)
        ivTip = view.findViewById<View?>(2131690919)
        deleteOk = view.findViewById<View?>(2131692563)
        mainTitle = view.findViewById<TextView?>(2131692657)
        contentView = view.findViewById<TextView?>(2131692656)
        contentTipLeft = view.findViewById<TextView?>(2131692816)
        contentTipRight = view.findViewById<TextView?>(2131692817)
        centerVipGuide = view.findViewById<View?>(2131693005)
        bottomVipGuide = view.findViewById<View?>(2131693004)
        
        // 设置点击监听
        closeView?.setOnClickListener(this)
        deleteOk?.setOnClickListener(this)
        // Both guide views share one branch in onClick, so they behave the same.
        centerVipGuide?.setOnClickListener(this)
        bottomVipGuide?.setOnClickListener(this)
    }
    
    private fun initData() {
        window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width = getShowWidth()
            // -2 is WRAP_CONTENT, so the height follows the layout. The gravity keeps the window
            // at the bottom and centred, which matters in landscape, where the width is fixed and
            // narrower than the screen.
            layoutParams.height = -2
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            window.attributes = layoutParams
        }
        
        // 横屏适配
        if (isLand()) {
            // In landscape the tip view is hidden and the title moves down by 42dp. The margin
            // only changes when the title sits in a ConstraintLayout; other parent types leave it
            // as it is.
            ivTip?.let { ViewVisibilityUtils.hide(it) }
            mainTitle?.let { tv ->
                val layoutParams = tv.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topMargin = SizeUtils.dp2px(42.0f)
                    tv.layoutParams = layoutParams
                }
            }
        }
        
        contentView?.text = context.resources.getString(2132280285, 10)
        contentTipLeft?.text = context.resources.getString(2132280284, 30)
        contentTipRight?.text = context.resources.getString(2132280290)
        
        AppConfig.instance().getLong("last_show_delete_vip_guide_time", 0L)
    }
    
    /**
     * Reads the orientation at call time. If resources or configuration is null, the result is
     * false and the portrait layout is used.
     */
    private fun isLand(): Boolean {
        val configuration = context.resources?.configuration
        return configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    
    private fun getShowWidth(): Int {
        // Landscape gives 375dp in pixels, for example 1125px at density 3. Portrait gives -1
        // (MATCH_PARENT), which fills the screen width.
        return if (isLand()) SizeUtils.dp2px(375.0f) else -1
    }
    
    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            2131690835 -> {
                dialogCtrListener?.onCancelBtnClick()
                dismiss()
            }
            2131692563 -> {
                dialogCtrListener?.onOkBtnClick()
                dismiss()
            }
            // The guide views open the activity without dismissing the dialog or calling the
            // listener.
            2131693005, 2131693004 -> {
                BusinessGuideActivity.launch(
                    context,
                    sceneId = 10028
                )
            }
        }
    }
    
    override fun show() {
        super.show()
        // This runs after super.show(), so the corners are applied once the dialog is displayed.
        // The 10dp size goes to the first two corner arguments and zero to the other two.
        val cornerSize = DeviceInfoUtils.dip2px(context, 10.0f)
        DialogCornerHelper.setCorner(this, cornerSize, cornerSize, 0f, 0f)
        // Every show overwrites the stored time under the same key that initData reads, and logs
        // one event.
        AppConfig.instance().putLong("last_show_delete_vip_guide_time", ClockUtils.getTime())
        StatisticsLogger.logEvent("delete_recycle_buy_vip_guide_show")
    }
}
