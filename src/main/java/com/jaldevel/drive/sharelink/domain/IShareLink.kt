/*
 * Declares the share-link operations: checking validity, looking up a link, loading share lists,
 * transferring shared files, updating and cancelling shares, loading email contacts and sending a
 * share email. Every call takes CommonParameters, and all but resetShareStatus return a LiveData
 * of Result that callers observe for the outcome.
 */
package com.jaldevel.drive.sharelink.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.sharelink.domain.job.ShareListPara
import com.jaldevel.drive.sharelink.domain.job.TransferShareListPara
import com.jaldevel.drive.sharelink.domain.job.server.response.ShareListResponse
import com.jaldevel.drive.sharelink.model.EmailContact
import com.torsavio.kotlin.service.Result

/**
 * cancelShare takes share ids as one nullable String together with st and uk, while cancelShares
 * takes them as a LongArray; resetShareStatus is the only operation with nothing to observe.
 */
@Suppress("TooManyFunctions")
interface IShareLink {

    /**
     * 检测当前分享资源是否有效
     */
    fun checkShareValid(para: CommonParameters): LiveData<Result<Boolean>>

    /**
     * 获取文件分享链接
     */
    fun queryShareUrl(albumId: Long, para: CommonParameters): LiveData<Result<String>>

    /**
     * 获取分享列表
     */
    fun loadShareList(
        shareData: ShareListPara,
        para: CommonParameters
    ): LiveData<Result<ShareListResponse>>

    /**
     * 实现转存文件列表
     */
    fun transferShareList(para: TransferShareListPara, param: CommonParameters):
            LiveData<Result<ManageResponse>>

    /**
     * 更改分享文件地址和分享密码信息
     */
    fun updateShareInfo(
        linkUrl: String?,
        fsId: Long,
        path: String?,
        size: String?,
        password: String?,
        ondup: String?,
        para: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * 取消文件列表分享
     */
    fun cancelShare(
        st: String,
        uk: String,
        shareIds: String?,
        para: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * 批量删除文件分享链接
     */
    fun cancelShares(shareIds: LongArray, para: CommonParameters): LiveData<Result<Boolean>>

    /**
     * 重置文件是否已经分享的状态
     */
    fun resetShareStatus(fsId: Long, para: CommonParameters, status: Int)

    /**
     * Loads email contacts for the given uk; shareData here is a plain Int, unlike the
     * ShareListPara that loadShareList takes.
     */
    fun loadEmailContacts(
        shareData: Int,
        uk: String,
        para: CommonParameters
    ): LiveData<Result<MutableList<EmailContact>>>

    /**
     * 发送邮件
     */
    fun sendShareEmail(
        uk: String, link: String, email: String,
        msg: String,
        para: CommonParameters
    ): LiveData<Result<Boolean>>
}
