/*
 * Reads and writes share-resource guide records for one user through the content resolver, with
 * every call building the record URI from the uid. Every method returns before touching the
 * resolver when uid is null, so a repository made without a user does nothing. The lookup matches
 * on resource id and guide type together, while the update matches on resource id alone. All four
 * methods are marked for worker threads because they go through the content resolver.
 */
package com.cyviren.compass.shareresource.domain

import android.content.Context
import androidx.annotation.WorkerThread
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecord
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract

@Tag("GuiderecordRepository")
class GuiderecordRepository(val context: Context, val uid: String?) {

    @WorkerThread
    fun clearGuiderecords() {
        if (uid == null) {
            return
        }

        // The operation targets the user's whole record URI, with no selection narrowing it to
        // particular rows.
        context.contentResolver {
            -ShareResourceGuideRecordContract.guideRecordUri(uid).notify(Disable.ALL)
        }
    }

    @WorkerThread
    fun getGuiderecordByShareResId(shareResId: Long, guideType: Int): ShareResourceGuideRecord? {
        if (uid == null) {
            return null
        }
        
        // Filters on shareResId and guideType, binding the two values in the same order as the
        // columns. The block below runs with the cursor as its receiver and builds the single
        // result.
        return ShareResourceGuideRecordContract.guideRecordUri(uid).select()
            .where(
                ShareResourceGuideRecordContract.shareResId,
                ShareResourceGuideRecordContract.guideType
            )
            .and(shareResId, guideType).toOne(context) {
                // A missing column, an empty value or an unparsable value reads as null
                val shareResIdIndex = getColumnIndex(ShareResourceGuideRecordContract.shareResId.toString())
                // Each value is read as a string and then parsed. A numeric string such as "42"
                // becomes 42L, while text like "4x" throws inside the try and becomes null. The
                // same pattern repeats for all three columns.
                val shareResIdValue: Long? = if (shareResIdIndex >= 0) {
                    try {
                        val value = getString(shareResIdIndex)
                        if (value.isNullOrEmpty()) null else value.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                val guideTypeIndex = getColumnIndex(ShareResourceGuideRecordContract.guideType.toString())
                val guideTypeValue: Int? = if (guideTypeIndex >= 0) {
                    try {
                        val value = getString(guideTypeIndex)
                        if (value.isNullOrEmpty()) null else value.toInt()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                val appearedDateIndex = getColumnIndex(ShareResourceGuideRecordContract.appearedDate.toString())
                val appearedDateValue: Long? = if (appearedDateIndex >= 0) {
                    try {
                        val value = getString(appearedDateIndex)
                        if (value.isNullOrEmpty()) null else value.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // Fields that failed to read stay null in the record, and the lookup is not
                // aborted.
                ShareResourceGuideRecord(shareResIdValue, guideTypeValue, appearedDateValue)
            }
    }

    @WorkerThread
    fun insertGuiderecord(shareResourceGuideRecord: ShareResourceGuideRecord) {
        if (uid == null) {
            return
        }
        context.contentResolver {
            // Writes all three fields of the given record as content values against this user's
            // URI.
            ShareResourceGuideRecordContract.guideRecordUri(uid) + ContentValues {
                ShareResourceGuideRecordContract.shareResId - shareResourceGuideRecord.shareResourceId
                ShareResourceGuideRecordContract.guideType - shareResourceGuideRecord.guideType
                ShareResourceGuideRecordContract.appearedDate - shareResourceGuideRecord.appearedDate
            }
        }
    }

    @WorkerThread
    fun updateGuiderecordByShareResId(shareResId: Long, appearedDate: Long) {
        if (uid == null) {
            return
        }
        // Matches rows by shareResId only, passed as a string selection argument, and changes only
        // appearedDate. Every guide type stored for that resource therefore receives the same
        // date.
        context.contentResolver {
            set(
                ShareResourceGuideRecordContract.guideRecordUri(uid),
                "${ShareResourceGuideRecordContract.shareResId} = ?",
                arrayOf(shareResId.toString())
            ) {
                ShareResourceGuideRecordContract.appearedDate - appearedDate
            }
        }
    }

}
