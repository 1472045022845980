/*
 * Decides which single red dot to show on the permanent notification's RemoteViews, and when a new
 * one may appear after the user acts on it. bindRemoteViews stores the views on the shared
 * instance, sets the tab icons and picks the candidate dot ids from the review and earn-tab flags.
 * refreshRedPoint then shows the dot at saveNextCount modulo the candidate count and stores that
 * dot's view id as the showing marker. A matching click or a close tap reaches registerTimeTick,
 * which blocks dots, reposts the notification and starts a one-minute task on the main looper.
 * onTimeTick rechecks canShowRedPoint each minute and, once it passes with no dot showing, records
 * the show and reposts; counters, flags and timestamps live under ConfigManager2 keys, while timer
 * state sits in the companion and only acts in the main process.
 */
package com.cyviren.compass.util.keepnotification

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.ProcessUtils
import com.cyviren.compass.remoteconfig.NotificationReadPointConfig
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.NotificationHelper

/**
 * Singleton holder of the bound RemoteViews and the candidate dot ids; every counter and flag is
 * read from or written to ConfigManager2 on each call rather than kept in fields.
 */
class NotificationRedPointManager {

    /**
     * Set by bindRemoteViews; while it is null every view update below does nothing through ?.,
     * and refreshRedPoint returns early.
     */
    private var remoteViews: RemoteViews? = null

    /**
     * Left padding in pixels for each dot view, converted from 23 dp once when the instance is
     * built.
     */
    private val notificationPadding = DensityUtils.dpToPx(23f)
    
    /**
     * This value and redPointConfig below are read once on first use and then kept for the
     * singleton's lifetime, so later changes are not seen in the same process.
     */
    private val isShowNewUISwitch: Boolean by lazy {
        DeviceUtil.isNewUiSwitchOn()
    }

    private val redPointConfig: NotificationReadPointConfig by lazy {
        DeviceUtil.notificationReadPointConfig {}
    }

    companion object {
        /**
         * Created eagerly with the companion; getInstance always returns this one object, so
         * remoteViews and pointViewIds are shared by every caller in the process.
         */
        private var instance = NotificationRedPointManager()

        fun getInstance() = instance

        /**
         * Null outside the main process, so every post and removeCallbacks through timeTickHandler
         * does nothing there.
         */
        private val timeTickHandlerLazy: Lazy<Handler?> = 
            lazy { if (ProcessUtils.isMainProcess(BaseShellApplication.getContext())) Handler(Looper.getMainLooper()) else null }
        
        private val timeTickHandler: Handler? get() = timeTickHandlerLazy.value

        /**
         * Created only by initTimeTick; until it runs, registerTimeTick and onTimeTick have
         * nothing to post.
         */
        private var timeTickTask: Runnable? = null

        /**
         * Set before the switch check, so if the switch is off on the first call, initTimeTick
         * never schedules the task later in this process.
         */
        private var isInitialized = false

        /**
         * True while a minute tick is pending; registerTimeTick checks it so that it does not
         * restart a tick that is already waiting.
         */
        private var timeListening = false

        fun initTimeTick() {
            if (isInitialized || !ProcessUtils.isMainProcess(BaseShellApplication.getContext())) {
                return
            }
            d("小红点,初始化了。。。。。")
            isInitialized = true
            timeTickTask = if (ProcessUtils.isMainProcess(BaseShellApplication.getContext())) Runnable { onTimeTick() } else null

            if (!getInstance().redPointConfig.switchEnabled) {
                return
            }

            // Only starts waiting when no dot is marked as showing (stored id 0 or less); a
            // visible dot has to be acted on first.
            if (getInstance().redPointShowing() <= 0) {
                timeListening = true
                d("小红点 [添加了时间任务]")
                timeTickTask?.let {
                    timeTickHandler?.removeCallbacks(it)
                    // 1000 * 60 is 60000 ms, so the first check runs one minute later;
                    // removeCallbacks first keeps at most one pending copy.
                    timeTickHandler?.postDelayed(it, 1000 * 60)
                }
            }

        }

        /**
         * Runs on the main looper once per minute until canShowRedPoint passes and no dot is
         * marked showing; it then stops the timer and records a new show, otherwise it posts
         * itself again for another minute.
         */
        private fun onTimeTick() {
            val canShow = getInstance().canShowRedPoint() && getInstance().redPointShowing() <= 0
            d("小红点 时间更新了。条件：" + canShow)
            if (canShow) {
                d("小红点 时间广播终止注册。。等待下一次条件")
                d("小红点 来自时间广播-条件满足，开始更新通知栏")
                timeListening = false
                d("小红点 [取消时间监听广播]")
                timeTickTask?.let {
                    timeTickHandler?.removeCallbacks(it)
                }

                // Re-allows dots, bumps both counters and reposts the notification, so the next
                // refresh shows the following dot in rotation.
                getInstance().recordPointShown()
            } else {
                // Returns without rescheduling when the handler or task is missing, which ends the
                // loop outside the main process.
                timeTickHandler ?: return
                timeTickTask ?: return
                d("小红点 时间更新了。条件不满足,继续等待下一次检查")
                timeTickHandler?.removeCallbacks(timeTickTask!!)
                timeTickHandler?.postDelayed(timeTickTask!!, 1000 * 60)
            }

        }

        /** The permanent notification calls [bindRemoteViews] under this name. */
        fun updateRedPoint(remoteViews: RemoteViews) = bindRemoteViews(remoteViews)

        /**
         * Order matters: remoteViews must be stored before updateViews and refreshRedPoint write
         * into it; with the switch off, only the previously chosen dot ids are hidden and no new
         * ones are picked.
         */
        fun bindRemoteViews(remoteViews: RemoteViews) {
            d("小红点," + getInstance().redPointConfig.switchEnabled)
            initTimeTick()
            getInstance().run {
                this.remoteViews = remoteViews

                updateViews()

                if (!redPointConfig.switchEnabled) {
                    hidePoints()
                    return
                }

                // Tab shown and under review gives search and earn; tab shown and not under review
                // gives research, search and earn; no tab and under review gives only search;
                // otherwise research and search. The earn dot appears only when the tab is shown.
                val reviewPoint = isUnderReview()
                val tabShown = isEarnTabShown()
                val pointViewIds = when {
                    tabShown && reviewPoint -> {
                        onPointStyleSelected(4)
                        arrayOf(R.id.v_search_point, R.id.v_earn_point)
                    }

                    tabShown && !reviewPoint -> {
                        onPointStyleSelected(5)
                        arrayOf(
                            R.id.v_research_point,
                            R.id.v_search_point,
                            R.id.v_earn_point,
                        )
                    }

                    !tabShown && reviewPoint -> {
                        onPointStyleSelected(3)
                        arrayOf(R.id.v_search_point)
                    }

                    else -> {
                        onPointStyleSelected(4)
                        arrayOf(
                            R.id.v_research_point,
                            R.id.v_search_point
                        )
                    }
                }
                setPointViewIds(pointViewIds)
                refreshRedPoint()
            }
        }

        private fun onPointStyleSelected(styleCode: Int) {
        }
    }

    /**
     * Candidate dot view ids in display order; the one at index saveNextCount % size is the one
     * made visible.
     */
    private var pointViewIds: Array<Int> = arrayOf()

    // 配置保存Key
    private val LOCAL_SAVE_NEXT_COUNT = "key_local_save_next_count" // 当前阶梯计数值

    private val LOCAL_SAVE_LAST_TIME = "key_local_save_last_time" // 上个小红点显示的时间戳
    private val LOCAL_IS_ALLOW_SHOW_POINT = "key_local_is_allow_show_point" //启用小红点显示
    private val LOCAL_IS_UNDER_REVIEW = "key_local_is_under_review" //是否小审核中
    private val LOCAL_EARN_TAB_IS_SHOW = "key_local_earn_tab_is_show" // 我的赚进入按钮 是否存在
    private val LOCAL_SHOW_COUNT = "key_local_show_count" // 当前有效展示次数
    /**
     * Holds a view id rather than a flag: the id of the visible dot, or 0 when dots are hidden.
     */
    private val LOCAL_RAD_POINT_IS_SHOWING = "key_local_rad_point_is_showing" // 小红点当前正在显示

    init {
        //通知栏
        ConfigManager2.getInstance().getInt(LOCAL_SAVE_NEXT_COUNT, 0)
        ConfigManager2.getInstance().getInt(LOCAL_SHOW_COUNT, 0)
        ConfigManager2.getInstance().getLong(LOCAL_SAVE_LAST_TIME, 0L)
        ConfigManager2.getInstance().getBoolean(LOCAL_IS_ALLOW_SHOW_POINT, true)
        ConfigManager2.getInstance().getInt(LOCAL_RAD_POINT_IS_SHOWING, 0)
    }

    /**
     * Pads each candidate dot on the left by notificationPadding; the small layout is left as is,
     * and nothing happens before remoteViews is bound.
     */
    private fun applyPadding() {

        val layoutId = remoteViews?.layoutId ?: return
        if (layoutId == R.layout.permanent_notification_small_layout) {
            return
        }
        pointViewIds.forEach {
            remoteViews?.setViewPadding(it, notificationPadding, 0, 0, 0)
        }
    }

    /**
     * Makes exactly one candidate dot visible and stores its id as the showing marker; when dots
     * are disallowed, the marker is set to 0 and all candidates are hidden, which lets onTimeTick
     * pass its redPointShowing check.
     */
    private fun refreshRedPoint() {
        d("小红点 当前累加次数=${saveNextCount()}")
        d("小红点 当前有效次数=${showCount()}")
        applyPadding()

        if (remoteViews == null) {
            return
        }
        if (!isAllowShowPoint()) {
            setRedPointShowing(0)
            hidePoints()
            return
        }


        if (pointViewIds.isEmpty()) {
            hidePoints()
            return
        }

        val selectIndex = currentPointIndex()


        if (selectIndex < 0 || selectIndex >= pointViewIds.size) {
            incrementSaveCount()
            refreshRedPoint()
            return
        }

        var target = 0

        // Example: with three candidates and a stored counter of 4, the index is 1, so the second
        // id is shown, the other two are set GONE, and the second id is stored.
        pointViewIds.indices.forEach { index ->
            if (selectIndex == index) {
                remoteViews?.setViewVisibility(pointViewIds[index], View.VISIBLE)
                target = pointViewIds[index]
                d("小红点 流程检查=${View.GONE}->$target")
            } else {
                remoteViews?.setViewVisibility(pointViewIds[index], View.GONE)
            }
        }
        setRedPointShowing(target)
    }

    private fun isAllowShowPoint(): Boolean {
        return ConfigManager2.getInstance().getBoolean(LOCAL_IS_ALLOW_SHOW_POINT, true)
    }

    private fun isShowNewUI(): Boolean {
        return isShowNewUISwitch
    }

    private fun hidePoints() {
        pointViewIds.forEach { remoteViews?.setViewVisibility(it, View.GONE) }
    }

    private fun setAllowShowPoint(isAllow: Boolean) {
        ConfigManager2.getInstance().putBoolean(LOCAL_IS_ALLOW_SHOW_POINT, isAllow)
    }

    /**
     * Int.MAX_VALUE is stored as 0 and negative values are not written, so the stored counter
     * stays at 0 or above.
     */
    private fun setSaveNextCount(nextCount: Int) {
        var count = nextCount
        if (count >= Int.MAX_VALUE) {
            count = 0
        }

        if (count >= 0) {
            ConfigManager2.getInstance().putInt(LOCAL_SAVE_NEXT_COUNT, count)
        }
    }

    private fun setSaveLastTime(time: Long) {
        ConfigManager2.getInstance().putLong(LOCAL_SAVE_LAST_TIME, time)
    }

    private fun setRedPointShowing(isShowing: Int) {
        ConfigManager2.getInstance().putInt(LOCAL_RAD_POINT_IS_SHOWING, isShowing)
    }

    private fun setShowCount(count: Int) {
        ConfigManager2.getInstance().putInt(LOCAL_SHOW_COUNT, count)
    }

    /**
     * Every check must pass: switch on, show limit not reached, positive interval, and enough
     * whole minutes since the last recorded time.
     */
    fun canShowRedPoint(): Boolean {
        if (!redPointConfig.switchEnabled) {
            return false
        }
        val currentShowCount = showCount()

        // A negative times means no limit; otherwise dots are blocked once the show count exceeds
        // times. For example, times 3 passes at counts 0 to 3 and fails at 4.
        if (redPointConfig.times in 0..<currentShowCount) {
            d("小红点 条件判断-显示次数判断不通过")
            return false
        }
        if (redPointConfig.time <= 0) {
            d("小红点 条件判断-间隔时间不能为<=0")
            return false
        }
        val lastNotificationTime = saveLastTime()

        // Both values are cut to whole minutes before subtracting, so going from 10:00:59 to
        // 10:01:00 already counts as a gap of 1.
        val gap = System.currentTimeMillis() / (1000 * 60) - lastNotificationTime / (1000 * 60)

        // A stored time of 0 means no time was recorded, so the interval check is skipped and only
        // the count limit applies.
        if (lastNotificationTime != 0L && gap < redPointConfig.time) {
            d("小红点 条件判断-间隔时间不通过")
            return false
        }

        return true
    }

    /**
     * Called from onTimeTick after canShowRedPoint passed; incrementing the save count moves the
     * next refresh on to the following dot.
     */
    private fun recordPointShown() {
        getInstance().setAllowShowPoint(true)
        val manager = getInstance()
        manager.setShowCount(manager.showCount() + 1)
        getInstance().incrementSaveCount()
        NotificationHelper.showPermanentNotification()
    }

    /**
     * Called when the main screen resumes: starts the red-point check (once per process, main
     * process only), also when the permanent notification has not been bound yet.
     */
    fun updateRedPointState() {
        initTimeTick()
    }

    /**
     * Stores the current time in ms; canShowRedPoint measures its interval from this value.
     */
    fun recordLastTimeOf() {
        getInstance().setSaveLastTime(System.currentTimeMillis())
    }

    /**
     * Shows or hides the earn entry and sets each tab icon; the full layout uses rl_earn and
     * compound drawables on TextViews, while other layouts use tv_earn and image resources.
     */
    private fun updateViews() {
        val newNotification = remoteViews?.layoutId == R.layout.permanent_notification_layout
        val checkTabId = if (newNotification) {
            R.id.rl_earn
        } else {
            R.id.tv_earn
        }

        if (getInstance().isEarnTabShown()) {
            remoteViews?.setViewVisibility(checkTabId, View.VISIBLE)
        } else {
            remoteViews?.setViewVisibility(checkTabId, View.GONE)
        }
        // Returns the drawable unchanged when the new UI switch is off, and its _2 variant when it
        // is on.
        fun pickDrawable(type: Int): Int {
            val isNewUI = isShowNewUI()
            if (!isNewUI) return type
            return when (type) {
                R.drawable.image_notification_upload -> R.drawable.image_notification_upload_2
                R.drawable.image_notification_search -> R.drawable.image_notification_search_2
                R.drawable.image_notification_earn -> R.drawable.image_notification_earn_2
                R.drawable.image_notification_research -> R.drawable.image_notification_research_2
                R.drawable.image_video_downloader -> R.drawable.image_video_downloader_2
                else -> 0
            }
        }

        val images = if (newNotification) {
            mapOf(
                R.id.tv_search to pickDrawable(R.drawable.image_notification_search),
                R.id.tv_earn to pickDrawable(R.drawable.image_notification_earn),
                R.id.tv_research to pickDrawable(R.drawable.image_notification_research),
                R.id.tv_upload to pickDrawable(R.drawable.image_notification_upload),
                R.id.tv_video_downloader to pickDrawable(R.drawable.image_video_downloader)
            )
        } else {
            mapOf(
                R.id.iv_search to pickDrawable(R.drawable.image_notification_search),
                R.id.iv_earn to pickDrawable(R.drawable.image_notification_earn),
                R.id.iv_research to pickDrawable(R.drawable.image_notification_research),
                R.id.tv_upload to pickDrawable(R.drawable.image_notification_upload),
                R.id.tv_video_downloader to pickDrawable(R.drawable.image_video_downloader)
            )
        }

        images.forEach { image ->
            if (remoteViews?.layoutId == R.layout.permanent_notification_layout) {
                remoteViews?.setTextViewCompoundDrawables(image.key, 0, image.value, 0, 0)
            } else {
                remoteViews?.setImageViewResource(image.key, image.value)
            }
        }
    }

    /**
     * Returns -1 when there are no candidates, otherwise the stored counter modulo the count, so
     * repeated increments cycle through the dots.
     */
    private fun currentPointIndex(): Int {
        if (pointViewIds.isEmpty()) {
            return -1
        }
        return saveNextCount() % pointViewIds.size
    }

    private fun saveNextCount(): Int {
        return ConfigManager2.getInstance().getInt(LOCAL_SAVE_NEXT_COUNT, 0)
    }

    /**
     * The main process writes the channel check result first; any process then reads the stored
     * value, which is false if it was never written.
     */
    fun isUnderReview(): Boolean {
        if (ProcessUtils.isMainProcess(BaseShellApplication.getContext())) {
            ConfigManager2.getInstance().putBoolean(LOCAL_IS_UNDER_REVIEW, ChannelManager.getInstance().isChannelEnabled())
        }
        return ConfigManager2.getInstance().getBoolean(LOCAL_IS_UNDER_REVIEW, false)
    }

    private fun incrementSaveCount() {
        setSaveNextCount(saveNextCount() + 1)
    }

    private fun saveLastTime(): Long {
        return ConfigManager2.getInstance().getLong(LOCAL_SAVE_LAST_TIME, 0L)
    }

    private fun redPointShowing(): Int {
        return ConfigManager2.getInstance().getInt(LOCAL_RAD_POINT_IS_SHOWING, 0)
    }

    private fun showCount(): Int {
        return ConfigManager2.getInstance().getInt(LOCAL_SHOW_COUNT, 0)
    }

    /**
     * Does nothing while no dot is marked showing; a tab tap counts only when it matches the
     * stored dot id, while a close tap always counts, and each accepted tap goes to
     * registerTimeTick.
     */
    fun onRedPointClicked(itemId: Int) {

        if (redPointShowing() <= 0) {
            return
        }

        when (itemId) {
            R.id.tv_search -> {
                if (redPointShowing() == R.id.v_search_point) {
                    registerTimeTick()
                }
            }

            R.id.tv_earn, R.id.rl_earn -> {
                if (redPointShowing() == R.id.v_earn_point) {
                    registerTimeTick()
                }
            }

            R.id.tv_research -> {
                if (redPointShowing() == R.id.v_research_point) {
                    registerTimeTick()
                }
            }

            R.id.iv_close -> {
                registerTimeTick()
            }
        }
    }

    private fun setPointViewIds(ids: Array<Int>) {
        pointViewIds = ids
    }

    /**
     * Blocks dots and reposts the notification on every call; the minute tick starts only in the
     * main process and only when none is already pending.
     */
    private fun registerTimeTick() {
        if (ProcessUtils.isMainProcess(BaseShellApplication.getContext()) && !timeListening) {
            timeListening = true
            d("小红点 [注册时间监听广播]")
            timeTickTask?.let {
                timeTickHandler?.removeCallbacks(it)
                timeTickHandler?.postDelayed(it, 1000 * 60)
            }

        }
        setAllowShowPoint(false)
        NotificationHelper.showPermanentNotification()

    }

    /**
     * Same pattern as isUnderReview: the main process stores the current earn-tab availability,
     * and every process returns the stored value, which defaults to false.
     */
    fun isEarnTabShown(): Boolean {
        if (ProcessUtils.isMainProcess(BaseShellApplication.getContext())) {
            val config = DeviceUtil.earnTabConfig()
            ConfigManager2.getInstance().putBoolean(LOCAL_EARN_TAB_IS_SHOW, config.isAvailable)
        }

        return ConfigManager2.getInstance().getBoolean(LOCAL_EARN_TAB_IS_SHOW, false)
    }
}
