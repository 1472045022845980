/*
 * Holds a tag's configuration record as Gson reads it, with one name field per language. Its
 * companion picks the tag name for the device language from a cursor row.
 */
package com.cyviren.compass.cloudimage.tag.model

import android.database.Cursor
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.google.gson.annotations.SerializedName
import java.util.Locale

class ImageTag {

    /**
     * Each SerializedName sets the JSON key that Gson maps to the field, so renaming the property
     * does not change that key.
     */
    @SerializedName("tag_id")
    private var tagId: Int = 0

    @SerializedName("tag_name_en")
    private var tagNameEn: String? = null

    @SerializedName("tag_name_es")
    private var tagNameEs: String? = null

    @SerializedName("tag_name_hi")
    private var tagNameHi: String? = null

    @SerializedName("tag_name_id")
    private var tagNameId: String? = null

    @SerializedName("tag_name_ja")
    private var tagNameJa: String? = null

    @SerializedName("tag_name_ko")
    private var tagNameKo: String? = null

    @SerializedName("tag_name_ru")
    private var tagNameRu: String? = null

    @SerializedName("tag_name_th")
    private var tagNameTh: String? = null

    @SerializedName("tag_name_ar")
    private var tagNameAr: String? = null

    @SerializedName("tag_name_pt")
    private var tagNamePt: String? = null

    @SerializedName("tag_name_vi")
    private var tagNameVi: String? = null

    @SerializedName("is_show")
    private var isShow: Int = 0

    @SerializedName("is_modify")
    private var isModify: Int = 0

    companion object TagNameCompanion {



        /**
         * Chooses the column from the language of LocaleUtils.getLocale(). A null locale or any
         * unlisted language, English included, uses the English column.
         */
        fun readLocalizedName(cursor: Cursor): String {
            // 获取本地Locale
            val locale: Locale? = LocaleUtils.getLocale()
            val language = locale?.language.orEmpty()
            // Java's Locale reports Indonesian as the legacy code "in", so that branch selects
            // TAG_NAME_ID.
            val columnName = when (language) {
                "es" -> ImageTagConfigContract.TAG_NAME_ES
                "hi" -> ImageTagConfigContract.TAG_NAME_HI
                "in" -> ImageTagConfigContract.TAG_NAME_ID
                "ja" -> ImageTagConfigContract.TAG_NAME_JA
                "ko" -> ImageTagConfigContract.TAG_NAME_KO
                "ru" -> ImageTagConfigContract.TAG_NAME_RU
                "th" -> ImageTagConfigContract.TAG_NAME_TH
                "ar" -> ImageTagConfigContract.TAG_NAME_AR
                "pt" -> ImageTagConfigContract.TAG_NAME_PT
                "vi" -> ImageTagConfigContract.TAG_NAME_VI
                //"en" 默认英语
                else -> ImageTagConfigContract.TAG_NAME_EN
            }
            var tagName: String? = null
            // 读取某列字符串数据
            cursor
                .getColumnIndex(columnName.toString())
                .takeIf {
                    it >= 0
                }?.apply {
                    // A missing column or a failing read leaves tagName null. The receiver of this
                    // apply is the column index.
                    try {
                        tagName = cursor.getString(this)
                    } catch (e: Exception) {
                        // 忽略所有异常
                    }
                }
            // 本地名称，后退为英文名称
            if (tagName == null) {
                // Only null triggers the English fallback; an empty localized string is returned
                // as it is.
                cursor
                    .getColumnIndex(ImageTagConfigContract.TAG_NAME_EN.toString())
                    .takeIf {
                        it >= 0
                    }?.apply {
                        try {
                            tagName = cursor.getString(this)
                        } catch (e: Exception) {
                            // 忽略所有异常
                        }
                    }
            }
            // Returns an empty string when neither column yields a value.
            return tagName.orEmpty()
        }

    }

}
