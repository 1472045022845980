package com.cyviren.compass.extdownload

import androidx.lifecycle.LiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.extdownload.model.FileWrapper

/**
 * @description: 与宿主交互下载的接口
 */
interface IExternalDownload {

    /**
     * 下载文件
     * @param resId String?
     * @param fileWrapper FileWrapper?
     * @return LiveData<Result<FileWrapper>>
     */
    fun download(resId: String?, fileWrapper: FileWrapper?): LiveData<Result<FileWrapper>>

    /**
     * 上传文件
     * @param url String
     * @param localFile String
     * @return LiveData<Result<Boolean>>
     */
    fun upload(url: String, localFile: String): LiveData<Result<Boolean>>
}
