/*
 * Opens a CloudFile in the most suitable way. An existing local file without a server path opens
 * at once. Otherwise resolveCloudFile finds the stored record, and the file is routed by type: a
 * toast for archives, a BT download, a music preview, or a document viewer. The document viewer
 * opens only after DynamicDocumentSoManager has loaded its library, and openWithAppRecommend is
 * the final fallback. Loading dialogs appear only when the context is an Activity. The lazily
 * built DynamicFeatureManager is the only state the view model keeps.
 */
package com.cyviren.compass.ui.preview

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.cloudfile.storage.db.CloudFileRepository
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.component.openLocalFilePreview
import com.jaldevel.drive.component.openPreviewForFiles
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils
import com.jaldevel.drive.kernel.util.LocalRFile
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.kernel.util.toRFile
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.DynamicDocumentSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.DynamicFeatureManager
import com.cyviren.compass.files.domain.job.server.collectLocalFiles
import com.cyviren.compass.offlinedownload.ui.BTDownloadDialogActivity
import com.cyviren.compass.preview.apprecommend.AppRecommendHelper
import com.cyviren.compass.preview.apprecommend.listener.IAppRecommendOpenFileListener
import com.cyviren.compass.preview.apprecommend.ui.AppRecommendDialog
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext

@Tag("DocumentViewModel")
class OpenFileViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Built on first access only, so nothing is created unless requestDocumentModule goes on to
     * install.
     */
    private val dynamicFeatureManagerLazy: Lazy<DynamicFeatureManager> = lazy {
        DynamicFeatureManager(application, "lib_business_document")
    }
    private val dynamicFeatureManager: DynamicFeatureManager
        get() = dynamicFeatureManagerLazy.value

    /**
     * Video and music files first try the in-app preview of the matching collected local file.
     * Everything else, or media with no match, goes to AppRecommendHelper, and a failure other
     * than LOCAL_FILE_ERROR shows the recommendation dialog.
     */
    private fun openWithAppRecommend(context: Context, file: RFile, path: String) {
        val canUseAudioBackend = file.isVideo() || FileType.isMusic(file.name())
        if (canUseAudioBackend) {
            ActivityLifecycleManager.getTopActivity()?.let { activity ->
                if (activity is FragmentActivity) {
                    // The first collected entry whose localUrl equals the file's path is used. The
                    // return leaves openWithAppRecommend, so AppRecommendHelper is skipped.
                    collectLocalFiles().filter { it.localUrl == file.path() }.getOrNull(0)?.let {
                        openLocalFilePreview(activity, listOf(it), 19, 0)
                        return
                    }
                }
            }
        }
        AppRecommendHelper().openFile(getApplication(), file,
                object : IAppRecommendOpenFileListener {
                    override fun onOpenFileError(code: AppRecommendHelper.OpenFileError) {
                        when (code) {
                            // A local file error ends quietly, with no dialog.
                            AppRecommendHelper.OpenFileError.LOCAL_FILE_ERROR -> {
                            }
                            else -> {
                                AppRecommendDialog.startActivityByFilePath(
                                        context,
                                        queryRecommendAppName(),
                                        file.uriString(),
                                        0
                                )
                            }
                        }
                    }

                    override fun onOpenFileStart() {
                    }

                    // Returns column 0 of the row stored under the server path only when exactly
                    // one row matches. A null cursor, no rows or several rows give an empty
                    // string, and the cursor is closed before returning.
                    fun queryRecommendAppName(): String {
                        val cursor = CloudFileDao(Account.secretKey).queryByServerPath(getApplication(), path)
                        val name: String = if (cursor != null && cursor.count == 1 && cursor.moveToPosition(0)) {
                            cursor.getString(0)
                        } else {
                            ""
                        }
                        CursorUtils.closeSafely(cursor)
                        return name
                    }
                })
    }

    /**
     * For office documents, asks DocumentContext whether it can open this name and length. If it
     * can, the viewer is launched once the library loads. Otherwise BT files go to the download
     * dialog and the rest go to app recommendation.
     */
    private fun openResolvedFile(file: RFile, context: Context, cloudFile: CloudFile, from: String?) {
        val shouldTryDocument = isOfficeDocument(file.name())
        if (shouldTryDocument) {
            val canOpenByDocument = if (isDocumentModuleReady()) {
                runCatching {
                    DocumentContext.isFileSupportOpen(file.name(), file.length())
                }.onFailure {
                    StatisticsReporter.reportEvent("dynamic_feature_module_document_rcontext_error")
                }.getOrNull()
            } else {
                requestDocumentModule()
                null
            }

            // The flag is nullable, so a null result and false both fall through to the BT or
            // recommendation branch.
            if (canOpenByDocument == true) {
                var loadingDialog: Dialog? = null
                // Only an Activity gets a dialog; otherwise loadingDialog stays null, which is why
                // the listener uses safe calls.
                if (context is Activity) {
                    loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading))
                    loadingDialog.setCancelable(false)
                    loadingDialog.show()
                }
                DynamicDocumentSoManager.getInstance(context).loadSo("javaClass", object : DynamicSoLoadListener {
                    override fun onError(error: Throwable) {
                        loadingDialog?.dismiss()
                        // If the library fails to load, the file is offered to other apps using
                        // the record's server path.
                        openWithAppRecommend(context, file, cloudFile.path)
                    }

                    override fun onLoaded() {
                        loadingDialog?.dismiss()
                        // If building the intent throws, getOrNull yields null and the method
                        // returns without opening anything.
                        val intent = runCatching {
                            DocumentContext.getDocumentViewerIntent(
                                    file,
                                    context,
                                    cloudFile,
                                    from ?: "file_form_local"
                            )
                        }.getOrNull() ?: return
                        context.startActivity(intent)
                    }
                })
                // Returning here keeps the BT or recommendation path from also running while the
                // library is still loading.
                return
            }
        }

        // A BT file with a non-Activity context goes to app recommendation instead.
        if (FileType.isBT(file.name()) && context is Activity) {
            BTDownloadDialogActivity.startActivity(context, Uri.parse(file.uriString()))
        } else {
            openWithAppRecommend(context, file, cloudFile.path)
        }
    }

    /**
     * Opens the local copy through openResolvedFile with the original cloudFile when it exists.
     * Otherwise it loads the library and lets OpenFileHelper fetch resolvedCloudFile, defaulting
     * from to "file_from_unknown".
     */
    private fun openAfterDocumentLoad(
            file: RFile,
            context: Context,
            cloudFile: CloudFile,
            from: String?,
            resolvedCloudFile: CloudFile
    ) {
        if (file.exists()) {
            openResolvedFile(file, context, cloudFile, from)
            return
        }

        var loadingDialog: Dialog? = null
        if (context is Activity) {
            loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading))
            loadingDialog.setCancelable(false)
            loadingDialog.show()
        }
        DynamicDocumentSoManager.getInstance(context).loadSo("javaClass", object : DynamicSoLoadListener {
            override fun onError(error: Throwable) {
                // Without the library the file is still fetched, just as when it loads; the open
                // dialog then offers it to other apps.
                onLoaded()
            }

            override fun onLoaded() {
                loadingDialog?.dismiss()
                val openFileHelper = OpenFileHelper()
                openFileHelper.openFile(resolvedCloudFile, context, from ?: "file_from_unknown")
            }
        })
    }

    /**
     * A positive id counts as already resolved, and the callback runs at once. Otherwise the
     * callback runs for each value the query's LiveData emits while the owner is active, and that
     * value can be null.
     */
    private fun resolveCloudFile(
            context: Context,
            lifecycleOwner: LifecycleOwner,
            cloudFile: CloudFile,
            callback: (CloudFile?) -> Unit
    ) {
        if (cloudFile.id > 0) {
            callback(cloudFile)
            return
        }
        CloudFileRepository().queryCloudFileByServerPath(context, lifecycleOwner, cloudFile.path)
                .observe(lifecycleOwner) { callback(it) }
    }

    /**
     * Starts installing the module but does not wait for it; the current open carries on with a
     * null document check.
     */
    private fun requestDocumentModule() {
        if (isDocumentModuleReady()) {
            return
        }
        dynamicFeatureManager.setOnSuccessfulLoad {}
        dynamicFeatureManager.install()
    }

    fun openFile(context: Context, owner: LifecycleOwner, cloudFile: CloudFile, from: String?) {
        // With no localUrl, LocalRFile.empty() stands in, so the later exists() and name() calls
        // always have an object.
        val file: RFile = cloudFile.localUrl?.toRFile() ?: LocalRFile.empty()
        // Without a server path, an existing local file is opened directly
        if (cloudFile.path.isNullOrBlank() && !cloudFile.localUrl.isNullOrBlank() && file.exists()) {
            openResolvedFile(file, context, cloudFile, from)
            return
        }

        // A non-null blank path whose local file could not be opened above stops here, and nothing
        // opens.
        if (cloudFile.path?.isBlank() == true) {
            return
        }

        resolveCloudFile(context, owner, cloudFile) { resolvedCloudFile ->
            val currentFile = resolvedCloudFile ?: cloudFile
            // A found record, or a path under "/_pcs_.safebox", goes through type routing. Any
            // other case can only open an existing local file.
            if (resolvedCloudFile != null || currentFile.path.startsWith("/_pcs_.safebox")) {
                val fileName = when {
                    // The local file's name is preferred; the record's name is used only when that
                    // name is blank.
                    file.name().isNotBlank() -> file.name()
                    else -> currentFile.getFileName().orEmpty()
                }
                when {
                    // Archives show the toast only in a FragmentActivity; elsewhere they fall
                    // through to the later branches and, unless they match BT or music, reach
                    // openAfterDocumentLoad.
                    FileType.isZipOrRarFile(fileName) && context is FragmentActivity ->
                        ToastUtils.showToast(R.string.is_zipfile)
                    FileType.isBT(fileName) ->
                        startRemoteBtDownload(context, fileName, currentFile.path)
                    FileType.isMusic(fileName) ->
                        openPreviewForFiles(context, listOf(currentFile))
                    else ->
                        openAfterDocumentLoad(
                                file,
                                context,
                                cloudFile,
                                from,
                                currentFile
                        )
                }
                return@resolveCloudFile
            }
            // When no record is found and the path is not in the safebox, only an existing local
            // file opens; otherwise nothing happens.
            if (file.exists()) {
                openResolvedFile(file, context, cloudFile, from)
            }
        }
    }

    /**
     * Wraps the two paths in a fresh CloudFile so openFile decides from them alone.
     */
    fun openFileByPath(context: Context, owner: LifecycleOwner, localUrl: String, serverPath: String,
                       from: String?) {
        val cloudFile = CloudFile()
        cloudFile.localUrl = localUrl
        cloudFile.path = serverPath
        openFile(context, owner, cloudFile, from)
    }

    /** [openFileByPath] under the name the transfer list calls. */
    fun openFile(context: Context, owner: LifecycleOwner, localUrl: String, serverPath: String, from: String?) =
        openFileByPath(context, owner, localUrl, serverPath, from)

    /**
     * A non-Activity context cannot start the dialog, so the download is silently not started.
     */
    private fun startRemoteBtDownload(context: Context, fileName: String, path: String) {
        if (context is Activity) {
            BTDownloadDialogActivity.startActivityFromRemote(context, fileName, path, null)
        }
    }

    /**
     * Both openResolvedFile and requestDocumentModule branch on this value; true sends the check
     * straight to DocumentContext.
     */
    private fun isDocumentModuleReady(): Boolean {
        return true
    }

}
