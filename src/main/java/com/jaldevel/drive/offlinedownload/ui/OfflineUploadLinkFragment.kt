/*
 * A link-entry screen takes a pasted or clipboard link, checks it and sends it down one of four
 * paths: magnet links go to a magnet file query, video URLs are verified through
 * LinkVerifyViewModel, web pages open in a browser view after a toast, and any other valid link
 * becomes an offline task. The save folder is read from AppConfig when the fragment is constructed
 * and can be replaced by an activity result. Listeners attach only after the view is laid out. The
 * error and success callbacks share one loading dialog and toggle the error text and the input
 * background.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.error.ErrorCodes
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.SafeToast
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.search.util.UrlChecker
import com.jaldevel.drive.network.search.component.UrlOpener
import com.jaldevel.drive.network.search.ui.SearchResultNavigator
import com.jaldevel.drive.offlinedownload.module.OfflineLinkUtils
import com.jaldevel.drive.offlinedownload.ui.viewmodel.LinkVerifyViewModel
import com.jaldevel.drive.offlinedownload.ui.viewmodel.OfflineStats
import com.jaldevel.drive.offlinedownload.ui.viewmodel.OfflineUploadLinkViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.view.IView
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewVisibilityUtils
import java.util.Locale

@Tag("OfflineUploadLinkFragment")
class OfflineUploadLinkFragment : BaseFragment() {

    /**
     * Reads the tab flag on first use and falls back to false when there are no arguments or no
     * such key; every OfflineStats.reportResult call passes it.
     */
    private val isHomeTab: Boolean by lazy {
        arguments?.getBoolean("key_home_download_tab") ?: false
    }

    /**
     * Both view models are built on first access and scoped to this fragment, so the first access
     * must come after attach, or the create functions throw.
     */
    private val viewModel: OfflineUploadLinkViewModel by lazy { createViewModel() }
    private val linkVerifyViewModel: LinkVerifyViewModel by lazy { createLinkVerifyViewModel() }
    /**
     * Because the delegate is lazy, the hideLoading call in onDestroy builds the dialog even if it
     * was never shown.
     */
    private val loadingDialog: Dialog by lazy { createLoadingDialog() }

    /**
     * Nullable, so onResolveClick supplies its own fallbacks.
     */
    private var targetPathFile: CloudFile? = null

    /**
     * Runs at construction, before arguments or a context exist, so only the globally stored path
     * is consulted; a blank value selects the default folder.
     */
    init {
        val savePath = AppConfig.getInstance().getString("net_search_save_path")

        targetPathFile =
            if (savePath.isBlank()) {
                // 没有保存过保存路径，使用默认的保存路径
                CloudFile("/From\uff1aVideo Downloader")
            } else {
                // 存在以前保存过的路径，使用该路径来保存
                CloudFile(savePath)
            }
    }

    /**
     * error() throws IllegalStateException when the application is not a BaseApplication,
     * including when the fragment is detached and activity is null.
     */
    private fun createViewModel(): OfflineUploadLinkViewModel {
        val curApplication = activity?.application
        return if (curApplication is BaseApplication) {
            val factory = ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
            ViewModelProvider(
                this,
                factory
            ).get(OfflineUploadLinkViewModel::class.java)
        } else {
            error("curApplication($curApplication) is not BaseApplication")
        }
    }

    private fun createLinkVerifyViewModel(): LinkVerifyViewModel {
        val curApplication = activity?.application
        return if (curApplication is BaseApplication) {
            val factory = ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
            ViewModelProvider(
                this,
                factory
            ).get(LinkVerifyViewModel::class.java)
        } else {
            error("curApplication($curApplication) is not BaseApplication")
        }
    }

    private fun createLoadingDialog(): Dialog {
        return LoadingDialog.build(context, getString(R.string.offline_download_parse_url))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_offline_upload_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting delays initListener until the view has been attached and laid out, so its
        // requireView calls find the inflated children.
        view.post {
            initListener()
        }
    }

    private fun initListener() {
        // setText("") also fires afterTextChanged, which disables the submit button for the
        // now-empty field.
        requireView().findViewById<Button>(R.id.btn_clear).setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.upload_et)
            editText.setText("")
            val clearButton = requireView().findViewById<Button>(R.id.btn_clear)
            ViewVisibilityUtils.gone(clearButton)
            goneError()
        }

        requireView().findViewById<EditText>(R.id.upload_et).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                "onTextChanged".d()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                "beforeTextChanged".d()
            }

            // The identity check ignores any Editable other than the field's own. The loop trims
            // characters with code at most 32 from both ends: first startFlag advances, then
            // endFlag retreats. For example, "  ab " moves startFlag to 2 and endFlag to 3, which
            // gives "ab". An all-blank or empty string ends with startFlag past endFlag, so
            // subSequence is empty.
            override fun afterTextChanged(s: Editable?) {
                val editText = requireView().findViewById<EditText>(R.id.upload_et)
                if (editText.text === s && s != null) {
                    val content = editText.text.toString()
                    var length = content.length
                    var startFlag = 0
                    var endFlag = length - 1
                    var doStart = true
                    var doEnd = true
                    // 去掉首尾的空白字符
                    while (startFlag <= endFlag) {
                        val curChar = content[if (doStart) startFlag else endFlag]
                        if (doStart) {
                            if (curChar.code <= 32) {
                                startFlag++
                            } else {
                                doStart = false
                            }
                        } else {
                            if (curChar.code <= 32) {
                                endFlag--
                            } else {
                                doEnd = false
                            }
                        }
                        if (!doStart && !doEnd) {
                            break
                        }
                    }
                    length = endFlag + 1
                    val newString = content.subSequence(startFlag, length).toString()
                    val length1 = newString.length
                    val clearButton = requireView().findViewById<Button>(R.id.btn_clear)
                    // The clear button appears only while the field has focus and holds non-blank
                    // text; the submit button is enabled exactly when the trimmed text is
                    // non-empty.
                    val showClearButton = requireView().findViewById<EditText>(R.id.upload_et).isFocused && length1 > 0
                    ViewVisibilityUtils.updateVisibility(clearButton, showClearButton)
                    if (length1 > 0) {
                        requireView().findViewById<Button>(R.id.btn).isEnabled = true
                        goneError()
                    } else {
                        requireView().findViewById<Button>(R.id.btn).isEnabled = false
                    }
                }
            }
        })

        requireView().findViewById<Button>(R.id.btn).setOnClickListener {
            // The raw text, not the trimmed one, is what gets validated and submitted.
            val url = requireView().findViewById<EditText>(R.id.upload_et).text.toString()
            val parent1 = requireView().findViewById<NestedScrollView>(R.id.parent1)
            onResolveClick(parent1, url)
            StatisticsLogger.logClick("click_offline_upload_link_save")
        }

        // Tied to the view lifecycle, so results that arrive after the view is destroyed are
        // dropped. A null result or one that fails checkIsVideo is reported as failed, with an
        // empty URL when the result itself is null.
        linkVerifyViewModel.getVideoItemData().observe(viewLifecycleOwner) {
            val videoInfo = if (it?.checkIsVideo() == true) it else null
            if (videoInfo != null) {
                hideLoading()
                // When detached, the loading dialog is already hidden, but neither navigation nor
                // reporting happens.
                val currentContext = context ?: return@observe
                SearchResultNavigator.openVideoResult(currentContext, videoInfo)
                OfflineStats.reportResult(videoInfo.url, "successful", isHomeTab)
            } else {
                showError(getString(R.string.unable_link_test_speed))
                OfflineStats.reportResult(it?.url ?: "", "failed", isHomeTab)
            }
        }
    }

    private fun onResolveClick(view: View, link: String) {
        // This fallback is used only by the plain offline-task branch; the magnet branch passes an
        // empty string instead.
        val filePath = targetPathFile?.filePath ?: "/From\uff1aVideo Downloader"
        // The button stays disabled until the next text change re-enables it.
        if (!OfflineLinkUtils.isValidLink(link)) {
            requireView().findViewById<Button>(R.id.btn).isEnabled = false
            showError(getString(R.string.invalid_link))
            OfflineStats.reportResult(link, "failed", isHomeTab)
        } else {
            // The prefix test ignores case, so "magnet:?xt=…" matches. Loading is shown, but this
            // branch does not report a result.
            if (link.uppercase(Locale.getDefault()).startsWith("MAGNET")) {
                viewModel.queryMagnetFiles(this as IView, link, targetPathFile?.filePath ?: "")
                showLoading()
            } else {
                // The outcome arrives later through the getVideoItemData observer above.
                if (UrlChecker.isVideoUrl(link)) {
                    showLoading()
                    linkVerifyViewModel.resolveVideoUrlInfo(link)
                } else if (UrlChecker.isWebPageUrl(link)) {
                    showCenterToast(getString(R.string.offline_download_parse_url), Toast.LENGTH_LONG)
                    // The 2000 ms delay runs on the view's handler; if the fragment has lost its
                    // activity by then, nothing opens. Success is reported right away, not after
                    // opening.
                    view.postDelayed({
                        activity?.let {
                            UrlOpener.open(it, "", link, true)
                        }
                    }, 2000)

                    OfflineStats.reportResult(link, "successful", isHomeTab)
                } else {
                    // The path is stored so that the init block of a later instance picks it up.
                    viewModel.addOfflineTask(this as IView, link, filePath)
                    AppConfig.getInstance().putString("net_search_save_path", filePath)

                    OfflineStats.reportResult(link, "successful", isHomeTab)
                }
            }
        }
    }

    private fun showCenterToast(text: String, duration: Int) {
        // A null return from SafeToast means nothing is shown.
        val displayContext = context?.applicationContext ?: return
        SafeToast.makeText(displayContext, text, duration)?.apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    override fun onStart() {
        super.onStart()
        // After a 100 ms delay the callback returns when the view is gone. A valid link on the
        // clipboard is copied into the field and then cleared from the clipboard, so the next
        // onStart does not insert it again. The clear button is shown explicitly because
        // afterTextChanged hides it when the field lacks focus.
        requireView().findViewById<NestedScrollView>(R.id.parent1).postDelayed({
            view ?: return@postDelayed
            val clipboardContent = SpannableTextUtils.getClipboardText()
            if (!TextUtils.isEmpty(clipboardContent) && OfflineLinkUtils.isValidLink(clipboardContent)) {
                val editText = requireView().findViewById<EditText>(R.id.upload_et)
                editText.setText(clipboardContent)
                goneError()
                requireView().findViewById<Button>(R.id.btn).isEnabled = true
                val clearButton = requireView().findViewById<Button>(R.id.btn_clear)
                ViewVisibilityUtils.visible(clearButton)
                SpannableTextUtils.clearClipboard(editText.context.applicationContext)
            }
        }, 100) // delay 100ms
    }

    /**
     * Only RESULT_OK with request code 100 and a "SELECT_PATH" extra changes the target folder; it
     * is persisted only when an offline task is later added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                val intent = data ?: return
                val cloudFile = intent.getParcelableExtra<CloudFile>(
                    "SELECT_PATH"
                ) ?: return
                targetPathFile = cloudFile
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Makes sure the dialog does not outlive the fragment.
        hideLoading()
    }

    /**
     * Shows the message inline, switches the input background to the error drawable and also
     * toasts it, with an empty string when the message is null.
     */
    override fun showError(errorMessage: String?) {
        if (context == null) return
        hideLoading()
        requireView().findViewById<TextView?>(R.id.tv_error)?.let { ViewVisibilityUtils.visible(it) }
        requireView().findViewById<ConstraintLayout?>(R.id.ly_upload)?.setBackgroundResource(R.drawable.ic_jaldevel_bg_th)
        requireView().findViewById<TextView?>(R.id.tv_error)?.text = errorMessage
        ToastUtils.showToast(context, errorMessage ?: "")
    }

    /**
     * Undoes showError's inline state; the toast is not affected.
     */
    private fun goneError() {
        val errorViewMaybe = requireView().findViewById<TextView?>(R.id.tv_error)
        errorViewMaybe?.let { ViewVisibilityUtils.gone(it) }
        val backgroundViewMaybe: ConstraintLayout? = requireView().findViewById<ConstraintLayout?>(R.id.ly_upload)
        backgroundViewMaybe?.setBackgroundResource(R.drawable.ic_jaldevel_bg)
    }

    /**
     * Codes -32, -10 and 36009 open the no-space dialog instead of a message. For other codes a
     * non-empty errorMessage wins, otherwise the string mapped from the code is used.
     */
    override fun showError(errorCode: Int, errorMessage: String?) {
        if (context == null) return
        hideLoading()
        when (errorCode) {
            -32,
            -10,
            36009,
            -> NoSpaceSceneStrategyImpl().showNoSpaceDialog(context ?: return)

            else -> {
                val error = context?.getString(ErrorCodes.getErrorStringRes(errorCode))
                showError(errorMessage.takeIf { !TextUtils.isEmpty(it) } ?: error)
            }
        }
    }

    /**
     * Same code mapping without a caller-supplied message; when no string can be resolved, nothing
     * is shown.
     */
    override fun showError(errorCode: Int) {
        if (context == null) return
        hideLoading()
        when (errorCode) {
            -32,
            -10,
            36009,
            -> NoSpaceSceneStrategyImpl().showNoSpaceDialog(context ?: return)

            else -> showError(context?.getString(ErrorCodes.getErrorStringRes(errorCode)) ?: return)
        }
    }

    /**
     * Falls back to the application context when detached, so the context-null guards above return
     * only if that fallback is also null.
     */
    override fun getContext(): Context? {
        return activity?: BaseShellApplication.getAppContext()
    }

    /**
     * Outside MainActivity the host closes with RESULT_OK; inside MainActivity only the dialog is
     * hidden.
     */
    override fun showSuccess(successMsg: String?) {
        hideLoading()
        if (activity !is MainActivity) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * The success code is ignored.
     */
    override fun showSuccess(successCode: Int) {
        hideLoading()
        showSuccess("")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Logs a page view each time the tab becomes visible.
        if (isVisibleToUser) StatisticsLogger.logPv("offline_upload_link_tab_pv")
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    private fun hideLoading() {
        // Dismissing only when showing avoids acting on a dialog that was never shown.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}
