/*
 * Declares the share-link operations the feature exposes: listing, creating, updating, cancelling
 * and clearing links, loading email contacts and the outbox, fetching a share URL and verifying a
 * share code. Every method takes CommonParameters for the request context. All methods except
 * updateShareFileNoticeType return a LiveData of Result, so callers observe success or failure
 * later instead of getting a value back from the call.
 */
package com.cyviren.compass.sharelink.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.sharelink.domain.job.ShareListPara
import com.cyviren.compass.sharelink.domain.job.TransferShareListPara
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import com.cyviren.compass.sharelink.model.EmailContact

interface IShareLink {

    /**
     * The list comes back as a ShareListResponse wrapped in Result, so paging fields stay with the
     * caller.
     */
    fun getShareList(param: ShareListPara, commonParameters: CommonParameters): LiveData<Result<ShareListResponse>>

    /**
     * 生成短链
     */
    fun createShareLink(
        fsIds: String, shareId: String, periodStr: String, passwd: String?,
        commonParameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * 更新短链
     */
    fun updateShareLink(
        shareId: String, period: Long, shortUrl: String, passwd: String, fsId: String,
        compress: String?, commonParameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * 获取联系人
     */
    fun getEmailContacts(
        size: Int, pageNo: String, commonParameters: CommonParameters
    ): LiveData<Result<List<EmailContact>>>

    /**
     * 获取发件箱
     */
    fun getManageShareList(param: TransferShareListPara, commonParameters: CommonParameters): LiveData<Result<ManageResponse>>

    /**
     * 清空分享链接
     */
    fun clearAllShares(commonParameters: CommonParameters): LiveData<Result<Boolean>>

    /**
     * 取消分享链接
     */
    fun cancelShares(
        shareIds: LongArray,
        commonParameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * Returns nothing, so a caller has no result to observe for this update. Note that
     * commonParameters comes before noticeType here.
     */
    fun updateShareFileNoticeType(fsId: Long, commonParameters: CommonParameters, noticeType: Int)
    /**
     * Resolves the share URL for a single file, identified by its fsId.
     */
    fun getShareUrl(fsId: Long, commonParameters: CommonParameters): LiveData<Result<String>>
    /**
     * Takes userId explicitly alongside CommonParameters and yields only a Boolean outcome.
     */
    fun verifyShareCode(
        userId: String,
        shortUrl: String,
        vCode: String,
        commonParameters: CommonParameters
    ): LiveData<Result<Boolean>>
}
