/*
 * ActivityBanner is a banner record mapped by Gson that can also be rebuilt from one row of a
 * database Cursor. fromCursor looks up each column by the names in ActivityBannerContract. A
 * missing column or a failed read counts as null. It then fills defaults: an empty key and
 * language, type 1 and sort 0. A row with no image URL gives null instead of a banner. The two
 * colour fields are never read from the cursor.
 */
package com.cyviren.compass.business.core.model

import android.database.Cursor
import com.google.gson.annotations.SerializedName

class ActivityBanner(
    @SerializedName("id") val id: String?,
    @SerializedName("key") private val key: String,
    @SerializedName("type") private val type: Int,
    @SerializedName("language") private val language: String,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("jumpUrl") val jumpUrl: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("title_sub") val titleSub: String?,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("sort") private val sort: Int,
    @SerializedName("title_color") private val titleColor: String?,
    @SerializedName("title_sub_color") private val titleSubColor: String?
) {
    companion object {
        /**
         * The cursor must already sit on a row. If it does not, each getString throws and the
         * exception is caught, so imageUrl ends up null and the method returns null.
         */
        fun fromCursor(cursor: Cursor): ActivityBanner? {
            // getColumnIndex returns -1 for an unknown column name, so a negative index means the
            // column is absent and the value becomes null.
            val bannerIdIndex = cursor.getColumnIndex(ActivityBannerContract.idColumn.toString())
            val bannerId = if (bannerIdIndex < 0) null else try {
                cursor.getString(bannerIdIndex)
            } catch (e: Exception) {
                null
            }

            val keyIndex = cursor.getColumnIndex(ActivityBannerContract.keyColumn.toString())
            val key = (if (keyIndex < 0) null else try {
                cursor.getString(keyIndex)
            } catch (e: Exception) {
                null
            }) ?: ""

            val typeIndex = cursor.getColumnIndex(ActivityBannerContract.typeColumn.toString())
            // type is stored as text and parsed. For example, "3" gives 3. Both "" and a
            // non-numeric "x" give 1: the empty check skips parsing, and the NumberFormatException
            // is caught.
            val type = (if (typeIndex < 0) null else try {
                cursor.getString(typeIndex)?.takeIf { it.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }) ?: 1

            val languageIndex = cursor.getColumnIndex(ActivityBannerContract.languageColumn.toString())
            val language = (if (languageIndex < 0) null else try {
                cursor.getString(languageIndex)
            } catch (e: Exception) {
                null
            }) ?: ""

            val imageUrlIndex = cursor.getColumnIndex(ActivityBannerContract.imageUrlColumn.toString())
            val imageUrl = if (imageUrlIndex < 0) null else try {
                cursor.getString(imageUrlIndex)
            } catch (e: Exception) {
                null
            }

            // imageUrl is the only field whose absence drops the whole row; every other column
            // falls back to null or a default.
            if (imageUrl == null) {
                return null
            }

            val jumpUrlIndex = cursor.getColumnIndex(ActivityBannerContract.jumpUrlColumn.toString())
            val jumpUrl = if (jumpUrlIndex < 0) null else try {
                cursor.getString(jumpUrlIndex)
            } catch (e: Exception) {
                null
            }

            val titleIndex = cursor.getColumnIndex(ActivityBannerContract.titleColumn.toString())
            val title = if (titleIndex < 0) null else try {
                cursor.getString(titleIndex)
            } catch (e: Exception) {
                null
            }

            val titleSubIndex = cursor.getColumnIndex(ActivityBannerContract.titleSubColumn.toString())
            val titleSub = if (titleSubIndex < 0) null else try {
                cursor.getString(titleSubIndex)
            } catch (e: Exception) {
                null
            }

            val videoUrlIndex = cursor.getColumnIndex(ActivityBannerContract.videoUrlColumn.toString())
            val videoUrl = if (videoUrlIndex < 0) null else try {
                cursor.getString(videoUrlIndex)
            } catch (e: Exception) {
                null
            }

            val sortIndex = cursor.getColumnIndex(ActivityBannerContract.sortColumn.toString())
            // sort is parsed the same way as type but defaults to 0, so rows with a missing or
            // unparsable sort all rank alike.
            val sort = (if (sortIndex < 0) null else try {
                cursor.getString(sortIndex)?.takeIf { it.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }) ?: 0

            // Both colour fields get the same fixed string instead of values from the cursor.
            return ActivityBanner(
                id = bannerId,
                key = key,
                type = type,
                language = language,
                imageUrl = imageUrl,
                jumpUrl = jumpUrl,
                title = title,
                titleSub = titleSub,
                videoUrl = videoUrl,
                sort = sort,
                titleColor = "-16777216",
                titleSubColor = "-16777216"
            )
        }
    }
}
