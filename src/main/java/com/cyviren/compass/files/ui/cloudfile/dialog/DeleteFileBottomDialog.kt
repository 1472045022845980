/*
 * Shows a bottom-anchored delete confirmation dialog that also has two tappable entries into the
 * membership guide screen. onCreate first inflates the layout and wires clicks in initView, then
 * initData sizes the window and fills the text, so initData relies on the view fields already
 * being set. Clicks on close or confirm go to the optional dialogCtrListener and then dismiss the
 * dialog. Clicks on either guide entry open the guide activity without dismissing. Each show
 * stores the current time under a config key and reports a show event.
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
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.system.TimeProvider
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.utils.SizeUtils
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.util.NightModeUtils
import com.cyviren.compass.vip.ui.BusinessGuideActivity

class DeleteFileBottomDialog(context: Context) : Dialog(context, R.style.ModerDialogTheme),
    View.OnClickListener {

    /**
     * Optional receiver of close and confirm clicks; when it is null those buttons only dismiss
     * the dialog.
     */
    var dialogCtrListener: DialogCtrListener? = null

    private var contentView: TextView? = null
    private var contentTipLeft: TextView? = null
    private var contentTipRight: TextView? = null
    private var closeView: View? = null
    private var deleteOk: View? = null
    private var mainTitle: TextView? = null
    private var ivTip: View? = null
    private var bottomVipGuide: View? = null
    private var centerVipGuide: View? = null

    /**
     * Width is fixed at 375dp in landscape, while portrait fills the screen width; the orientation
     * is read again on each call.
     */
    private fun getShowWidth(): Int {
        // 横屏，固定一个宽度
        return if (isLand()) SizeUtils.dpToPx(375f) else ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun initData() {
        // Changes are made on the live attributes object and then assigned back so the window
        // applies them; with no window, nothing is sized.
        window?.attributes?.apply {
            width = getShowWidth()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM or Gravity.CENTER
            window?.attributes = this
        }

        // 横屏，不展示图片，标题下移
        if (isLand()) {
            ivTip?.let {
                ViewUtils.gone(it)
            }
            // Only a title inside a ConstraintLayout gets the 42dp top margin, and other params
            // are left unchanged; reassigning layoutParams makes the view lay out again.
            mainTitle?.let {
                val layoutParams = it.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topMargin = SizeUtils.dpToPx(42f)
                    it.layoutParams = layoutParams
                }
            }
        }
        // Texts come from string resources addressed by numeric id, with 10 and 30 passed as
        // format arguments to the first two.
        contentView?.text = context.resources.getString(2132280393, 10)
        contentTipLeft?.text = context.resources.getString(2132280392, 30)
        contentTipRight?.text = context.resources.getString(2132280398)
        ConfigManager.getInstance().getLong("last_show_delete_vip_guide_time", 0L)
    }

    private fun initView() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.delete_file_bottom_dialog, null))
        closeView = findViewById(R.id.iv_close)
        ivTip = findViewById(R.id.iv_tip)
        deleteOk = findViewById(R.id.tv_delete_ok)
        mainTitle = findViewById(R.id.tv_main_title)
        contentView = findViewById(R.id.tv_main_content)
        contentTipLeft = findViewById(R.id.tv_tip_left)
        contentTipRight = findViewById(R.id.tv_tip_right)
        centerVipGuide = findViewById(R.id.view_center_vip_guide)
        bottomVipGuide = findViewById(R.id.view_bottom_vip_guide)
        // All four views share this dialog as their listener, and onClick tells them apart by id.
        closeView?.setOnClickListener(this)
        deleteOk?.setOnClickListener(this)
        centerVipGuide?.setOnClickListener(this)
        bottomVipGuide?.setOnClickListener(this)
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
                dialogCtrListener?.onCancelBtnClick()
                dismiss()
            }

            R.id.tv_delete_ok -> {
                dialogCtrListener?.onOkBtnClick()
                dismiss()
            }

            // Both guide entries open the same guide screen with source id 10028, and the dialog
            // stays open.
            R.id.view_center_vip_guide,
            R.id.view_bottom_vip_guide -> {
                BusinessGuideActivity.launchGuideWithSource(
                    context = context,
                    sourceId = 10028,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run before initData, which reads the views it looks up; in the other order
        // every ?. call would silently do nothing.
        initView()
        initData()
    }

    override fun show() {
        super.show()
        // The 10dp radius goes to the first two corner arguments and 0 goes to the last two; this
        // runs after super.show, by which point onCreate has built the content.
        val cornerRadius = DeviceInfoUtils.dpToPx(context, 10f).toFloat()
        NightModeUtils.applyNightModeDialogForeground(this, cornerRadius, cornerRadius, 0f, 0f)
        // Stores the current time under the same key that initData reads, then reports the show
        // event.
        ConfigManager.getInstance().setLong("last_show_delete_vip_guide_time", TimeProvider.currentTimeMillis())
        StatisticsReporter.reportShow("delete_recycle_buy_vip_guide_show")
    }
}
