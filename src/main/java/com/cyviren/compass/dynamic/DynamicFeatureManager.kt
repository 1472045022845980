/*
 * Asks the Play Core SplitInstallManager for an on-demand module and turns its session updates
 * into callbacks, progress text and download reports. The constructor registers stateListener.
 * install() either runs onSuccessfulLoad at once when the module is already present, or registers
 * the listener again, starts the install and stores the session id the listener filters on. The
 * listener refreshes the optional dialog while downloading or installing, and asks the host
 * activity for confirmation when required. On INSTALLED or FAILED it unregisters itself and runs
 * the matching callback.
 */
package com.cyviren.compass.dynamic

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.shell.initOnDemandFeatureModule
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import java.text.NumberFormat

/**
 * 负责查询指定动态模块是否安装、执行安装并反馈安装结果
 * 通过stateListener获取安装状态（如成功、失败），并调用对应回调（onSuccessfulLoad/onFailLoad）
 * @param context 上下文，用于注册监听和初始化功能
 * @param moduleName 动态模块名称（需与配置中声明的一致）
 * @param needDialog 是否显示进度弹窗（默认不显示）
 * @param activity 宿主Activity（显示弹窗和提示需依赖Activity环境）
 */
class DynamicFeatureManager(
    private val context: Context,
    private val moduleName: String,
    private val needDialog: Boolean = false,
    private val activity: FragmentActivity? = null
) {
    /**
     * Set only when startInstall succeeds, and that happens asynchronously. Updates that arrive
     * earlier are compared against the previous value.
     */
    private var sessionId = 0
    private var status = 0
    private var progressText: TextView? = null
    /**
     * Becomes true on any dismissal of the dialog and is never reset. After that, DOWNLOADING and
     * INSTALLING updates no longer refresh or re-show the dialog.
     */
    private var userConfirmed = false

    // 延迟初始化SplitInstallManager（动态模块安装管理器）
    private val installManager by lazy { SplitInstallManagerFactory.create(context) }
    
    // 延迟初始化进度弹窗（加载中提示框）
    private val dialogBuilder by lazy {
        // Built on first use; the layout callback captures tv_content, so progressText stays null
        // until the dialog is first shown.
        DialogFragmentBuilder(R.layout.app_bundle_dialog_layout, DialogFragmentBuilder.Theme.CENTER) { view, _ ->
            progressText = view.findViewById<TextView>(R.id.tv_content)
        }.apply {
            setCanceledOnTouchOutside(false)
            setOnDismiss {
                // Also fires when dismissDialog closes the dialog after success.
                userConfirmed = true
            }
        }
    }

    /**
     * Set it before install(), because the already-installed path invokes it synchronously inside
     * install().
     */
    private var onSuccessfulLoad: () -> Unit = {}

    fun setOnSuccessfulLoad(block: () -> Unit) {
        onSuccessfulLoad = block
    }
    /**
     * Runs on FAILED before the failure reports are sent; only this class can replace it.
     */
    var onFailLoad: () -> Unit = {}
        private set

    // 安装状态监听器：监听模块安装进度和结果
    private val stateListener = object : SplitInstallStateUpdatedListener {
        override fun onStateUpdate(state: SplitInstallSessionState) {
            // 只处理当前安装会话的状态
            if (state.sessionId() != sessionId) {
                // The manager delivers updates for every session, so updates from other sessions
                // are dropped here.
                return
            }
            status = state.status()
            // 上报模块总大小
            reportDownloadSize(context, moduleName, state.totalBytesToDownload())
            
            // 根据安装状态处理
            when (status) {
                // 下载中：更新进度
                SplitInstallSessionStatus.DOWNLOADING -> {
                    // Progress is shown only if a dialog was requested and the user has not
                    // dismissed it.
                    if (needDialog && !userConfirmed) {
                        refreshProgress(state)
                    }
                }

                // 需要用户确认
                SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                    // Confirmation needs the constructor context to be a FragmentActivity;
                    // otherwise this update is ignored.
                    val currentActivity = context as? FragmentActivity ?: return
                    obtainInstallManager().startConfirmationDialogForResult(
                        state,
                        currentActivity,
                        10001
                    )
                }

                // 安装中：更新进度
                SplitInstallSessionStatus.INSTALLING -> {
                    if (needDialog && !userConfirmed) {
                        refreshProgress(state)
                    }
                }
                
                // 安装完成：处理成功逻辑
                SplitInstallSessionStatus.INSTALLED -> {
                    // 上报下载成功
                    reportDownloadSucceeded(moduleName)
                    
                    val applicationContext = context.applicationContext
                    reportDownloadCount(applicationContext, moduleName)
                    // 初始化模块（SplitCompat和按需加载模块）
                    SplitCompat.install(context.applicationContext)
                    initOnDemandFeatureModule()
                    onSuccessfulLoad.invoke()
                    if (needDialog) {
                        // This dismissal also triggers setOnDismiss, which sets userConfirmed.
                        dismissDialog()
                    }
                    // Success and failure both unregister the listener; install() registers it again.
                    obtainInstallManager().unregisterListener(this)
                }
                
                // 安装失败：处理失败逻辑
                SplitInstallSessionStatus.FAILED -> {
                    // Unregisters first, so no further updates reach this instance until install()
                    // registers it again.
                    obtainInstallManager().unregisterListener(this)
                    onFailLoad.invoke()
                    // 上报下载失败
                    reportDownloadFailed(moduleName)
                    
                    val applicationContext = context.applicationContext
                    reportDownloadResult(applicationContext, moduleName, state.errorCode())
                    if (needDialog) {
                        // FAILED falls into refreshProgress's else branch, which blanks the text
                        // and re-shows the dialog. The toast appears only when an activity was
                        // given.
                        refreshProgress(state)
                        val currentActivity = activity ?: return
                        ToastUtils.showToast(currentActivity.getString(R.string.bundle_load_failed, ""))
                    }
                }
            }
        }
    }

    init {
        // Registering here lets updates reach the listener even before install() is called.
        obtainInstallManager().registerListener(stateListener)
    }


    // 显示进度弹窗
    private fun showDialog() {
        // With no activity there is no dialog. Errors from show2 are swallowed.
        val currentActivity = activity ?: return
        runCatching {
            getDialogBuilder().show2(currentActivity)
        }
    }

    // 刷新进度显示
    private fun refreshProgress(state: SplitInstallSessionState) {
        val currentActivity = activity ?: return
        val (currentText, progress) = calculateProgress(state.bytesDownloaded(), state.totalBytesToDownload())
        // The default title is kept for PENDING, and for DOWNLOADING while the whole-number
        // percent is 0.
        var value = currentActivity.getString(R.string.web_view_default_title)
        
        // 根据状态设置进度文本
        when (state.status()) {
            // 等待中：保留默认文本
            SplitInstallSessionStatus.PENDING -> Unit
            // INSTALLING always shows 100%; any status not listed here clears the text.
            SplitInstallSessionStatus.INSTALLING -> value = "100%"
            SplitInstallSessionStatus.DOWNLOADING -> {
                value = formatProgressText(value, currentText to progress)
            }
            else -> value = ""
        }
        progressText?.text = value
        // show2 is called on every refresh, not only once.
        runCatching { getDialogBuilder().show2(currentActivity) }
    }

    // 关闭进度弹窗
    private fun dismissDialog() {
        runCatching { getDialogBuilder().dismiss2() }
    }

    @JvmName("obtainDialogBuilder")
    private fun getDialogBuilder(): DialogFragmentBuilder = dialogBuilder

    private fun obtainInstallManager(): SplitInstallManager = installManager

    private fun calculateProgress(
        bytesDownloaded: Long,
        totalBytesToDownload: Long
    ): Pair<String, Int> {
        // Formats in the default locale with at most one fraction digit.
        val df = NumberFormat.getInstance().apply {
            maximumFractionDigits = 1
        }
        // Example: 1536 of 4096 bytes gives 37.5, which yields ("37.5", 37). A total of 0, or
        // downloaded ≥ total, yields ("100", 100) with no division.
        return if (bytesDownloaded < totalBytesToDownload) {
            val value = bytesDownloaded.toFloat() / totalBytesToDownload * 100f
            df.format(value) to value.toInt()
        } else {
            "100" to 100
        }
    }

    private fun formatProgressText(defaultText: String, progressPair: Pair<String, Int>): String {
        // Below 1% the integer part is 0, so the default text is shown; for example 0.4% shows the
        // title.
        return if (progressPair.second > 0) {
            "${progressPair.first}%"
        } else {
            defaultText
        }
    }

    fun isInstalled(): Boolean {
        // When dynamic features are disabled, the module counts as installed, so install() only
        // runs the success callback.
        if (!AppConstants.isDynamicFeatureEnabled()) return true
        // A null module set counts as not installed.
        return obtainInstallManager().installedModules
            ?.contains(moduleName)
            ?: false
    }

    fun install() {
        // This path unregisters the listener and runs the callback synchronously, without any
        // download reports or dialog.
        if (isInstalled()) {
            obtainInstallManager().unregisterListener(stateListener)
            onSuccessfulLoad.invoke()
            return
        }
        obtainInstallManager().registerListener(stateListener)
        // 上报下载开始
        reportDownloadStarted(moduleName)
        val request = SplitInstallRequest.newBuilder()
            .addModule(moduleName)
            .build()
        // The session id arrives only through the success listener.
        obtainInstallManager().startInstall(request)
            .addOnSuccessListener { id ->
                sessionId = id
            }
        // The dialog is shown right after the request is sent, before any progress update.
        if (needDialog) {
            showDialog()
        }
    }
}
