/*
 * Shows a dismissible card at the top of the cloud file list, either a backup guide or a power
 * saving plan guide, chosen by whether photo auto backup is on. HeaderManager first asks
 * isFloatable, which checks VIP info and fragment state and then, per branch, a server switch, a
 * five-day snooze and battery state. initView then stores the view, and refreshGuide inflates the
 * chosen card into its FrameLayout. isShowBackupGuide records which card is showing, so
 * refreshGuide can swap it once photo backup is turned on. Closing or acting on a card asks
 * HeaderManager to remove this header.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.files.ui.cloudfile.JaldevelFileFragment
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import java.util.concurrent.TimeUnit
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * @description : 文件列表头部浮窗
 */
internal class BackupGuideHeader(
    private val fileFragment: JaldevelFileFragment,
    private val headerExtension: HeaderManager,
    context: Context,
    headerLayoutId: Int,
) : BaseHeaderView(context, headerLayoutId) {

    private var headerView: View? = null
    /**
     * True while the inflated card is the backup guide; refreshGuide reads it to decide whether
     * the card must be replaced.
     */
    private var isShowBackupGuide = false
    /**
     * The backup switches are read from it at each decision and are not stored in this class.
     */
    private val backupPathPref = AlbumBackupConfig()

    /**
     * Used only by the backup guide's close icon. It makes the same openBackupList call as the
     * power guide path before logging and removing the header, and unlike the power guide it
     * records no snooze time.
     */
    private fun onCloseClicked(view: View) {
        openBackupList()
        StatisticsLogForMutilFields.getInstance().logEvent("backup_card_close_click")
        headerExtension.removeHeader(this)
    }

    /**
     * A single listener instance, attached to the close icon each time the backup guide is built.
     */
    private val closeClickListener = View.OnClickListener { onCloseClicked(it) }

    companion object {
        /**
         * Battery percentage that must be exceeded, unless charging, for the power guide to show;
         * 50 itself does not qualify.
         */
        private const val BATTERY_THRESHOLD = 50
        private const val DAYS_INTERVAL = 5
        /**
         * Preference key holding the epoch second when the power guide was last closed or acted
         * on.
         */
        private const val KEY_APPEAR_TIME = "guidepowerplan_appear_5day"
    }

    /**
     * The checks run in order and the first failing one returns false: server switch off, shown
     * within the interval, app already exempt from battery optimizations (API 23+ only), then
     * battery. Example: last close at second 1,000,000; at 1,432,000 the difference equals 432,000
     * (five days) and the guide stays hidden, while at 1,432,001 it may show. With no stored time
     * the default 0 lets the interval check pass.
     */
    private fun shouldShowPowerGuide(context: Context): Boolean {
        if (!ServerConfig.instance.getBoolean("key_power_blank_switch", false)) return false
        val currentTime = System.currentTimeMillis() / 1000
        val lastShowTime = ConfigManager3.getInstance().getLong(KEY_APPEAR_TIME, 0L)
        if (currentTime - lastShowTime <= TimeUnit.DAYS.toSeconds(DAYS_INTERVAL.toLong())) return false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        ) {
            return false
        }
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // A null receiver registers nothing and returns the last sticky battery intent; the !!
        // asserts that one exists.
        val batteryStatus: Intent =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
        val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val isCharging =
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        // Example: 50% and discharging gives false, 51% gives true, and 10% while charging or full
        // gives true.
        return batteryLevel > BATTERY_THRESHOLD || isCharging
    }

    override fun isFloatable(): Boolean {
        // The header stays hidden until the VIP LiveData holds a value; a later addHeader call
        // asks again.
        if (VipInfoManager.getVipInfoLiveData().value == null) return false
        // Photo auto backup on applies the power guide rules; off defers to DriveContext, where
        // only an explicit true shows the card.
        return !fileFragment.isDetached && !fileFragment.isDestroying && if (backupPathPref.isPhotoAutoBackup()) {
            shouldShowPowerGuide(context)
        } else {
            DriveContext.showBackupFileListGuide() == true
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.jaldevel_header_item_layout
    }

    /**
     * The reference must be stored before refreshGuide runs, because refreshGuide finds the parent
     * container through it.
     */
    override fun initView(view: View) {
        headerView = view
        refreshGuide()
    }

    private fun showGuideCard(parent: FrameLayout) {
        // Photo auto backup on gives the power guide plus an openBackupList call. Off gives the
        // backup guide and bumps the DriveContext guide counter each time the guide is built.
        if (backupPathPref.isPhotoAutoBackup()) {
            isShowBackupGuide = false
            showPowerGuide(parent)
            openBackupList()
        } else {
            isShowBackupGuide = true
            DriveContext.guideUpdateCount()
            showBackupGuide(parent)
        }
    }

    /**
     * Requires the host activity to be a BaseActivity; with no activity attached, nothing is
     * called.
     */
    private fun openBackupList() {
        fileFragment.activity?.let {
            DriveContext.guideFileListBackup(it as BaseActivity, true, 0)
        }
    }

    private fun showBackupGuide(parent: FrameLayout) {
        // With attachToRoot true, inflate returns the parent itself, so the lookups below search
        // the whole container.
        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.file_list_backup_guide_layout, parent, true)
        // The close icon sits in the outer header layout, not in the inflated card, so it is found
        // through headerView.
        headerView?.findViewById<View>(R.id.iv_close)?.setOnClickListener(closeClickListener)
        StatisticsLogForMutilFields.getInstance().logEvent("backup_card_display")
        val checkBox: CheckBox = contentView.findViewById(R.id.item_check_box)
        val ivLabel: ImageView = contentView.findViewById(R.id.iv_label)
        val tvTitle: TextView = contentView.findViewById(R.id.tv_guide_title)
        val tvSubTitle: TextView = contentView.findViewById(R.id.tv_guide_sub_title)
        // The box is set unchecked before its listener is attached, so this assignment triggers no
        // backup call.
        checkBox.isChecked = false
        val type = bindGuideTexts(tvTitle, tvSubTitle, ivLabel)
        // -1: the guide has already been removed
        if (type == -1) return
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            onBackupSwitchChanged(checkBox, type, isChecked)
        }
        StatisticsReporter.reportEvent("home_backup_card_view")
    }

    /**
     * Passes the type from bindGuideTexts to DriveContext, then forces the box to the returned
     * result, so it stays checked only when backup was opened. On success, refreshGuide may swap
     * the card to the power guide if photo backup is now on.
     */
    private fun onBackupSwitchChanged(
        checkBox: CheckBox,
        type: Int,
        isChecked: Boolean
    ) {
        if (fileFragment.activity is BaseActivity) {
            val opened = fileFragment.activity?.let {
                DriveContext.guideFileListBackup(it as BaseActivity, false, type)
            } ?: false
            checkBox.isChecked = opened
            if (opened) {
                refreshGuide()
            }
            StatisticsReporter.reportEvent("home_backup_card_open_action")
        }
        // Logged on every toggle, even when the activity is not a BaseActivity.
        StatisticsLogForMutilFields.getInstance().logEvent("backup_card_open_click")
    }

    private fun showPowerGuide(parent: FrameLayout) {
        // As in showBackupGuide, root is the parent container because attachToRoot is true.
        val root = LayoutInflater.from(context).inflate(
            R.layout.file_list_power_guide_layout, parent, true
        )
        val closeView = headerView?.findViewById<View>(R.id.iv_close)
        closeView?.apply {
            // The icon is made visible here explicitly; the backup guide path leaves its
            // visibility unchanged.
            visibility = View.VISIBLE
            setOnClickListener {
                onPowerGuideCloseClicked(it)
            }
        }
        root.findViewById<View>(R.id.power_saving_plan_btn_open).setOnClickListener {
            onPowerPlanOpenClicked(it)
        }
    }

    /**
     * Stores the current epoch second, so shouldShowPowerGuide hides the guide for the next five
     * days.
     */
    private fun onPowerGuideCloseClicked(view: View) {
        ConfigManager3.getInstance().putLong(
            KEY_APPEAR_TIME,
            System.currentTimeMillis() / 1000
        )
        headerExtension.removeHeader(this)
    }

    /**
     * Snoozes the guide as closing does, then opens the power plan dialog; requireActivity needs
     * the fragment to be attached.
     */
    private fun onPowerPlanOpenClicked(view: View) {
        ConfigManager3.getInstance().putLong(
            KEY_APPEAR_TIME,
            System.currentTimeMillis() / 1000
        )
        DriveContext.openPowerPlanDialog(fileFragment.requireActivity())
        headerExtension.removeHeader(this)
    }

    /**
     * Binds the guide texts and returns the backup type passed on to the backup guide,
     * or -1 when the header was removed instead.
     */
    private fun bindGuideTexts(
        tvTitle: TextView,
        tvSubTitle: TextView,
        ivLabel: ImageView
    ): Int {
        // Examples: a non-VIP with photo backup off gives 0. For a VIP, photo on and video off
        // gives 1, photo off and video on gives 0 with the non-VIP texts, and both off gives 2. A
        // non-VIP with photo on, or a VIP with both on, removes the header.
        return if (!VipInfoManager.isVip()) {
            ivLabel.setImageResource(R.drawable.ic_album_guide_label)
            if (!backupPathPref.isPhotoAutoBackup()) {
                tvTitle.setText(R.string.guide_file_list_backup_title_non_vip)
                tvSubTitle.setText(R.string.guide_file_list_backup_sub_title_non_vip)
                0
            } else {
                headerExtension.removeHeader(this)
                -1
            }
        } else {
            when {
                backupPathPref.isPhotoAutoBackup() && !backupPathPref.isVideoAutoBackup() -> {
                    tvTitle.setText(R.string.guide_file_list_backup_title_vip_image)
                    tvSubTitle.setText(R.string.guide_file_list_backup_sub_title_vip_image)
                    1
                }

                !backupPathPref.isPhotoAutoBackup() && backupPathPref.isVideoAutoBackup() -> {
                    tvTitle.setText(R.string.guide_file_list_backup_title_non_vip)
                    tvSubTitle.setText(R.string.guide_file_list_backup_sub_title_non_vip)
                    0
                }

                !backupPathPref.isPhotoAutoBackup() && !backupPathPref.isVideoAutoBackup() -> {
                    tvTitle.setText(R.string.guide_file_list_backup_title_vip)
                    tvSubTitle.setText(R.string.guide_file_list_backup_sub_title_vip)
                    2
                }

                else -> {
                    headerExtension.removeHeader(this)
                    -1
                }
            }
        }
    }

    /**
     * Builds the card when the container is empty. If the backup guide is showing but photo backup
     * has since been turned on, it clears the container and rebuilds so the power guide replaces
     * it. Otherwise the current card is kept, and before initView nothing happens.
     */
    fun refreshGuide() {
        val parent = headerView?.findViewById<FrameLayout>(R.id.parent) ?: return
        if (parent.childCount == 0) {
            showGuideCard(parent)
        } else if (isShowBackupGuide && backupPathPref.isPhotoAutoBackup()) {
            parent.removeAllViews()
            showGuideCard(parent)
        }
    }

    fun setGuideVisible(guideVisible: Boolean) {
        // Does nothing until initView has stored the header view; shows or hides the close icon
        // together with the card container.
        val parent = headerView?.findViewById<FrameLayout>(R.id.parent) ?: return
        headerView?.findViewById<View>(R.id.iv_close)?.let {
            ViewUtils.setVisible(it, guideVisible)
        }
        ViewUtils.setVisible(parent, guideVisible)
    }

    /** The card shows only while enabled (the file list enables it for a non-empty root). */
    fun setShowEnable(enable: Boolean) = setGuideVisible(enable)

    fun refresh() = refreshGuide()
}
