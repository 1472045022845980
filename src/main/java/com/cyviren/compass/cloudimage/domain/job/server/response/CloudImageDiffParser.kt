/*
 * Turns a cloud media diff response into local database changes and returns the next cursor paired
 * with a has-more flag. parse3 decodes the body with Gson and maps decode failures to the declared
 * JSON, IO or remote exceptions. handleResponse then chooses between a reset and storing the
 * items. A reset clears rows and the stored diff keys, while a normal page splits the items into
 * inserts and deletions and rewrites their tag rows. One class serves both images and videos,
 * selected by `from`.
 */
package com.cyviren.compass.cloudimage.domain.job.server.response

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.ErrorNoChecker
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.CloudImageProviderHelper
import com.cyviren.compass.cloudimage.domain.DefaultCloudImageRepository
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract
import com.cyviren.compass.ui.cloudfile.FileCategory
import java.io.IOException
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

@Tag("CloudImageDiffParser")
class CloudImageDiffParser(
    private val from: String,
    private val context: Context,
    private val bduss: String,
    private val uid: String
) : IApiResultParseable<Pair<String, Boolean>> {

    private val repository = DefaultCloudImageRepository()
    /**
     * Suffix of the one-time reset flag key; changing it makes the first diff afterwards run a
     * full reset once.
     */
    private val versionTag = "_1.6.0"

    @Throws(JSONException::class, RemoteException::class, IOException::class)
    override fun parse3(response: NetResponse): Pair<String, Boolean> {
        // Declared outside the try so the catch blocks can reread the raw body.
        var content: String? = null
        val responseBean: CloudImageDiffResponse
        try {
            content = response.body()
            "$from parse result:$content".d()
            responseBean =
                ResponseGsonFactory().createGson().fromJson(content, CloudImageDiffResponse::class.java)
            responseBean.requestUrl = response.url()
        } catch (e: JsonSyntaxException) {
            // The body is reread as plain JSON only to get errno, and a missing errno yields 0. A
            // body that is not a JSON object makes JSONObject throw JSONException here.
            val errorNo =  JSONObject(content).optInt("errno")

            // Errno 0 means the server reported no error, so the failure is treated as malformed
            // data rather than a remote error.
            if (errorNo == 0) {
                throw JSONException(e.message)
            }
            // This case only logs; the remote exception below is still thrown.
            if (errorNo == -6 && !TextUtils.isEmpty(Account.instance.secretKey)) {
                "bduss is invaldate".d()
            }
            "errno:$errorNo".d()
            throw ServiceHelper.buildRemoteException(errorNo, null, null)
        } catch (e: JsonIOException) {
            throw IOException(e.message)
        } catch (e: JsonParseException) {
            throw JSONException(e.message)
        } catch (e: IllegalArgumentException) {
            throw JSONException(e.message)
        }
        return handleResponse(responseBean)
    }

    private fun handleResponse(response: CloudImageDiffResponse): Pair<String, Boolean> {
        // The first run without this flag forces reset code 4: rows of this media category are
        // wiped (plus tag rows for images) and the flag is saved. The reset cursor is then
        // returned so the caller starts over.
        if (!ConfigManager3.instance.contains("reset_cloud_image_diff_with_version$versionTag")){
            resetData(4)
            ConfigManager3.instance.putBoolean("reset_cloud_image_diff_with_version$versionTag", true)
            return Pair("cursor_image_reset", true)
        }
        // Codes 1 to 4 clear state and return the reset cursor, while 0 or any other code falls
        // through to normal handling.
        if (resetData(response.reset)) {
            "handleReset".d()
            return Pair("cursor_image_reset", true)
        }
        // With no list and an errno that ErrorNoChecker flags, the call fails and the response is
        // attached to the exception.
        if (null == response.imageList && ErrorNoChecker.checkErrorNo(response.errorNo)) {
            throw ServiceHelper.buildRemoteException(response.errorNo, null, response)
        }
        // Any nonzero errno fails here even when a list is present, so images2DB only ever sees
        // errno 0.
        if (response.errorNo != 0) {
            throw ServiceHelper.buildRemoteException(response.errorNo, null, response)
        }
        images2DB(response)
        return Pair(response.cursor, response.isHasMore)
    }

    /**
     * Returns true only after state has been cleared. Code 1 clears just the config keys, codes 2
     * and 3 also delete every tag row for uid, and code 4 deletes this category's media rows.
     */
    private fun resetData(reset: Int): Boolean {
        when (reset) {
            0 -> return false
            1 -> {
                // Nothing to delete; only the stored diff state is cleared
            }

            2 -> {
                delete(ImageTagContract.tagsUri(uid), context)
            }

            3 -> {
                delete(ImageTagContract.tagsUri(uid), context)
            }

            4 -> {
                if (TextUtils.equals(from, "video")) {
                    // The delete is narrowed by the CATEGORY column to the enum ordinal of the
                    // media kind.
                    delete(CloudMediaContract.CLOUD_MEDIA_URI(uid), context).where(CloudMediaContract.CATEGORY).values(FileCategory.VIDEO.ordinal)
                }else if (TextUtils.equals(from, "image")) {
                    delete(CloudMediaContract.CLOUD_MEDIA_URI(uid), context).where(CloudMediaContract.CATEGORY).values(FileCategory.IMAGE.ordinal)
                    delete(ImageTagContract.tagsUri(uid), context)
                }
            }

            else -> return false
        }
        // Dropping the stored cursor and the success and merge flags makes the next diff start
        // from the beginning.
        ConfigManager3.instance.remove("cloud_image_diff_cursor")
        ConfigManager3.instance.remove("is_diff_cloud_image_success")
        ConfigManager3.instance.remove("has_merged_to_cloud_image")
        ConfigManager3.instance.commit()
        return true
    }

    /**
     * Example: a list holding fsId 0, a deleted fsId 5 and fsId 7 with tags a and b gives: 0
     * skipped, deletions [5], one media row, newFids [7], and two tag rows.
     */
    private fun images2DB(response: CloudImageDiffResponse) {
        val helper = CloudImageProviderHelper()
        val cloudImages = response.imageList ?: return
        ("imageList.length" + cloudImages.size).d()
        val deletedfids = LinkedList<Long>()
        val newFids = LinkedList<Long>()
        val imageContentValues =
            LinkedList<android.content.ContentValues>()
        val imageTags = LinkedList<android.content.ContentValues>()
        val contentUri = CloudMediaContract.CLOUD_MEDIA_URI(uid)
        for (image in cloudImages) {
            // Items without a positive fsId or a path are ignored entirely, neither inserted nor
            // deleted.
            if (image.fsId <= 0 || TextUtils.isEmpty(image.path)) {
                continue
            }
            if (image.isDeleted) {
                deletedfids.add(image.fsId)
            } else {
                val contentValues = helper.getInsertValuesFromResponse(image)
                imageContentValues.add(contentValues)
                newFids.add(image.fsId)
                image.tags?.forEach { tag ->
                    imageTags.add(ContentValues {
                        ImageTagContract.fsIdColumn - image.fsId
                        ImageTagContract.tagIdColumn - tag.tagId
                    }
                    )
                }
            }
        }
        val contentResolver: ContentResolver = context.contentResolver
        // The insert is skipped when every item was deleted or filtered out.
        if (!imageContentValues.isEmpty()) {
            contentResolver {
                contentUri + imageContentValues
            }
        }
        repository.deleteCloudImages(
            context, uid, bduss, deletedfids
        )
        // Old tags of every re-sent fsId are removed before the new ones are inserted, so an item
        // whose tags were dropped ends with none. Reversing the two calls would erase the fresh
        // tags.
        repository.deleteImageTags(context, uid, newFids)
        repository.insertImageTags(context, uid, imageTags)
        // Releases the array once it has been stored.
        response.imageList = null
    }
}
