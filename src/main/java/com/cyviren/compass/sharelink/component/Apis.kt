/*
 * Top-level helpers for share-link features that hold no state of their own and read the current
 * account from Account.instance. They update a file's share notice type through the IShareLink
 * service found via ComponentManager, and expose that notice type as LiveData fed by a throttled
 * cursor loader. They also open the platform share chooser, with a filtered dialog as a fallback,
 * start the email and list activities, and build file share controllers.
 */
package com.cyviren.compass.sharelink.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.loader.app.LoaderManager
import com.valnetec.drive.R
import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.database.extension.CursorLoaderCallback
import com.torsavio.kotlin.database.extension.FetchLoader
import com.torsavio.kotlin.database.extension.LifecycleViewModelStoreOwner
import com.torsavio.kotlin.database.extension.getContext
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract
import com.cyviren.compass.sharelink.model.SystemShareHelper
import com.cyviren.compass.sharelink.ui.ShareLinkEmailActivity
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.sharelink.ui.controller.FileShareController
import com.cyviren.compass.ui.share.IFileShareController
import com.cyviren.compass.ui.share.ShareOption

/**
 * If the base activity callback or the IShareLink service is missing, the safe calls make this a
 * silent no-op. Otherwise it sends notice type 1 for fsId.
 */
fun notifyShareLink(context: Context, fsId: Long) {
    val sharelinkService = ComponentManager.getInstance().getBaseActivityCallback()
        ?.getService(IShareLink::class.java.name) as IShareLink?
    sharelinkService?.updateShareFileNoticeType(
        fsId,
        Account.instance.buildCommonParameters(context),
        1
    )
}

fun observeShareFileNotice(owner: LifecycleOwner, fsId: Long): LiveData<Int?> {
    // The URI depends on the access token, so the query is scoped to the currently signed-in
    // account.
    val uri = ShareLinkFileNoticeContract.noticeUri(Account.instance.accessToken)
    val query = uri.select(ShareLinkFileNoticeContract.noticeTypeColumn)
        .where(ShareLinkFileNoticeContract.fsIdColumn).and(fsId)
    // Gives null when no row matches, and 0 when a row exists but the column is absent, empty or
    // not an integer. Any other value is parsed, so "3" gives 3 and "abc" gives 0.
    val parser: Cursor.() -> Int? = {
        if (moveToFirst()) {
            val columnIndex = getColumnIndex(ShareLinkFileNoticeContract.noticeTypeColumn.toString())
            var noticeType: Int? = null
            if (columnIndex >= 0) {
                try {
                    val value = getString(columnIndex)
                    if (!value.isNullOrEmpty()) {
                        noticeType = value.toInt()
                    }
                } catch (e: Exception) {
                }
            }
            noticeType ?: 0
        } else {
            null
        }
    }
    // When no context can be obtained, no loader is started and the returned LiveData never
    // receives a value.
    val context = owner.getContext()
    val lifecycleOwner = LifecycleViewModelStoreOwner(owner)
    val result = MutableLiveData<Int?>()
    if (context != null) {
        val loaderManager = LoaderManager.getInstance(lifecycleOwner)
        val loader = FetchLoader(context, QueryParams(query), result, parser, null)
        // Passes 1000 ms as the update throttle, which limits how often content changes reach the
        // LiveData.
        loader.setUpdateThrottle(1000L)
        val callback = CursorLoaderCallback(loaderManager, loader)
        // Loader id combines lifecycle, query, parser and result type
        loaderManager.initLoader(
            lifecycleOwner.lifecycle.d("lifecycle").hashCode() +
                query.hashCode().d("query") +
                parser.javaClass.hashCode().d("lambda") +
                Int::class.hashCode().d("type"),
            null,
            callback
        )
    }
    return result
}

fun shareText(activity: Activity, content: String) {
    val sendIntent = Intent(Intent.ACTION_SEND)
    sendIntent.type = "text/plain"
    // FLAG_ACTIVITY_NEW_TASK is set on the send intent that is handed to the chooser.
    sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    sendIntent.putExtra(Intent.EXTRA_TEXT, content)
    val createChooser =
        Intent.createChooser(sendIntent, activity.resources.getString(R.string.share))
    if (createChooser != null) {
        activity.startActivity(createChooser)
    } else {
        // The fallback queries text/plain share targets, passing this single class name and two
        // empty strings, then shows the share dialog with the same send intent.
        val applications =
            arrayOf("com.jaldevel.drive.ui.EnterShareFileActivity")
        val systemShareHelper = SystemShareHelper()
        val filterClasses = systemShareHelper.queryShareTargets(
            activity.applicationContext, "text/plain", applications, "", "")
        systemShareHelper.showShareDialog(
            activity,
            R.string.share,
            filterClasses!!,
            sendIntent
        )
    }
}

fun openShareLinkEmail(
    context: Context,
    fsId: Long,
    shareLinkText: String,
    link: String
) {
    val intent = ShareLinkEmailActivity.createIntent(
        context,
        fsId,
        shareLinkText,
        link
    )
    // Only an Activity can receive a result, so request code 201 is used for it; any other context
    // starts the screen without a result.
    if (context is Activity) {
        context.startActivityForResult(intent, 201)
    } else {
        context.startActivity(intent)
    }
}

/**
 * Unlike openShareLinkEmail, this passes no link and never waits for a result.
 */
fun openShareEmail(context: Context, fsId: Long, shareLinkText: String) {
    context.startActivity(
        ShareLinkEmailActivity.createIntent(
            context,
            fsId,
            shareLinkText
        )
    )
}

/**
 * Callers who omit them get a null share listener and a file count of -1.
 */
fun createFileShareController(
    activity: Activity,
    shareOption: ShareOption,
    shareListener: Handler? = null,
    fileCount: Int = -1
): IFileShareController = FileShareController(activity, shareOption, shareListener, fileCount)

fun Activity.createFileShareController(shareOption: ShareOption): IFileShareController =
    createFileShareController(this, shareOption)

fun openShareLinkList(context: Context, fsId: Long) {
    context.startActivity(ShareLinkListActivity.getIntentByFsId(context, fsId))
}

/**
 * Always returns the constant 1.
 */
fun getVersion(): Int = 1
