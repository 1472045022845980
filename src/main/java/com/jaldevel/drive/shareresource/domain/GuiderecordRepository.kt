/*
 * Works on per-account guide records through the Android content resolver, and every operation
 * addresses a URI built from the uid. Each method first checks the uid and, when it is null, does
 * nothing or returns null. Writes build ContentValues from a ShareResourceGuideRecord's three
 * fields, updates match on shareResId alone, and the lookup matches on the shareResId plus
 * guideType pair and parses every column from its string form.
 */
package com.jaldevel.drive.shareresource.domain

import android.content.Context
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceGuideRecord
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke

@Tag("GuiderecordRepository")
class GuiderecordRepository(val context: Context, uid: String?) {

    /**
     * Fixed at construction, so a repository made with a null uid stays inert for its whole life:
     * each write returns early and the lookup returns null.
     */
    val uid = uid

    fun insertGuiderecord(shareResourceGuideRecord: ShareResourceGuideRecord) {
        // Bound to a local so the non-null value is captured by the resolver block below when it
        // builds the per-uid URI.
        val currentUid = uid ?: return
        context.contentResolver {
            // Each contract column is paired with the matching record field, so all three fields
            // of the record go out in one ContentValues set.
            ShareResourceGuideRecordContract.guideRecordUri(currentUid) + ContentValues {
                ShareResourceGuideRecordContract.shareResId - shareResourceGuideRecord.shareResourceId
                ShareResourceGuideRecordContract.guideType - shareResourceGuideRecord.guideType
                ShareResourceGuideRecordContract.appearedDate - shareResourceGuideRecord.appearedDate
            }
        }
    }

    fun clearGuiderecords() {
        val currentUid = uid ?: return
        // No selection is given here, so the call targets the uid's URI as a whole rather than any
        // single shareResId.
        context.contentResolver {
            -ShareResourceGuideRecordContract.guideRecordUri(currentUid).notify(Disable.ALL)
        }
    }

    fun updateGuiderecordByShareResId(shareResId: Long, appearedDate: Long) {
        val currentUid = uid ?: return
        context.contentResolver {
            // The selection matches on shareResId only, with the id bound as a placeholder
            // argument: shareResId 42 becomes the argument array ["42"], and every matching row is
            // affected whatever its guideType, unlike the lookup below, which also filters by
            // guideType.
            ShareResourceGuideRecordContract.guideRecordUri(currentUid).set(
                "${ShareResourceGuideRecordContract.shareResId} = ?",
                arrayOf(shareResId.toString())
            ) {
                // Only appearedDate is written, so the shareResId and guideType of matching rows
                // keep their values.
                ShareResourceGuideRecordContract.appearedDate - appearedDate
            }
        }
    }

    /**
     * Filters on both shareResId and guideType, with the two values given in the same order as the
     * two columns; the three fields are parsed separately, so a bad guideType still leaves
     * shareResId and appearedDate filled.
     */
    fun getGuiderecordByShareResId(shareResId: Long, guideType: Int): ShareResourceGuideRecord? {
        val currentUid = uid ?: return null
        return ShareResourceGuideRecordContract.guideRecordUri(currentUid).select()
            .where(ShareResourceGuideRecordContract.shareResId, ShareResourceGuideRecordContract.guideType)
            .and(shareResId, guideType)
            .toOne(context) {
                // A missing column, an empty value or an unparsable value is read as null
                ShareResourceGuideRecord(
                    getColumnIndex(ShareResourceGuideRecordContract.shareResId.toString()).let { index ->
                        try {
                            // getColumnIndex reports a missing column with a negative index, so
                            // the value is skipped without reading.
                            if (index < 0) {
                                null
                            } else {
                                // Values come back through getString and are parsed, so a stored
                                // "1700" yields 1700L, while "abc" makes toLong throw
                                // NumberFormatException.
                                getString(index).run { if (isNullOrEmpty()) null else this.toLong() }
                            }
                        } catch (e: Exception) {
                            // Catching Exception covers both the parse failure and any failure of
                            // the cursor read itself.
                            null
                        }
                    },
                    getColumnIndex(ShareResourceGuideRecordContract.guideType.toString()).let { index ->
                        try {
                            if (index < 0) {
                                null
                            } else {
                                // toInt rejects anything outside the Int range, so a stored
                                // 3000000000 ends up null here even though the same text would
                                // parse in the Long columns.
                                getString(index).run { if (isNullOrEmpty()) null else this.toInt() }
                            }
                        } catch (e: Exception) {
                            null
                        }
                    },
                    getColumnIndex(ShareResourceGuideRecordContract.appearedDate.toString()).let { index ->
                        try {
                            if (index < 0) {
                                null
                            } else {
                                // Parsed the same way as shareResId, so an empty appearedDate
                                // stays null rather than becoming 0.
                                getString(index).run { if (isNullOrEmpty()) null else this.toLong() }
                            }
                        } catch (e: Exception) {
                            null
                        }
                    }
                )
            }
    }
}
