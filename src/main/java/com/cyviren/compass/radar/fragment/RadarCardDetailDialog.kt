/*
 * Shows a detail dialog for one radar card and lets the user report it, view it, save it to a
 * chosen folder or play it. The layout comes from the card's isMedia flag, and the builder's hooks
 * animate the view in and out. Saving takes two steps: a save button opens a folder picker with
 * request code 18729, and the host must pass the result to onActivityResult. That method stores
 * the folder and starts a batch save task, whose receiver calls onFileSaved. onFileSaved and
 * refreshOnResume write the card back into the activity-scoped RadarViewModel. customView and
 * dialogFragment are only set once the builder inflates the view, so most methods need the dialog
 * to have been shown first.
 */
package com.cyviren.compass.radar.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.component.playVideo
import com.jaldevel.drive.component.startSelectFolderForResult
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.BlurTransformation
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.module.sharelink.ChainInfoActivity
import com.cyviren.compass.radar.domain.RadarCardResponse
import com.cyviren.compass.radar.viewmodel.RadarViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher
import com.cyviren.compass.ui.preview.video.helper.VideoPlayList
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.FeedbackMailer
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlin.math.roundToInt

/**
 * position is the card's index, used both for RadarViewModel.updateCard and to index the cached
 * search results in refreshOnResume. cardInfo is changed in place on save and replaced wholesale
 * in refreshOnResume. onDismiss is called when the exit animation starts, not after the fragment
 * is gone.
 */
class RadarCardDetailDialog(
    val activity: FragmentActivity,
    private val position: Int,
    private var cardInfo: RadarCardResponse,
    private val onDismiss: () -> Unit
) {
    /**
     * Set inside the builder's view callback; reading it before the dialog has inflated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customView: View
    /**
     * Set in the same callback as customView; animateOut and isDialogDetached both depend on it.
     */
    private lateinit var dialogFragment: DialogFragment
    /**
     * Holds the most recent report dialog; each call to showReportDialog replaces it.
     */
    private var reportDialogBuilder: DialogFragmentBuilder? = null
    /**
     * Set when a playlist is opened and cleared by the first refreshOnResume call, so the cache is
     * only re-read once per playlist launch.
     */
    private var needsRefresh = false
    /**
     * Assigned in init to either the media or the file builder, and shown later by show().
     */
    private var builder: DialogFragmentBuilder

    // 当前保存目录
    private var saveDirectory: CloudFile = CloudFile("/")

    /**
     * The builder is chosen first because the hooks below are set on whichever builder was
     * created.
     */
    init {
        builder = if (cardInfo.isMedia) {
            createMediaDialog()
        } else {
            createFileDialog()
        }

        builder.apply {
            canceledOnTouchOutside = false
            // Routes the builder's dismiss hook into animateOut; that animation's end listener
            // then dismisses dialogFragment.
            onDismiss = {
                animateOut(customView)
            }
            // A front card appears with no entry animation; any other card flips in through
            // animateIn.
            onShow = {
                if (!cardInfo.isFront) {
                    animateIn(customView)
                }
            }
        }
    }
    /**
     * Saves the shared file into saveDirectory through a batch task. On success the receiver reads
     * the success list from the result bundle; on failure it opens the retry dialog.
     */
    private fun saveResource() {
        val resultView = RadarResultView(activity)
        val saveReceiver = RadarSaveResultReceiver(
            activity = activity,
            resultView = resultView,
            onLoadSuccess = { bundle ->
                val successFiles =
                    bundle?.getParcelableArrayList<CloudFile>("com.jaldevel.drive.RESULT_SUCCESS")
                if (!successFiles.isNullOrEmpty()) {
                    // Only one path is sent, so the first success entry is taken and any others
                    // are ignored.
                    val saved = successFiles[0]

                    // saveDirectory is read when the callback runs, not when the task starts, so a
                    // folder picked in between would be the one passed here.
                    onFileSaved(saveDirectory, saved)
                }
            },
            onLoadFailed = {
                showFailedDialog()
            },
        )
        val originFileList = listOf(cardInfo.shareInfo.path)
        // Positional, in the Java method's order: share uk, share id, no mini-trans source, the
        // fs ids, operation type 1, no title map, then the conflict strategy.
        CloudFileTaskLauncher.startBatchTaskWithMap(
            activity,
            saveReceiver,
            originFileList,
            saveDirectory.filePath,
            cardInfo.shareInfo.uk.toString(),
            cardInfo.shareInfo.shareId.toString(),
            null,
            listOf(cardInfo.shareInfo.fsId.toString()),
            1,
            null,
            CloudFileIntentHandler.CONFLICT_NEW_COPY
        )
    }

    /**
     * Opens a two-button dialog that cannot be cancelled by touching outside it. Confirm starts
     * saveResource again with the same saveDirectory and closes this dialog; the close icon is
     * made visible and only dismisses.
     */
    private fun showFailedDialog() {
        val confirmDialog = DialogFragmentBuilder(
            R.layout.dialog_two_button,
            DialogFragmentBuilder.Theme.CENTER,
            { view, dialog ->
                view.findViewById<TextView>(R.id.tv_title).text =
                    activity.getString(R.string.radar_save_faild)
                view.findViewById<TextView>(R.id.btn_confirm).apply {
                    text = activity.getString(R.string.radar_try_again)
                    setOnClickListener {
                        saveResource()
                        dialog.dismissAllowingStateLoss()
                    }
                }
                view.findViewById<ImageView>(R.id.iv_close).apply {
                    ViewUtils.show(this)
                    setOnClickListener {
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
        )
        confirmDialog.canceledOnTouchOutside = false
        confirmDialog.show2(activity)
    }


    /**
     * Builds a report dialog each time it is called. The content option sends a feedback mail
     * carrying the share id and link; every option closes the dialog.
     */
    private fun showReportDialog() {
        reportDialogBuilder =
            DialogFragmentBuilder(R.layout.radar_report_dialog_layout, DialogFragmentBuilder.Theme.CENTER, { view, dialog ->
                val ivClose: View = view.findViewById(R.id.ivClose)
                val reportFile: View = view.findViewById(R.id.report_content_tv)
                val reportUser: View = view.findViewById(R.id.report_user_tv)

                reportFile.setOnClickListener {
                    FeedbackMailer().sendFeedbackEmail(activity, cardInfo.shareInfo.shareId.toString(), cardInfo.shareInfo.link)
                    dialog.dismissAllowingStateLoss()
                }
                reportUser.setOnClickListener {
                    dialog.dismissAllowingStateLoss()
                }
                ivClose.setOnClickListener {
                    dialog.dismissAllowingStateLoss()
                }
            })
        reportDialogBuilder?.canceledOnTouchOutside = true
        reportDialogBuilder?.show2(activity)
    }
    /**
     * Opens the share's chain-info screen under request 11002. Any files saved there come back
     * through onActivityResult, which treats them like a save made from this dialog. The click is
     * then reported with the link and the adult flag.
     */
    private fun checkFile() {
        activity.startActivityForResult(
            ChainInfoActivity.getIntent(
                activity,
                cardInfo.shareInfo.shareId.toString(),
                cardInfo.shareInfo.uk.toString(),
                null,
                false,
                "chain_from_radar",
                null,
                cardInfo.shareInfo.link
            ),
            11002
        )
        StatisticsReporter.report("radar_card_detail_dialog_check_file_click",
            cardInfo.shareInfo.link, cardInfo.resourceInfo.adult.toString())
    }

    /**
     * Switches the save button to its already-saved look: a dimmed background and text, the
     * already-saved label, and a check drawable tinted the same dimmed colour. It then shows the
     * target folder path, and tapping that path opens the parent directory of saved.
     */
    private fun bindSaveState(path: CloudFile, saved: CloudFile) {
        val bg = customView.findViewById<View>(R.id.bg_btn_save)
        val btn = customView.findViewById<TextView>(R.id.btn_save).apply {
            bg.background = activity.getDrawable(R.drawable.shape_rect_665564ff_22)

            setTextColor(activity.resources.getColor(R.color.color_66FFFFFF))
            text = activity.getString(R.string.radar_already_save)

            val drawable = activity.resources.getDrawable(R.drawable.white_selected)
            drawable.setTintList(ColorStateList.valueOf(activity.resources.getColor(R.color.color_66FFFFFF)))

            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            // Converts 8dp to pixels; for example, density 2.75 gives 22.0 and so 22px.
            compoundDrawablePadding = (8f * activity.resources.displayMetrics.density).roundToInt()
        }
        // 已保存，点击不再处理
        bg.setOnClickListener {  }
        // Replacing the listener on bg matters because bg's old listener opened the folder picker
        // again.
        customView.findViewById<TextView>(R.id.tv_save_path).apply {
            // The path shown is the folder passed in, not the saved file's own path.
            text = activity.getString(R.string.save_failed_path,path.filePath)
            ViewUtils.show(this)
            setOnClickListener {
                val openFileHelper = OpenFileHelper()
                openFileHelper.openParentDir(activity, saved)
            }
        }
    }

    /**
     * Updates the UI, marks cardInfo as saved with its new file, then writes the card back into
     * RadarViewModel at position and reloads cached results so the list matches. The ViewModel is
     * scoped to the activity, so the list screen sees the same instance. Throws if the application
     * is not a BaseApplication.
     */
    private fun onFileSaved(path: CloudFile, saved: CloudFile) {
        bindSaveState(path, saved)
        cardInfo.isSaved = true
        cardInfo.cloudFile = saved

        val app = activity.application
        if (app is BaseApplication) {
            val viewModel = ViewModelProvider(
                activity,
                AppViewModelFactory.getInstance(app)
            )[RadarViewModel::class.java]
            viewModel.updateCard(position, cardInfo)
            viewModel.loadCachedResults()
        } else {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
    }

    /**
     * Plays scale 1 to 0, fade 1 to 0 and a Y rotation of 0 to -90 degrees together over 500 ms.
     */
    private fun animateOut(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f)
        val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
        val rotationY = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, -90f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleX, scaleY, alpha, rotationY)
        animatorSet.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {
                // Fires the caller's callback at the start, so the caller hears of the dismissal
                // while the card is still on screen.
                onDismiss()
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                // The fragment is only removed once the animation finishes; dismissing it earlier
                // would cut the animation off.
                dialogFragment.dismissAllowingStateLoss()
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }
        })
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Plays the exact reverse of animateOut over the same 500 ms.
     */
    private fun animateIn(view: View) {
        // Presets the rotation to the animator's start value before the animation runs.
        view.rotationY = -90f
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f)
        val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        val rotationY = ObjectAnimator.ofFloat(view, View.ROTATION_Y, -90f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleX, scaleY, alpha, rotationY)
        animatorSet.duration = 500
        animatorSet.start()
    }



    /**
     * Plays file inside a video query: the category URI is built from Account.secretKey, and the
     * selection matches video suffixes on server_path. The position argument is 0, and the file's
     * path is passed as well.
     */
    private fun openVideoFile(file: CloudFile) {
        playVideo(
            0,
            CloudFileContract.getCategoryFilesUri(
                1, Account.secretKey
            ),
            CloudFileContract.Query.PROJECTION,
            FileType.getFileSelection(
                "server_path",
                FileType.VIDEO_SUFFIX
            ),
            null,
            null,
            file,
            file.path
        )
    }

    /**
     * Reads the cached search results stored as JSON under "radar_search_result". Malformed JSON
     * gives null instead of an exception; other exceptions are not caught.
     */
    private fun loadSearchResults(): List<RadarCardResponse>? {
        val json = ConfigManager3.getInstance().getString("radar_search_result")
        return try {
            Gson().fromJson(json, object : TypeToken<List<RadarCardResponse>>() {}.type)
        } catch (e: com.google.gson.JsonSyntaxException) {
            null
        }
    }

    /**
     * Builds the plain-file layout. The view callback stores the inflated view and the fragment
     * into the lateinit fields before anything else uses them. The icon depends on the file name
     * and on whether resourceInfo.isDir equals 1.
     */
    private fun createFileDialog(): DialogFragmentBuilder {
        return DialogFragmentBuilder(
            R.layout.dialog_radar_card_file_detail,
            DialogFragmentBuilder.Theme.CENTER,
            { view, dialog ->
                customView = view
                dialogFragment = dialog
                view.apply {
                    // 文件图标
                    findViewById<ImageView>(R.id.iv_file_icon).apply {
                        setImageResource(
                            FileType.getTsBgType(
                                cardInfo.shareInfo.fileName,
                                cardInfo.resourceInfo.isDir == 1
                            )
                        )
                    }
                    // 文件名称
                    findViewById<TextView>(R.id.tv_file_name).text = cardInfo.shareInfo.fileName
                    // 分享者
                    findViewById<TextView>(R.id.tv_user).text =
                        activity.getString(R.string.radar_share_user, cardInfo.shareUser.userName)
                    // 举报
                    findViewById<TextView>(R.id.tv_report).apply {
                        setOnClickListener {
                            showReportDialog()
                        }
                    }
                    // 保存
                    findViewById<View>(R.id.bg_btn_save).apply {
                        setOnClickListener {
                            // Opens the folder picker at the root; the choice comes back through
                            // onActivityResult under 18729, which then calls saveResource.
                            startSelectFolderForResult(
                                activity,
                                CloudFile("/"),
                                18729,
                                ""
                            )
                            StatisticsReporter.report("radar_card_detail_dialog_save_click",
                                cardInfo.shareInfo.link, cardInfo.resourceInfo.adult.toString())
                        }
                    }
                    // 查看
                    findViewById<View>(R.id.bg_btn_check).apply {
                        setOnClickListener {
                            checkFile()
                        }
                    }
                    // 关闭按钮
                    findViewById<ImageView>(R.id.iv_close)
                        .setOnClickListener {
                            dialog.dismissAllowingStateLoss()
                        }
                }
            }
        )
    }

    /**
     * Builds a playlist from the cached results, keeping only entries that are front, unsaved and
     * of type 2, and converting each one to a RecommendVideoItem. The start index is found by
     * matching resource id, so it is -1 if the current card was filtered out. Nothing opens when
     * the cache cannot be parsed.
     */
    private fun openVideoPlaylist() {
        val list = loadSearchResults()?.filter { item ->
            item.isFront && !item.isSaved && item.resourceInfo.type == 2
        }
            ?.map { item ->
                RecommendVideoItem(
                    shareUser = item.shareUser,
                    shareInfo = item.shareInfo,
                    resourceInfo = item.resourceInfo
                )
            }?.toArrayList()

        list?.let {
            val index = it.indexOfFirst { item -> item.resourceInfo.id == cardInfo.resourceInfo.id }
            VideoSourceLauncher().openPlaylist(activity, VideoPlayList(it, index))
            // Makes the next refreshOnResume check whether the card was saved from inside the
            // player.
            needsRefresh= true
        }
    }
    /**
     * If the card is marked saved and has a file, its existence is checked first. A present file
     * plays directly. A missing file clears the saved state, syncs the ViewModel and falls back to
     * the playlist. Unsaved cards go straight to the playlist. The click stat is reported at once,
     * before the async existence check has answered.
     */
    private fun watchVideo() {
        val cloudFile = cardInfo.cloudFile
        if (cardInfo.isSaved && cloudFile != null) {
            val existsReceiver = FileExistResultReceiver(this) { isExist ->
                if (isExist) {
                    openVideoFile(cloudFile)
                } else {
                    cardInfo.isSaved = false
                    cardInfo.cloudFile = null
                    val app = activity.application
                    if (app is BaseApplication) {
                        val viewModel = ViewModelProvider(
                            activity,
                            AppViewModelFactory.getInstance(app)
                        )[RadarViewModel::class.java]
                        viewModel.updateCard(position, cardInfo)
                        viewModel.loadCachedResults()
                        openVideoPlaylist()
                    } else {
                        throw IllegalStateException("curApplication($app) is not BaseApplication")
                    }
                }
            }
            CloudFileTaskLauncher.startFilePathExists(activity, cloudFile.path, existsReceiver)

        } else {
            openVideoPlaylist()
        }
        StatisticsReporter.report("radar_card_detail_dialog_watch_video_click",
            cardInfo.shareInfo.link, cardInfo.resourceInfo.adult.toString())
    }

    /**
     * Builds the media layout. The background image first gets a placeholder (type 1 uses the
     * image placeholder, any other type the video one). A cover blurred with radius 20 is then
     * loaded over it, and the sharp cover goes into iv_img only for non-adult cards. Errors thrown
     * while starting these loads are caught by runCatching and ignored.
     */
    private fun createMediaDialog(): DialogFragmentBuilder {
        return DialogFragmentBuilder(
            R.layout.dialog_radar_card_media_detail,
            DialogFragmentBuilder.Theme.CENTER,
            { view, dialog ->
                customView = view
                dialogFragment = dialog
                view.apply {
                    findViewById<RoundedImageView?>(R.id.iv_img).let {
                        val imageView = findViewById<RoundedImageView>(R.id.iv_img_bg)
                        if (cardInfo.resourceInfo.type == 1) {
                            imageView.setImageResource(R.drawable.radar_detail_image_placeholder)
                        } else {
                            imageView.setImageResource(R.drawable.radar_detail_video_placeholder)
                        }
                        val requestOptions = RequestOptions().transform(BlurTransformation(20))
                        val result = runCatching {
                            val request = Glide.with(activity)
                                .load(cardInfo.shareInfo.getResourceCover(1))
                            request.apply(requestOptions)
                            request.into(imageView)
                            if (!cardInfo.isAdult) {
                                ImageViewLoader.loadInto(it, cardInfo.shareInfo.getResourceCover() ?: "")
                            }

                        }.onFailure {
                        }
                    }
                    findViewById<View>(R.id.tv_series).let {
                        ViewUtils.setVisible(it, cardInfo.isSeries)
                    }
                    findViewById<TextView>(R.id.tv_file_name).text = cardInfo.shareInfo.fileName
                    findViewById<TextView>(R.id.tv_user).text =
                        activity.getString(R.string.radar_share_user, cardInfo.shareUser.userName)

                    // 举报
                    findViewById<TextView>(R.id.tv_report)
                        .setOnClickListener {
                            showReportDialog()
                        }

                    // 保存文件夹
                    findViewById<View>(R.id.bg_btn_save)
                        .setOnClickListener {
                            startSelectFolderForResult(
                                activity,
                                CloudFile("/"),
                                18729,
                                ""
                            )
                            StatisticsReporter.report("radar_card_detail_dialog_save_click",
                                cardInfo.shareInfo.link, cardInfo.resourceInfo.adult.toString())
                        }

                    // 查看按钮
                    if (cardInfo.resourceInfo.type != 2) {
                        findViewById<TextView>(R.id.btn_check).apply {
                            this.text = activity.getString(R.string.bt_check_file)
                            this.setCompoundDrawables(null, null, null, null)
                        }
                    }

                    findViewById<View>(R.id.bg_btn_check)
                        .setOnClickListener {
                            // Type 2 cards play through watchVideo; every other type opens the
                            // chain-info screen.
                            if (cardInfo.resourceInfo.type == 2) {
                                watchVideo()
                            } else {
                                checkFile()
                            }
                        }

                    findViewById<ImageView>(R.id.iv_close)
                        .setOnClickListener {
                            dialog.dismissAllowingStateLoss()
                        }
                }
            }
        )
    }

    /**
     * Reports the show event with the link and adult flag, then shows the builder on the activity
     * passed in, which may differ from the constructor's activity.
     */
    fun show(activity: FragmentActivity): DialogFragment {
        StatisticsReporter.reportShow("radar_card_detail_dialog_show",
            cardInfo.shareInfo.link, cardInfo.resourceInfo.adult.toString())
       return builder.show2(activity)
    }

    /**
     * The host activity must forward its results here, because both request codes are started on
     * that activity. Results other than RESULT_OK are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK){
            return
        }
        when(requestCode){
            // Chain-info result: the first saved file is used, and its parent becomes the
            // displayed folder. For example, a saved file at /a/b.mp4 shows /a, and a file with no
            // parent shows the root.
            11002 -> {
                if (data == null) return

                val saved = data.getParcelableArrayListExtra<CloudFile>(
                    "extra_chain_info_saved_files"
                )
                if (saved.isNullOrEmpty()) return // 没有保存任何文件
                val savedFile = saved[0]
                val folder = savedFile.parent ?: CloudFile("/") // 兼容 parent 为空的情况

                onFileSaved(folder, savedFile)
            }
            // Folder-picker result: a missing SELECT_PATH extra does nothing. Otherwise the folder
            // is kept for saveResource and for later retries.
            18729 -> {
                if (data == null) return

                val folder = data.getParcelableExtra<CloudFile>("SELECT_PATH")
                folder?.let {
                    saveDirectory = folder
                    saveResource()
                }
            }
        }
    }

    /**
     * Runs at most once after each playlist launch. It re-reads the cache and acts only if the
     * entry at position still has the same share id. The card is taken over only when its saved
     * flag changed and it has a file. That entry then replaces cardInfo, the saved state is bound
     * using the file's parent (or the root), and the ViewModel reloads cached results.
     */
    fun refreshOnResume() {
        if (!needsRefresh) return
        needsRefresh = false
        val latest = loadSearchResults() ?: return
        val updatedCard = latest[position]
        if (updatedCard.shareInfo.shareId != cardInfo.shareInfo.shareId) return
        val cloudFile = updatedCard.cloudFile
        if (updatedCard.isSaved != cardInfo.isSaved && cloudFile != null) {
            cardInfo = updatedCard

            bindSaveState(cloudFile.parent ?: CloudFile("/"), cloudFile)

            val app = activity.application as? BaseApplication
                ?: throw IllegalStateException("curApplication(${activity.application}) is not BaseApplication")
            ViewModelProvider(activity, AppViewModelFactory.getInstance(app))[RadarViewModel::class.java].loadCachedResults()
        }
    }

    /**
     * Reads dialogFragment, so calling this before the dialog's view is built throws.
     */
    fun isDialogDetached(): Boolean = dialogFragment.isDetached

}
