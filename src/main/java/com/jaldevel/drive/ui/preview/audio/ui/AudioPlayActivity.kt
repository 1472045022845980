/*
 * Hosts the full-screen audio player screen and relays the user's taps to a bound
 * AudioPlayService, while AudioViewModel's LiveData drives everything shown on screen. onCreate
 * binds the service. When the binding completes, onServiceConnected registers the view model as
 * the service's UI and data listener and may start the next track. Observers set up in
 * initViewModel then update the seek bar, the times, the icons, the loading spinner and the
 * rotating album art. Most playback controls do nothing until the service is bound, because they
 * go through the nullable audioPlayService. onDestroy removes the listeners, stops both animators
 * and unbinds.
 */
package com.jaldevel.drive.ui.preview.audio.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudPathUtils
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.PreviewNavigator
import com.jaldevel.drive.ui.preview.audio.player.AudioState
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayHelper
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayListHelper
import com.jaldevel.drive.ui.preview.audio.service.AudioPlayService
import com.jaldevel.drive.ui.preview.audio.viewmodel.AudioViewModel
import com.jaldevel.drive.util.ToastUtils
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.VipManager
import com.torsavio.united.core.util.TextUtils2
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show

/**
 * 客户端音频播放控制
 */
class AudioPlayActivity : BaseActivity(), ServiceConnection, SeekBar.OnSeekBarChangeListener {

    companion object Launcher {
        const val EXTRA_NEED_LOAD_NEXT = "needLoadNext"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so that callers holding a non-Activity context can also open
         * the player. needLoadNext is read back in onServiceConnected and in onNewIntent.
         */
        fun start(
            context: Context,
            needLoadNext: Boolean
        ) {
            context.startActivity(
                Intent(context, AudioPlayActivity::class.java).apply {
                    putExtra(EXTRA_NEED_LOAD_NEXT, needLoadNext)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    /**
     * Set only by a tap on the play-mode button, so that the playModeIcon observer shows a toast
     * for user-made changes and not for the first value it receives.
     */
    private var needToast = false

    /**
     * Built lazily through the app's ViewModelFactories. It throws IllegalStateException if the
     * application is not a BaseApplication. clickDownload and onActivityResult use the same guard
     * to get CloudFileViewModel.
     */
    private val audioViewModel by lazy {
        val activity: FragmentActivity = this
        val application = activity.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(activity, ViewModelFactories.getInstance(application))
            .get(AudioViewModel::class.java)
    }

    private var audioPlayService: AudioPlayService? = null

    /**
     * Spins the loading indicator once every 500 ms, looping until the isLoading observer cancels
     * it or onDestroy ends it.
     */
    private val rotationAnim by lazy {
        ObjectAnimator.ofFloat(findViewById<View>(R.id.v_anim_loading), "rotation", 0f, 360f).apply {
            duration = 500
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * Rotates the album image once every 18 seconds. changePlayImg pauses and resumes it, so the
     * disc keeps its angle across a pause instead of snapping back to zero.
     */
    private val filmAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.play_film), "rotation", 0f, 360f).apply {
            duration = 18000
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * Dragging does not seek live. The new position goes to the service only in
     * onStopTrackingTouch, when the finger is lifted.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar?.apply {
            audioPlayService?.seekTo(progress)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_play
    }

    /**
     * A Throwable thrown anywhere in this block, including in super.onCreate, is passed to
     * GaeaExceptionCatcher instead of crashing the activity. Most lifecycle overrides below follow
     * the same pattern.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            ActivityUtils.setStatusBarColor(this, resources.getColor(R.color.play_audio_bg))
            val intent = Intent(this, AudioPlayService::class.java)
            // The service reference arrives later, in onServiceConnected. Until then
            // audioPlayService is null, and every ?. call on it is silently skipped.
            bindService(intent, this, Context.BIND_AUTO_CREATE)
            StatisticsLogger.logEvent("audio_player_show")
            overridePendingTransition(com.torsavio.united.widget.R.anim.slide_in_from_bottom, com.torsavio.united.widget.R.anim.anim_stay)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Returns false because onCreate already colours the status bar itself with play_audio_bg.
     */
    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        ActivityUtils.setFullScreen(this)
        findViewById<AppCompatSeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(this)
        // Both skip buttons are wrapped in ProxyClickListener, so they act only while
        // audioViewModel.isClickable() is true. This one moves the seek bar back 15 progress
        // units, and iv_15_minus moves it forward 15.
        findViewById<ImageView>(R.id.iv_15_pluses).setOnClickListener(ProxyClickListener(View.OnClickListener {
            seek15Second(-15)
        }))
        findViewById<ImageView>(R.id.iv_15_minus).setOnClickListener(ProxyClickListener(View.OnClickListener {
            seek15Second(15)
        }))
        findViewById<ImageView>(R.id.iv_speed).setOnClickListener {
            StatisticsLogger.logClickEvent("audio_change_speed_click")
            switchSpeedView()
        }
        // Choosing a speed closes the panel first. The speed is applied and the toast shown only
        // when the service is bound.
        findViewById<AudioSpeedControlView>(R.id.view_speed_control).setOnSelectedListener {
            switchSpeedView()
            audioPlayService?.let { audioPlayService ->
                audioViewModel.setSpeed(it, audioPlayService)
                ToastUtils.showToast(
                    findViewById(R.id.play_film),
                    getString(R.string.speed_switch, "$it")
                )
            }
        }
        // 播放条箭头点击
        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // Taps are ignored while a track is loading, so pause and resume cannot be sent
            // mid-load.
            if (audioViewModel.isLoading.value == true) {
                return@setOnClickListener
            }
            when (audioViewModel.playState.value) {
                AudioState.Playing -> {
                    audioPlayService?.pause()
                }
                // A finished track is started again from the beginning. Any state other than
                // Playing or Finish, including null, goes to resume.
                AudioState.Finish -> {
                    audioPlayService?.start()
                }
                else -> {
                    audioPlayService?.resume()
                }
            }
        }
        findViewById<View>(R.id.back_layout).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            if (audioViewModel.isShareable()) {
                audioViewModel.share(this)
            }
            StatisticsLogger.logClickEvent("audio_page_click_share")
        }
        findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            // When canUpload is true, the same button opens the folder picker to save the file to
            // the cloud. Otherwise it downloads.
            if (audioViewModel.canUpload.value == true) { // 可以转存，就用转存
                clickUpload()
            } else {
                clickDownload()
            }
        }
        initViewModel()
        refreshVIPState()

        findViewById<View>(R.id.view_speed_control_bg).setOnClickListener {
            switchSpeedView()
        }
        findViewById<ImageView>(R.id.iv_play_mode).setOnClickListener {
            needToast = true
            StatisticsLogger.logClickEvent("audio_change_play_mode")
            audioViewModel.togglePlayMode()
        }
        findViewById<ImageView>(R.id.iv_preload).setOnClickListener {
            StatisticsLogger.logClickEvent("audio_next_or_preload_click")
            audioPlayService?.preloadNext()
        }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            StatisticsLogger.logClickEvent("audio_next_or_preload_click")
            audioPlayService?.playNext()
        }
        findViewById<ImageView>(R.id.iv_source_list).setOnClickListener {
            StatisticsLogger.logClickEvent("audio_source_list_click")
            AudioSourceListFragment().show(supportFragmentManager, "")
        }
        // The file name label opens the folder that contains the current file. Nothing happens
        // when no file is set or the file sits at the cloud root.
        findViewById<TextView>(R.id.ridx).setOnClickListener {
            val currentFile = audioViewModel.currentFile.value ?: return@setOnClickListener
            if (CloudPathUtils.isRootPath(currentFile.path)) {
                return@setOnClickListener
            }
            StatisticsLogger.logClickEvent("audio_cloud_file_click")
            val navigator = PreviewNavigator()
            navigator.openDirActivityByTargetFile(this, currentFile)
        }
    }

    /**
     * Does nothing unless the view model reports the file as shareable. A file without a dlink
     * goes to CloudFileViewModel.downloadFiles with an empty completion callback. A file with a
     * dlink is handed to audioViewModel.download.
     */
    private fun clickDownload() {
        StatisticsLogger.logClickEvent("audio_page_click_download")
        if (!audioViewModel.isShareable()) {
            return
        }
        audioViewModel.currentFile.value?.let { file ->
            if (file.dlink.isNullOrEmpty()) {
                val activity: FragmentActivity = this
                val application = activity.application
                if (application !is BaseApplication) {
                    throw IllegalStateException("curApplication($application) is not BaseApplication")
                }
                ViewModelProvider(activity, ViewModelFactories.getInstance(application))
                    .get(CloudFileViewModel::class.java)
                    .downloadFiles(activity, arrayListOf(file)) {
                        // 无回调处理
                    }
            } else {
                audioViewModel.download(this)
            }
        }
    }

    /**
     * Opens SelectFolderActivity starting at the cloud root. The request code 18729 must match the
     * check in onActivityResult, or the chosen folder is ignored.
     */
    private fun clickUpload() {
        val bundle = bundleOf(
            "STYLE_TYPE" to 103,
            "SELECT_PATH" to CloudFile("/")
        )
        startActivityForResult(
            Intent(this, SelectFolderActivity::class.java).putExtras(bundle),
            18729
        )
    }

    /**
     * The speed panel and the bottom control bar take turns on screen. If the bar is visible, it
     * and the dim background are hidden. Otherwise both are shown again. The panel itself flips
     * according to whether it is currently shown.
     */
    private fun switchSpeedView() {
        val speedControlView = findViewById<AudioSpeedControlView>(R.id.view_speed_control)
        speedControlView.setVisible(!findViewById<AudioSpeedControlView>(R.id.view_speed_control).isShown)
        val speedViewGroup = findViewById<ConstraintLayout>(R.id.layout_bottom_control)
        if (speedViewGroup.isVisible) {
            findViewById<View>(R.id.view_speed_control_bg).hide()
            findViewById<ConstraintLayout>(R.id.layout_bottom_control).visibility = View.INVISIBLE
        } else {
            findViewById<View>(R.id.view_speed_control_bg).show()
            findViewById<ConstraintLayout>(R.id.layout_bottom_control).visibility = View.VISIBLE
        }
    }

    private fun initViewModel() {
        // The share icon is shown only for files with no dlink, and the download icon is hidden on
        // every file change. The canUpload observer also sets the share icon, so whichever
        // observer fires last decides its visibility.
        audioViewModel.currentFile.observe(lifecycleOwner) {
            findViewById<TextView>(R.id.ridx).text = it.filename
            findViewById<ImageView>(R.id.iv_share).setVisible(it.dlink.isNullOrEmpty())
            findViewById<ImageView>(R.id.iv_download).hide()
        }
        // Drives both the play-button background and the play/pause image with the album rotation.
        // The performance mark 5030 is recorded each time the state becomes Playing.
        audioViewModel.playState.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.iv_play_bg).setImageResource(
                audioViewModel.getPlayIconRes(it == AudioState.Playing)
            )
            changePlayImg(it == AudioState.Playing)
            if (it == AudioState.Playing) {
                PerformanceTracker.mark(5030)
            }
        }
        // The seek bar's max is set to the total duration, so progress values from currentProgress
        // and seek15Second use the same units.
        audioViewModel.totalDuration.observe(lifecycleOwner) { duration ->
            findViewById<AppCompatSeekBar>(R.id.seek_bar).run {
                max = duration
            }
            findViewById<TextView>(R.id.total_time).text = TextUtils2.timeFormatter.formatTime(duration)
        }
        audioViewModel.currentProgress.observe(lifecycleOwner, currentObserver)
        audioViewModel.speed.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.iv_speed).setImageResource(
                findViewById<AudioSpeedControlView>(R.id.view_speed_control).getSpeedImage(it)
            )
        }
        audioViewModel.isLoading.observe(lifecycleOwner) {
            findViewById<View>(R.id.v_anim_loading).setVisible(it)
            if (it) {
                rotationAnim.start()
            } else {
                rotationAnim.cancel()
            }
        }
        // The icon and message both come from getPlayModeInfo(), whose first value is the icon
        // resource and whose second is the toast string. needToast is cleared before the toast so
        // that each tap shows it only once.
        audioViewModel.playModeIcon.observe(lifecycleOwner) {
            val playModeInfo = audioViewModel.getPlayModeInfo()
            if (needToast) {
                needToast = false
                ToastUtils.showToast(findViewById(R.id.play_film), getString(playModeInfo.second))
            }
            findViewById<ImageView>(R.id.iv_play_mode).setImageResource(playModeInfo.first)
        }

        // When the file can be uploaded, the download icon is turned 180 degrees to act as an
        // upload icon, and sharing is hidden.
        audioViewModel.canUpload.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.iv_download).rotation = if (it) {
                180f
            } else {
                0f
            }
            findViewById<ImageView>(R.id.iv_share).setVisible(!it)
        }
    }

    /**
     * Picks the background from the VIP status once, when the view is set up. It also sets the
     * play icon from the current state, so the icon is correct before the first playState
     * emission.
     */
    private fun refreshVIPState() {
        val isVip = VipManager.isVip()
        findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundResource(
            if (isVip) {
                R.drawable.bg_play_audio_vip
            } else {
                R.drawable.bg_play_audio
            }
        )
        findViewById<ImageView>(R.id.play_film).setImageResource(R.drawable.play_album)
        findViewById<ImageView>(R.id.iv_play_bg).setImageResource(
            audioViewModel.getPlayIconRes(audioViewModel.playState.value == AudioState.Playing)
        )
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // needLoadNext defaults to true when the extra is missing and to false when there is no
        // intent. Its inverse is passed to both listener registrations. With needLoadNext true,
        // the playlist helper then advances to the next item.
        audioPlayService = (service as AudioPlayService.AudioBinder?)?.getService()
        val needLoadNext = intent?.getBooleanExtra(EXTRA_NEED_LOAD_NEXT, true) ?: false
        audioPlayService?.let { audioPlayService ->
            audioPlayService.addUiListener(audioViewModel, !needLoadNext)
            audioPlayService.addDataListener(audioViewModel, !needLoadNext)
        }
        if (needLoadNext) {
            AudioPlayListHelper.playNext()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    /**
     * true means playing: the pause image is shown and the disc spins. false shows the play image
     * and pauses the disc at its current angle.
     */
    private fun changePlayImg(start: Boolean) {
        val imgRes = if (start) {
            R.drawable.play_audio_pause
        } else {
            R.drawable.wight_play_icon
        }
        when {
            start -> resumeOrStart()
            else -> filmAnimator.pause()
        }
        findViewById<ImageView>(R.id.iv_play).setImageResource(imgRes)
    }

    /**
     * ObjectAnimator.start would restart from 0 degrees, so a paused animator is resumed instead.
     */
    private fun resumeOrStart() {
        if (filmAnimator.isPaused) {
            filmAnimator.resume()
        } else {
            filmAnimator.start()
        }
    }

    /**
     * SeekBar clamps progress to [0, max], and the clamped value is sent to the service. For
     * example, with max 200 and progress 190, a +15 step gives 200, and 200 is sent as the seek
     * target.
     */
    private fun seek15Second(time: Int) {
        StatisticsLogger.logClickEvent("audio_page_click_15_remove")
        findViewById<AppCompatSeekBar>(R.id.seek_bar).run {
            progress += time
            audioPlayService?.seekTo(progress)
        }
    }

    /**
     * Called on each progress update. It writes both the elapsed-time label and the seek bar
     * position, which can override the thumb while the user is dragging.
     */
    private val currentObserver = Observer<Int> {
        findViewById<TextView>(R.id.current_time).text = TextUtils2.timeFormatter.formatTime(it)
        findViewById<AppCompatSeekBar>(R.id.seek_bar).run {
            progress = it
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Only acts once the service is bound. Before binding, onServiceConnected handles needLoadNext
     * for the first intent.
     */
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            if (audioPlayService != null) {
                val needLoadNext = intent?.getBooleanExtra(EXTRA_NEED_LOAD_NEXT, true) ?: false
                if (needLoadNext) {
                    AudioPlayListHelper.playNext()
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // Asks the play helper to refresh on every resume, so the screen catches up with
            // playback that changed while it was in the background.
            AudioPlayHelper.instance.refresh()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Listeners are removed before unbindService, so the service stops calling back into
            // this view model once the activity is gone.
            audioPlayService?.run {
                removeDataListener(audioViewModel)
                removeUiListener(audioViewModel)
            }
            filmAnimator.end()
            rotationAnim.end()
            unbindService(this)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Plays the slide-out exit animation that mirrors the slide-in transition from onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(com.torsavio.united.widget.R.anim.anim_stay, com.torsavio.united.widget.R.anim.slide_out_to_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (data == null) {
                return
            }
            // Uploads the current source's URIs into the folder chosen in SelectFolderActivity. It
            // returns quietly when there is no data, no source, an empty URI list or no
            // SELECT_PATH extra.
            if (requestCode == 18729 && resultCode == Activity.RESULT_OK) {
                val mediaSourceInfo = AudioPlayListHelper.getCurrentSourceData()
                val uris: List<Uri> = mediaSourceInfo?.uris ?: return
                if (uris.isEmpty()) {
                    return
                }
                val selectPath: CloudFile = data.getParcelableExtra("SELECT_PATH") ?: return
                val activity: FragmentActivity = this
                val application = activity.application
                if (application !is BaseApplication) {
                    throw IllegalStateException("curApplication($application) is not BaseApplication")
                }
                ViewModelProvider(activity, ViewModelFactories.getInstance(application))
                    .get(CloudFileViewModel::class.java)
                    .uploadFiles(this, uris, selectPath.getFilePath())
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Wraps another click listener and forwards the tap only while the view model reports clicks
     * as allowed. The seek buttons use it.
     */
    inner class ProxyClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
        override fun onClick(v: View) {
            if (audioViewModel.isClickable()) {
                listener.onClick(v)
            }
        }
    }
}
