/*
 * Routes cloud-file operations to the CloudFileViewModel, the IFiles manager, CloudFileDao or an
 * activity launch. The CloudFileActions object exposes three of these as static methods for Java
 * callers. The view-model entry points require the activity's application to be a BaseApplication.
 * They get the view model scoped to that activity through AppViewModelFactory, so repeated calls
 * from one activity reuse one instance. Calls that go through findManager do nothing when no
 * IFiles manager is found for the context.
 */
package app.cloudfile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.common.findManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.domain.IFiles
import com.cyviren.compass.files.helper.PictureEditTransmissionHelper
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.VipInfoManager

// 云端文件相关的Util 如 搜索云端文件 重命名云端文件等之类的Util方法

/**
 * 云端文件搜索
 */
fun search(activity: FragmentActivity, searchText: String, type: Int) {
    val curApplication = activity.application
    // The factory needs a BaseApplication, so any other application type fails at once with
    // IllegalStateException instead of building a view model.
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    val viewModel = ViewModelProvider(
        activity, AppViewModelFactory.getInstance(curApplication)
    )[CloudFileViewModel::class.java]
    viewModel.search(activity, searchText, type)
}

/**
 * 云端文件删除
 */
fun deleteFiles(
    activity: FragmentActivity, deleteFiles: Collection<CloudFile>, result: () -> Unit
) {
    val curApplication = activity.application
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    val viewModel = ViewModelProvider(
        activity, AppViewModelFactory.getInstance(curApplication)
    )[CloudFileViewModel::class.java]

    // Nothing is deleted here: the view model shows a confirmation, and result is handed on to it.
    viewModel.showDeleteConfirm(activity, deleteFiles, result = result)
}

/**
 * 云端文件夹打开
 */
fun openFolder(activity: Activity, dir: CloudFile) {
    CloudFileOpener().openFile(activity, dir)
}

/**
 * 图片编辑转场加载
 */
fun transmitForPictureEdit(activity: FragmentActivity, cloudFile: CloudFile,
                           openSuccess: () -> Unit) {
    PictureEditTransmissionHelper(activity, cloudFile).openPhotoEditorPage(openSuccess)
}
/**
 * 云端视频文件M3U8处理
 * @param simpleFiles 文件信息List
 */
fun playM3u8(context: Context?, simpleFiles: ArrayList<SimpleFileInfo>?, tags: String?) {
    if (context == null) {
        return
    }
    // A null context, a null or empty list, or a player library that is not ready each end the
    // call silently, with nothing queued.
    if (simpleFiles == null || simpleFiles.isEmpty()) {
        return
    }
    // 播放器so未就绪时不处理
    if (!DynamicPlayerSoManager.getInstance(context).checkSoReady()) {
        return
    }
    val commonParameters = buildCommonParameters(Account.instance, context)
    // VIP users request M3U8_AUTO_1080 and everyone else gets M3U8_AUTO_480. For example, a
    // non-VIP call passes M3U8_AUTO_480 to downloadFiles.
    val quality = if (VipInfoManager.isVip()) {
        "M3U8_AUTO_1080"
    } else {
        "M3U8_AUTO_480"
    }
    // The ?. skips the download entirely when no IFiles manager is found for the context.
    findManager(context, IFiles::class.java)?.downloadFiles(
        commonParameters, simpleFiles, quality, tags
    )
}

/**
 * 云端文件打开
 */
fun openCloudFile(activity: FragmentActivity, cloudFile: CloudFile) {
    val curApplication = activity.application
    if (curApplication !is BaseApplication) {
        throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
    }
    val viewModel = ViewModelProvider(
        activity, AppViewModelFactory.getInstance(curApplication)
    )[CloudFileViewModel::class.java]
    viewModel.rename(activity, cloudFile)
}

/**
 * 更新离线文件目录
 *
 * @param fsId:离线文件id
 */
fun updateByFsId(context: Context, fsId: String, task_type: Int) {
    // The manager takes the task type first and the id second, the reverse of this function's
    // parameter order.
    findManager(context, IFiles::class.java)?.deleteOfflineTask(task_type, fsId)
}

/**
 * 更新离线文件状态
 *
 * @param serverPath:离线文件全路径
 */
fun updateByServerPath(context: Context, serverPath: String, task_type: Int) {
    findManager(context, IFiles::class.java)?.updateOfflineStatus(task_type, serverPath)
}

/**
 * 插入serverpath
 */
fun insertServerPath(context: Context, serverPath: String, task_type: Int) {
    // Writes through a CloudFileDao built with the current account's secretKey instead of through
    // the IFiles manager used by the functions above.
    CloudFileDao(Account.instance.secretKey).saveServerPath(
        context, serverPath, task_type
    )
}

/**
 * 选择文件夹操作
 */
fun startSelectFolder(
    activity: Activity, currentCloudFilePath: CloudFile, requestCode: Int
) {
    // Capacity 2 matches the two extras put below. The starting folder goes under SELECT_PATH, the
    // same literal that getSelectPathKey returns.
    val bundle = Bundle(2)
    bundle.putInt("STYLE_TYPE", 105)
    bundle.putParcelable("SELECT_PATH", currentCloudFilePath)
    val intent = Intent(activity, SelectFolderActivity::class.java)
    intent.putExtras(bundle)
    // The outcome returns through the calling activity's onActivityResult, tagged with
    // requestCode.
    activity.startActivityForResult(intent, requestCode)
}

fun getSelectPathKey(): String = "SELECT_PATH"

/**
 * The name that callers (Kotlin and Java) use for the actions above.
 */
object CloudFileActions {
    @JvmStatic
    fun playM3u8(context: Context?, simpleFiles: ArrayList<SimpleFileInfo>?, tags: String?) =
        app.cloudfile.playM3u8(context, simpleFiles, tags)

    @JvmStatic
    fun updateByServerPath(context: Context, serverPath: String, task_type: Int) =
        app.cloudfile.updateByServerPath(context, serverPath, task_type)

    @JvmStatic
    fun getSelectPathKey(): String = app.cloudfile.getSelectPathKey()
}
