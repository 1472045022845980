/*
 * Both functions pass work to an IExternalDownload service, which they look up by its class name
 * through the base activity callback. They observe the LiveData the service returns and map
 * Result.Success to success and any other result to fail.
 */
package com.cyviren.compass.extdownload

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeData
import com.cyviren.compass.extdownload.model.FileWrapper
import java.io.File

/**
 * 从外部下载文件
 * @param context Context
 * @param fsId String? 文件唯一ID
 * @param cachePath File? 外部传入缓存路径
 * @param fail Function0<Unit> 下载失败回调
 * @param success Function1<FileWrapper, Unit> 下载成功回调
 */
fun downloadExternalFile(
    context: Context,
    fsId: String?,
    cachePath: File?,
    fail: () -> Unit,
    success: (fileWrapper: FileWrapper) -> Unit
) {
    val componentManager = ComponentManager.getInstance().getBaseActivityCallback()
    // When either the callback or the service is missing, the safe-call chain stops, and neither
    // fail nor success is called.
    val extDownloader = componentManager?.getService(IExternalDownload::class.java.name) as IExternalDownload?
    extDownloader?.download(fsId, FileWrapper(cachePath, null))?.observeData {
        // The FileWrapper carried by the Success result is passed on; it is not the wrapper built
        // from cachePath.
        if (it is Result.Success) {
            success(it.data)
        } else {
            fail()
        }
    }
}

/**
 * Uploads localPath to url through the same service lookup; the Boolean inside a Success result is
 * not examined.
 */
fun uploadExternalFile(
    context: Context,
    url: String,
    localPath: String,
    fail: () -> Unit,
    success: () -> Unit
) {
    val componentManager = ComponentManager.getInstance().getBaseActivityCallback()
    val extDownloader = componentManager?.getService(IExternalDownload::class.java.name) as IExternalDownload?
    extDownloader?.upload(url, localPath)?.observeData {
        if (it is Result.Success) {
            success()
        } else {
            fail()
        }
    }
}
