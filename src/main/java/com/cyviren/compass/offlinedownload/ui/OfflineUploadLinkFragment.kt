/*
 * Lets the user enter or paste a link and sends it down one of four paths chosen by the link's
 * form: a magnet query, a direct video resolve, a delayed web search, or a remote download task
 * saved to a chosen folder. The save folder lives in targetPathFile, which init seeds from
 * ConfigManager, onActivityResult can replace and the add-task path writes back. The loading
 * dialog is shown before async work, and the showError/showSuccess callbacks and the video
 * observer dismiss it. Listeners are wired after layout via view.post, and onStart may prefill the
 * field from the clipboard.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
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
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.SafeToast
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.network.search.sniffer.hasVideoExtension
import com.cyviren.compass.network.search.sniffer.isWebPageUrl
import com.cyviren.compass.network.search.ui.VideoLinkNavigator
import com.cyviren.compass.offlinedownload.module.OfflineTask
import com.cyviren.compass.offlinedownload.ui.viewmodel.LinkVerifyViewModel
import com.cyviren.compass.offlinedownload.ui.viewmodel.OfflineUploadLinkViewModel
import com.cyviren.compass.offlinedownload.ui.viewmodel.VideoSearchStatistics
import com.cyviren.compass.error.ErrorMessageMapper
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.view.IView
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy
import app.search.launch.SearchLauncher
import java.util.Locale

@Tag("OfflineUploadLinkFragment")
class OfflineUploadLinkFragment : BaseFragment(), IView {

    /**
     * Uses BaseFragment's implementation to satisfy the IView member of the same name.
     */
    override fun isDestroying(): Boolean = super<BaseFragment>.isDestroying()

    /**
     * Tags the statistics reports; false when there are no arguments or the key is absent.
     */
    private val isHomeTab by lazy {
        arguments?.getBoolean("key_home_download_tab") ?: false
    }

    /**
     * Scoped to this fragment and built on first use; throws when the fragment has no activity or
     * the application is not a BaseApplication, so first use must come while attached.
     */
    private val viewModel by lazy {
        val application = activity?.application
        if (application is BaseApplication) {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(application)
            ).get(OfflineUploadLinkViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }
    /**
     * Same creation rule as viewModel; its resourceItem LiveData is observed in initListener for
     * direct video links.
     */
    private val linkVerifyViewModel by lazy {
        val application = activity?.application
        if (application is BaseApplication) {
            ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(application)
            ).get(LinkVerifyViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Assigned in init, so it needs no initializer; the magnet and add-task paths fall back to a
     * path when it is null.
     */
    private var targetPathFile: CloudFile?
    private val loadingDialog by lazy {
        LoadingDialog.build(context, getString(R.string.offline_download_parse_url))
    }

    /**
     * Runs at construction, before any arguments or activity exist; a blank saved path falls back
     * to the default folder.
     */
    init {
        val savePath = ConfigManager.getInstance().getString("net_search_save_path")
        targetPathFile = if (savePath.isBlank()) {
            CloudFile("/From\uff1aVideo Downloader")
        } else {
            CloudFile(savePath)
        }

    }

    /**
     * Falls back to the application when detached, so calls that need a Context still get one.
     */
    override fun getContext(): Context? {
        return activity ?: BaseShellApplication.getInstance()
    }

    /**
     * Reports a page view each time the tab becomes visible and hides the root view otherwise;
     * view is null before onCreateView.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            StatisticsReporter.reportPageView("offline_upload_link_tab_pv")
        }
        view?.visibility = if (isVisibleToUser) View.VISIBLE else View.GONE
    }

    /**
     * Reverses showError's visual state: hides the message and restores the border without the red
     * stroke.
     */
    private fun goneError() {
        val error = requireView().findViewById<TextView>(R.id.tv_error)
        error?.let {
            ViewUtils.gone(error)
        }
        val linearLayout = requireView().findViewById<ConstraintLayout>(R.id.ll_url_link)
        linearLayout?.setBackgroundResource(R.drawable.bg_f7f9fc_radius_9)
    }

    /**
     * Called from a view.post in onViewCreated, so requireView succeeds here; observing with
     * viewLifecycleOwner ties the observer to this view.
     */
    private fun initListener() {
        //显示清空text
        requireView().findViewById<Button>(R.id.btn_clear).setOnClickListener {
            // setText fires afterTextChanged, which disables the upload button for the now empty
            // text.
            requireView().findViewById<EditText>(R.id.edt_link).setText("")
            val clearBtn = requireView().findViewById<Button>(R.id.btn_clear)
            ViewUtils.gone(clearBtn)
            goneError()
        }
        requireView().findViewById<EditText>(R.id.edt_link).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                d("beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                d("onTextChanged")
            }

            override fun afterTextChanged(s: Editable?) {
                // The identity check makes sure the Editable is edt_link's current text before
                // acting on it.
                if (requireView().findViewById<EditText>(R.id.edt_link).text === s && s != null) {
                    val linkText =
                        requireView().findViewById<EditText>(R.id.edt_link).text.toString()
                    // Strips every char up to and including space, so "  \n" becomes empty and
                    // disables upload, while "a b" keeps its inner space.
                    val linkNeedToTrim = linkText.trim { it <= ' ' }
                    val clearBtn = requireView().findViewById<Button>(R.id.btn_clear)
                    // The clear button is visible only while the field has focus and holds
                    // non-blank text.
                    ViewUtils.showIf(
                        clearBtn,
                        requireView().findViewById<EditText>(R.id.edt_link).isFocused &&
                            !TextUtils.isEmpty(linkNeedToTrim)
                    )
                    if (!TextUtils.isEmpty(linkNeedToTrim)) {
                        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = true
                        goneError()
                    } else {
                        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
                    }
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_upload).setOnClickListener {
            // The raw, untrimmed text is passed on; onResolveClick uses the scroll view only to
            // post its delayed search.
            val link = requireView().findViewById<EditText>(R.id.edt_link).text.toString()
            val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.parent1)
            onResolveClick(nestedScrollView, link)
            StatisticsReporter.reportEvent("click_offline_upload_link_save")
        }

        // 观察视频链接解析结果
        linkVerifyViewModel.resourceItem.observe(viewLifecycleOwner) { resourceItem ->
            val videoItem = resourceItem?.takeIf { it.checkIsVideo() }
            // A non-video item or a null item takes the error branch, whose showError also
            // dismisses the loading dialog.
            if (videoItem != null) {
                hideLoading()
                // When detached, the dialog is still hidden but no navigation or statistics
                // happen.
                val ctx = context ?: return@observe
                VideoLinkNavigator.startVideoLinkDetail(ctx, videoItem)
                VideoSearchStatistics.reportSearchClick(videoItem.url, "successful", isHomeTab)
            } else {
                showError(getString(R.string.common_error))
                val sendUrl = resourceItem?.url ?: ""
                VideoSearchStatistics.reportSearchClick(sendUrl, "failed", isHomeTab)
            }
        }
    }

    /**
     * 添加远程离线下载任务
     */
    private fun onResolveClick(view: View, url: String) {
        // The first matching branch wins, so order matters: a URL ending in a video extension is
        // resolved as video before the web-page test can send it to search.
        when {
            !OfflineTask.isUrl(url) -> {
                requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
                showError(getString(R.string.clouddownload_addlink_hint))
                VideoSearchStatistics.reportSearchClick(url, "failed", isHomeTab)
            }

            // Comparison is on the uppercased text, so "magnet:" and "Magnet:" both match; it is
            // reached only if OfflineTask.isUrl accepted the link.
            url.uppercase(Locale.getDefault()).startsWith("MAGNET") -> {
                // Passes an empty path when no folder is set; the result comes back through the
                // IView callbacks.
                viewModel.queryMagnetInfo(this, url, targetPathFile?.filePath ?: "")
                showLoading()
            }

            url.hasVideoExtension() -> {
                showLoading()
                // The result arrives through the resourceItem observer set up in initListener.
                linkVerifyViewModel.resolveVideoUrl(url)
            }

            url.isWebPageUrl() -> {
                val msg = getString(R.string.offline_download_parse_url)
                showCenterToast(msg, Toast.LENGTH_LONG)
                // The 2000 ms delay leaves the toast visible first; activity is checked when the
                // task runs since the fragment may be detached by then.
                view.postDelayed({
                    activity?.let { SearchLauncher.startSearch(it, "", url, true) }
                }, 2000L)
                VideoSearchStatistics.reportSearchClick(url, "successful", isHomeTab)
            }

            else -> {
                // Persisting the path here means the next instance's init starts from the same
                // folder.
                val savePath = targetPathFile?.filePath ?: "/From\uff1aVideo Downloader"
                viewModel.addRestTask(this, url, savePath)
                ConfigManager.getInstance().putString("net_search_save_path", savePath)
                VideoSearchStatistics.reportSearchClick(url, "successful", isHomeTab)
            }
        }
    }

    /**
     * Uses the application context and centres the toast; nothing shows when there is no context
     * or SafeToast returns null.
     */
    private fun showCenterToast(text: String, duration: Int) {
        val appContext = context?.applicationContext ?: return
        SafeToast.makeText(appContext, text, duration)?.apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with request code 100 and a SELECT_PATH CloudFile replaces the folder;
        // anything else leaves it unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            100 -> {
                if (data == null) {
                    return
                }
                val newPath =
                    data.getParcelableExtra<CloudFile>("SELECT_PATH")
                        ?: return
                targetPathFile = newPath
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with an inflater from context, not the supplied one, attaching nothing to
        // container.
        return LayoutInflater.from(context).inflate(R.layout.fragment_offline_upload_link, container, false)
    }

    override fun onStart() {
        super.onStart()
        //access clipboard delay
        requireView().findViewById<NestedScrollView>(R.id.parent1).postDelayed({
            view ?: return@postDelayed
            val content = ClipboardUtils.getText()
            // Only text that OfflineTask.isUrl accepts is pasted, and then the field is set up as
            // if typed and the upload button enabled.
            if (!TextUtils.isEmpty(content) && OfflineTask.isUrl(content)) {
                requireView().findViewById<EditText>(R.id.edt_link).setText(content)
                goneError()
                requireView().findViewById<Button>(R.id.btn_upload).isEnabled = true
                val clearBtn = requireView().findViewById<Button>(R.id.btn_clear)
                ViewUtils.show(clearBtn)
                // only once
                ClipboardUtils.clearClipboard(requireView().findViewById<EditText>(R.id.edt_link).context.applicationContext)
            }
        }, 100L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post {
            initListener()
        }
    }

    /**
     * Shows the message both inline under a red-stroked border and as a toast; a null message
     * gives an empty toast and text.
     */
    override fun showError(errorMessage: String?) {
        if (context == null) {
            return
        }
        hideLoading()
        val error = requireView().findViewById<TextView>(R.id.tv_error)
        error?.let {
            ViewUtils.show(error)
        }
        val linearLayout = requireView().findViewById<ConstraintLayout>(R.id.ll_url_link)
        linearLayout?.setBackgroundResource(R.drawable.bg_f7f9fc_stroke_ff436a_radius_9)
        val errorView = requireView().findViewById<TextView>(R.id.tv_error)
        errorView?.text = errorMessage
        ToastUtils.showToast(context, errorMessage ?: "")
    }

    override fun showError(errorCode: Int) {
        if (context == null) {
            return
        }
        hideLoading()
        // These three codes open the storage guide instead of a message; any other code is mapped
        // to a string resource.
        when (errorCode) {
            -32, -10, 36009 -> {
                NoSpaceGuideStrategy().showVipGuide(context ?: return)
            }
            else -> {
                val errorStr = ErrorMessageMapper.getErrorStringRes(errorCode)
                val errorMessage: String = context?.getString(errorStr) ?: return
                showError(errorMessage)
            }
        }
    }

    override fun showError(errorCode: Int, errorMessage: String?) {
        if (context == null) {
            return
        }
        hideLoading()
        when (errorCode) {
            -32, -10, 36009 -> {
                NoSpaceGuideStrategy().showVipGuide(context ?: return)
            }

            else -> {
                val errorStr = ErrorMessageMapper.getErrorStringRes(errorCode)
                val showMessage = context?.getString(errorStr)
                // A non-empty caller message wins over the mapped one, e.g. code 5 with "Bad link"
                // shows "Bad link".
                showError(if (TextUtils.isEmpty(errorMessage)) showMessage else errorMessage)
            }
        }
    }

    override fun showSuccess(successMsg: String?) {
        hideLoading()
        // Inside MainActivity the screen stays; any other host activity is finished with RESULT_OK
        // so its caller can react.
        if (activity !is MainActivity) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    override fun showSuccess(successCode: Int) {
        hideLoading()
        // Routes through the String overload so both success forms behave the same.
        showSuccess("")
    }

    private fun hideLoading() {
        // The isShowing check keeps repeat calls from dismissing an unshown dialog.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any open dialog so it is not left behind once the fragment is destroyed.
        hideLoading()
    }

}
