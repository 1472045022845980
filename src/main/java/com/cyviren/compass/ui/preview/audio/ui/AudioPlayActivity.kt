/*
 * Full-screen audio player that binds to AudioPlayService and mirrors its playback through a
 * shared PlaybackViewModel. When the service connects, the view model is registered with it as
 * both a UI listener and a play-data listener. LiveData observers in initViewModel then redraw the
 * play button, seek bar, timers, speed icon, loading spinner and play-order icon. Click handlers
 * pass commands to the service or the view model. The service reference is null until binding
 * finishes, so every service call uses a safe call and does nothing before then.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.isSafeboxPath
import com.torsavio.united.core.util.time.formatSecondsShort
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.GlobalSettingsHolder
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.player.helper.AudioCircleViewManager
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper
import com.cyviren.compass.ui.preview.audio.service.AudioPlayService
import com.cyviren.compass.ui.preview.playback.viewmodel.PlaybackViewModel
import com.cyviren.compass.util.SnackbarHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager

class AudioPlayActivity : BaseActivity(),
    ServiceConnection,
    SeekBar.OnSeekBarChangeListener {

    companion object {
        /**
         * onServiceConnected and onNewIntent both read this extra with a default of true, so the
         * next playlist item is started unless the caller explicitly passes false.
         */
        const val EXTRA_NEED_LOAD_NEXT = "needLoadNext"

        fun start(ctx: Context, needLoadNext: Boolean) {
            val intent = Intent(ctx, AudioPlayActivity::class.java)
            intent.putExtra(EXTRA_NEED_LOAD_NEXT, needLoadNext)
            // FLAG_ACTIVITY_NEW_TASK is required when start is called with a non-Activity context,
            // such as an application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    /**
     * The view model is created lazily on first access through the application's factory; check
     * throws IllegalStateException if the application is not a BaseApplication.
     */
    private val mAudioViewModel by lazy {
        val application = application
        check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))
            .get(PlaybackViewModel::class.java)
    }

    /**
     * Set only in onServiceConnected; every use goes through a safe call, so any command issued
     * before binding is a no-op.
     */
    private var audioPlayService: AudioPlayService? = null
    /**
     * The loading spinner turns once per 500 ms; an INFINITE repeatCount repeats it forever until
     * cancelled.
     */
    private val rotationAnim by lazy {
        ObjectAnimator.ofFloat(findViewById<View>(R.id.v_anim_loading), "rotation", 0f, 360.0f)
            .apply {
                setDuration(500)
                repeatCount = ValueAnimator.INFINITE
            }
    }

    /**
     * The record image turns once every 18 seconds (18 * 1000 ms) and repeats. changePlayImg
     * pauses and resumes this animator, so the spin continues from its current angle instead of
     * restarting at 0.
     */
    private val filmAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.play_film), "rotation", 0f, 360.0f)
            .apply {
                setDuration(18 * 1000)
                repeatCount = ValueAnimator.INFINITE
            }
    }


    /**
     * Wires every control, then calls initViewModel and refreshVIPState once all listeners are in
     * place.
     */
    override fun initView() {
        StatusBarUtils.setStatusBarTransparent(this)
        findViewById<AppCompatSeekBar>(R.id.sb_progress).setOnSeekBarChangeListener(this)
        // Both 15-second buttons are wrapped in ProxyClickListener, so they act only while the
        // view model reports that audio is playing.
        findViewById<ImageView>(R.id.iv_back_15).setOnClickListener(ProxyClickListener {
            seek15Second(-15)
        })
        findViewById<ImageView>(R.id.iv_preload_15).setOnClickListener(ProxyClickListener {
            seek15Second(15)
        })
        findViewById<ImageView>(R.id.tv_speed).setOnClickListener {
            StatisticsReporter.reportEvent("audio_change_speed_click")
            switchSpeedView()
        }
        // Choosing a speed first closes the panel. The speed is applied, and the snackbar shown,
        // only when the service is bound.
        findViewById<AudioSpeedControlView>(R.id.view_speed_control).onSelectedListener = { speed: Float ->
            run {
                switchSpeedView()
                audioPlayService?.let {
                    mAudioViewModel.setSpeed(speed, it)
                    SnackbarHelper.showSnackbar(
                        findViewById(R.id.play_film),
                        getString(R.string.audio_speed_changed, speed.toString())
                    )
                }
            }
        }

        findViewById<ImageView>(R.id.iv_play_switch).setOnClickListener {
            // Taps are ignored while loading is true. Otherwise, Playing pauses and saves history,
            // Finish replays the current item, and any other state (including a null value)
            // attaches the player.
            if (mAudioViewModel.loading.value == true) {
                return@setOnClickListener
            }
            when (mAudioViewModel.state.value) {
                AudioState.Playing -> audioPlayService?.saveHistoryAndPause()
                AudioState.Finish -> audioPlayService?.replayCurrent()
                else -> audioPlayService?.attachPlayer()
            }
        }
        findViewById<ImageView>(R.id.v_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // Sharing runs only once a source is set, but the statistics event is reported either
            // way.
            if (mAudioViewModel.isSourceSet()) {
                mAudioViewModel.share(this)
            }
            StatisticsReporter.reportEvent("audio_page_click_share")
        }

        findViewById<ImageView>(R.id.iv_download).setOnClickListener {

            // When the file is local this button uploads instead of downloading; the local
            // observer rotates its icon 180 degrees to match.
            if (mAudioViewModel.local.value == true) {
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

        findViewById<ImageView>(R.id.iv_change_mode).setOnClickListener {
            // The flag is set before the order changes, so the playOrder observer shows one
            // snackbar for this tap and then clears it. Order changes from anywhere else only
            // update the icon.
            needToast = true
            StatisticsReporter.reportEvent("audio_change_play_mode")
            mAudioViewModel.switchPlayOrder()
        }

        findViewById<ImageView>(R.id.iv_last_one).setOnClickListener {
            StatisticsReporter.reportEvent("audio_next_or_preload_click")
            audioPlayService?.playNext()
        }
        findViewById<ImageView>(R.id.iv_next_one).setOnClickListener {
            StatisticsReporter.reportEvent("audio_next_or_preload_click")
            audioPlayService?.playPrevious()
        }
        findViewById<ImageView>(R.id.iv_play_list).setOnClickListener {
            StatisticsReporter.reportEvent("audio_source_list_click")
            AudioSourceListFragment().show(supportFragmentManager, "")
        }

        findViewById<TextView>(R.id.audio_file_name).setOnClickListener {
            // Opens the folder that holds the current file. Nothing happens when no file is loaded
            // or when the path is a safebox path.
            val cloudFile = mAudioViewModel.file.value ?: return@setOnClickListener
            if (isSafeboxPath(cloudFile.path)) {
                return@setOnClickListener
            }
            StatisticsReporter.reportEvent("audio_cloud_file_click")
            OpenFileHelper().openParentDir(this, cloudFile)
        }
    }

    /**
     * The click event is reported before the source check. A file with no dlink is downloaded
     * through CloudFileViewModel with an empty completion callback; a file that has a dlink goes
     * through downloadOriginal on the playback view model.
     */
    private fun clickDownload() {
        StatisticsReporter.reportEvent("audio_page_click_download")
        if (!mAudioViewModel.isSourceSet()) {
            return
        }
        val cloudFile = mAudioViewModel.file.value
        if (cloudFile != null) {
            if (cloudFile.dlink.isNullOrEmpty()) {
                val application = application
                check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
                ViewModelProvider(this, AppViewModelFactory.getInstance(application))
                    .get(CloudFileViewModel::class.java)
                    .download(this, arrayListOf(cloudFile)) { }
            } else {
                mAudioViewModel.downloadOriginal(this)
            }
        }
    }

    /**
     * Opens SelectFolderActivity with "/" preselected. Request code 18729 must match the check in
     * onActivityResult, which reads the chosen folder back from the same "SELECT_PATH" key.
     */
    private fun clickUpload() {
        val bundle = Bundle(2)
        bundle.putInt("STYLE_TYPE", 103)
        bundle.putParcelable("SELECT_PATH", CloudFile("/"))
        val intent = Intent(this, SelectFolderActivity::class.java).putExtras(bundle)
        startActivityForResult(intent, 18729)
    }

    /**
     * Observers are bound to lifecycleOwner, so each one redraws its part of the screen whenever
     * the service pushes new data into the view model.
     */
    private fun initViewModel() {
        mAudioViewModel.file.observe(lifecycleOwner) { file ->
            findViewById<TextView>(R.id.audio_file_name).text = file.filename
            val dlink = file.dlink
            // Share is visible only when dlink is null or empty. The local observer also sets this
            // view, so whichever observer fires last decides the visibility.
            val shareVisible = dlink.isNullOrEmpty()
            ViewUtils.setVisible(findViewById(R.id.iv_share), shareVisible)

            // The red dot can appear only alongside a visible share button, and only when the
            // global setting allows it.
            val shareEarnRedVisible = shareVisible && GlobalSettingsHolder.ShareEarnRedDot.shouldShow()
            ViewUtils.setVisible(findViewById(R.id.share_earn_red), shareEarnRedVisible)

            val downloadBtn = findViewById<ImageView>(R.id.iv_download)
            ViewUtils.show(downloadBtn)
        }
        // A single state value drives the pointer icon, the play button image and the record
        // animation.
        mAudioViewModel.state.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.iv_pointer)
                .setImageResource(mAudioViewModel.getPlayIcon(it == AudioState.Playing))
            changePlayImg(it == AudioState.Playing)
            if (it == AudioState.Playing) {
                MessageDispatcher.ActionTracker.track(5030)
            }
        }
        // The seek bar max and the position share one unit, so progress can be sent to seekTo
        // directly. For example, a duration of 245 gives max 245 and the total-time label
        // formatSecondsShort(245).
        mAudioViewModel.duration.observe(lifecycleOwner) { duration ->
            val progressView = findViewById<AppCompatSeekBar>(R.id.sb_progress)
            progressView.max = duration
            findViewById<TextView>(R.id.tv_total_time).text = formatSecondsShort(duration)
        }
        // currentObserver is a property initializer, so it is already assigned by the time this
        // registration runs.
        mAudioViewModel.position.observe(lifecycleOwner, currentObserver)

        mAudioViewModel.speed.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.tv_speed).setImageResource(findViewById<AudioSpeedControlView>(R.id.view_speed_control).getSpeedImage(it))
        }

        // The spinner's visibility and rotation follow loading. cancel leaves the spinner at
        // whatever angle it had reached.
        mAudioViewModel.loading.observe(lifecycleOwner) {
            val loadingView = findViewById<View>(R.id.v_anim_loading)
            ViewUtils.setVisible(loadingView, it)
            if (it) {
                rotationAnim.start()
            } else {
                rotationAnim.cancel()
            }

        }

        mAudioViewModel.playOrder.observe(lifecycleOwner) {
            // The pair holds the button drawable in first and the snackbar string resource in
            // second.
            val iconData = mAudioViewModel.getPlayOrderIcon()
            if (needToast) {
                needToast = false
                SnackbarHelper.showSnackbar(
                    findViewById(R.id.play_film),
                    getString(iconData.second)
                )
            }
            findViewById<ImageView>(R.id.iv_change_mode).setImageResource(iconData.first)

        }


        // For a local file, the download icon is turned upside down to act as upload, and share
        // and its red dot are hidden.
        mAudioViewModel.local.observe(lifecycleOwner) {
            findViewById<ImageView>(R.id.iv_download).rotation = if (it) 180f else 0f
            ViewUtils.setVisible(findViewById(R.id.iv_share), !it)
            val shareEarnRedVisible = !it && GlobalSettingsHolder.ShareEarnRedDot.shouldShow()
            ViewUtils.setVisible(findViewById(R.id.share_earn_red), shareEarnRedVisible)
        }
    }

    /**
     * VIP status is read once, during initView; nothing in this class re-evaluates it later. A
     * null state before the service sends data counts as not playing for the pointer icon.
     */
    private fun refreshVIPState() {
        val isVip = VipInfoManager.isVip()
        findViewById<ConstraintLayout>(R.id.container_parent).setBackgroundResource(
            if (isVip) R.drawable.audio_play_vip_bg
            else R.drawable.audio_play_bg
        )
        findViewById<ImageView>(R.id.play_film).setImageResource(R.drawable.audio_player_film_icon)
        findViewById<ImageView>(R.id.iv_pointer).setImageResource(
            mAudioViewModel.getPlayIcon(mAudioViewModel.state.value == AudioState.Playing)
        )
    }

    private var needToast = false

    override fun getLayoutId() = R.layout.activity_audio_play

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Each lifecycle override wraps its work in runCatching and hands any Throwable to
     * GaeaExceptionCatcher.handler. If super.onCreate throws, the binding and the statistics event
     * are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.color_3a3c4a))

            // BIND_AUTO_CREATE creates the service if it is not running. This activity is the
            // connection, and unbindService releases it in onDestroy.
            bindService(Intent(this, AudioPlayService::class.java), this, BIND_AUTO_CREATE)
            StatisticsReporter.reportDisplayEvent("audio_player_show")
            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)

        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * Acts only when already bound; it reads the flag from the new intent, defaulting to true.
     * This method never calls setIntent, so onServiceConnected still reads the intent the activity
     * was created with.
     */
    override fun onNewIntent(intent: Intent?) {
        runCatching {
            super.onNewIntent(intent)
            audioPlayService?.let {
                if (intent?.getBooleanExtra(EXTRA_NEED_LOAD_NEXT, true) == true) {
                    AudioPlayListHelper.instance.playNext()
                }
            }
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * The view model is removed from the service's listener lists before unbinding, so the service
     * no longer calls into it. The animators are ended before the connection is released.
     */
    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            audioPlayService?.apply {
                removePlayDataListener(mAudioViewModel)
                removeUIListener(mAudioViewModel)
            }
            filmAnimator.end()
            rotationAnim.end()
            unbindService(this)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()

        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onResume() {
        runCatching {
            super.onResume()
            AudioCircleViewManager.instance.bindService2()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    /**
     * Playing shows the playing icon and runs the record; any other state shows the pause icon and
     * freezes the record at its current angle.
     */
    private fun changePlayImg(isPlaying: Boolean) {
        val image = if (isPlaying) {
            R.drawable.audio_playing_icon
        } else {
            R.drawable.audio_pause_icon
        }
        if (isPlaying) {
            resumeOrStart()
        } else {
            filmAnimator.pause()
        }
        findViewById<ImageView>(R.id.iv_play_switch).setImageResource(image)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A null binder gives a null service, in which case nothing is registered.
        audioPlayService = (service as AudioPlayService.AudioBinder?)?.getService()
        val loadNext = intent?.getBooleanExtra(EXTRA_NEED_LOAD_NEXT, true) == true
        audioPlayService?.apply {
            // Both registrations receive the inverse of loadNext: true when continuing the current
            // item, false when this screen is about to start the next one.
            addUIListener(mAudioViewModel, !loadNext)
            addPlayDataListener(mAudioViewModel, !loadNext)
        }
        if (loadNext) {
            AudioPlayListHelper.instance.playNext()
        }
    }


    override fun onServiceDisconnected(name: ComponentName?) {}

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Seeking happens only when the thumb is released, so the service gets one seekTo per drag,
     * carrying the final progress.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar ?: return
        audioPlayService?.seekTo(seekBar.progress.toLong())
    }

    // 按 time 秒后退或前进
    private fun seek15Second(time: Int) {
        StatisticsReporter.reportEvent("audio_page_click_15_remove")
        val progress = findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
        findViewById<AppCompatSeekBar>(R.id.sb_progress).progress = progress + time
        // Progress is read back after it is set because SeekBar clamps it to 0..max. For example,
        // progress 5 with time -15 sets -10, which is stored as 0, so seekTo(0) is sent.
        audioPlayService?.seekTo(findViewById<AppCompatSeekBar>(R.id.sb_progress).progress.toLong())
    }

    /**
     * Each position update rewrites both the played-time label and the seek bar progress, in the
     * same units used by the duration observer.
     */
    private val currentObserver = androidx.lifecycle.Observer<Int> {
        findViewById<TextView>(R.id.tv_played_time).text = formatSecondsShort(it)
        findViewById<AppCompatSeekBar>(R.id.sb_progress).progress = it
    }

    /**
     * The animator is resumed when paused so the record keeps its angle. It is started otherwise,
     * such as on first play.
     */
    private fun resumeOrStart() {
        if (filmAnimator.isPaused) {
            filmAnimator.resume()
        } else {
            filmAnimator.start()
        }
    }

    /**
     * The speed panel toggles on its isShown value. While the backdrop is visible the bottom
     * controls are INVISIBLE, keeping their layout space, and a tap on the backdrop calls this
     * method again to restore them.
     */
    private fun switchSpeedView() {
        ViewUtils.setVisible(
            findViewById<AudioSpeedControlView>(R.id.view_speed_control),
            !findViewById<AudioSpeedControlView>(R.id.view_speed_control).isShown
        )

        if (ViewUtils.isVisible(findViewById<ConstraintLayout>(R.id.layout_bottom_control))) {
            ViewUtils.show(findViewById<View>(R.id.view_speed_control_bg))
            findViewById<ConstraintLayout>(R.id.layout_bottom_control).visibility = View.INVISIBLE
        } else {
            ViewUtils.hide(findViewById<View>(R.id.view_speed_control_bg))
            findViewById<ConstraintLayout>(R.id.layout_bottom_control).visibility = View.VISIBLE
        }
    }


    /**
     * The exit animation mirrors the bottom-enter transition applied in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }


    /**
     * An inner class, so it can read mAudioViewModel. Clicks reach the wrapped listener only while
     * isPlaying is true; any other click is dropped.
     */
    inner class ProxyClickListener(private val listener: View.OnClickListener) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (mAudioViewModel.isPlaying()) {
                listener.onClick(v)
            }
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            data ?: return
            // Only a successful result from the folder picker continues. Every URI in the current
            // play list is then uploaded to the chosen folder's filePath, and a missing or empty
            // list ends the method here.
            if (requestCode != 18729 || resultCode != RESULT_OK) return
            val uris = AudioPlayListHelper.instance.getPlayList()?.uris
            if (uris.isNullOrEmpty()) return
            val cloudFile = data.getParcelableExtra<CloudFile>("SELECT_PATH") ?: return
            val application = application
            check(application is BaseApplication) { "curApplication($application) is not BaseApplication" }
            val viewModel = ViewModelProvider(this, AppViewModelFactory.getInstance(application))
                .get(CloudFileViewModel::class.java)
            viewModel.upload(this, uris, cloudFile.filePath)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }
}
