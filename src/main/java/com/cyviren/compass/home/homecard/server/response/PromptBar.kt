/*
 * Holds one prompt bar entry that can be built from Gson JSON, a ContentValues map, a Cursor row
 * or a Parcel. Each path puts defaults in place of absent or unparsable values. The JSON keys
 * "img_url" and "jump_text" differ from the "icon_url" and "button_text" keys read from
 * ContentValues and Cursor. The coupon fields have no @SerializedName, so Gson matches them by
 * property name. Parcel writing and reading must keep the same field order, and equality looks
 * only at typeCode, jumpUrl and iconUrl.
 */
package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.google.gson.annotations.SerializedName

data class PromptBar(
    @SerializedName("type_code")
    val typeCode: Int = 0,
    @SerializedName("jump_url")
    val jumpUrl: String? = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("prize_type")
    val prizeType: Int = 0,
    @SerializedName("prize_detail")
    val prizeDetail: String? = "",
    @SerializedName("img_url")
    val iconUrl: String? = "",
    @SerializedName("jump_text")
    val buttonText: String? = "",
    @SerializedName("reward_text")
    val rewardText: String? = "",
    val couponTotalAmount: Double? = 0.0,
    val currency: String? = "",
    val expiredTime: Long? = 0
) : Parcelable {
    /**
     * Builds the bar from stored values under storage key names, not the JSON names, so
     * "coupon_currency" fills currency. A getAs* call returns null when the key is missing or its
     * value cannot be converted, and that null becomes 0, 0.0 or "".
     */
    constructor(values: ContentValues) : this(
        typeCode = values.getAsInteger("type_code") ?: 0,
        jumpUrl = values.getAsString("jump_url") ?: "",
        status = values.getAsInteger("status") ?: 0,
        total = values.getAsInteger("total") ?: 0,
        prizeType = values.getAsInteger("prize_type") ?: 0,
        prizeDetail = values.getAsString("prize_detail") ?: "",
        iconUrl = values.getAsString("icon_url") ?: "",
        buttonText = values.getAsString("button_text") ?: "",
        rewardText = values.getAsString("reward_text") ?: "",
        couponTotalAmount = values.getAsDouble("coupon_total_amount") ?: 0.0,
        currency = values.getAsString("coupon_currency") ?: "",
        expiredTime = values.getAsLong("coupon_expire_time") ?: 0
    )

    /**
     * Reads prizeDetail as a byte count and formats it once, on first access. A null or
     * non-numeric detail such as "abc" becomes 0L before it reaches the formatter.
     */
    val formatSize: String by lazy {
        val fileSize = prizeDetail?.toLongOrNull() ?: 0L
        FileSizeFormatter.formatFileSize(fileSize)
    }

    /**
     * Looks up each column by name, and getColumnIndex returns -1 for a missing column, which
     * gives null. Values are read as text and then parsed, so any exception from reading or
     * parsing also gives null. Only the Int fields fall back to 0; the String fields,
     * couponTotalAmount and expiredTime stay null, unlike in the ContentValues constructor.
     */
    constructor(cursor: Cursor): this(
        typeCode = cursor.getColumnIndex("type_code").let {
            if (it < 0)
                null
            else try {
                // An empty string is turned into null before parsing. For example, "12" gives 12,
                // while "" gives null and then 0, and "1.5" makes toInt throw, which is caught and
                // also gives 0.
                cursor.getString(it)?.takeIf { typeCode -> typeCode.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: 0,
        jumpUrl = cursor.getColumnIndex("jump_url").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        status = cursor.getColumnIndex("status").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)?.takeIf { status -> status.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: 0,
        total = cursor.getColumnIndex("total").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)?.takeIf { total -> total.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: 0,
        prizeType = cursor.getColumnIndex("prize_type").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)?.takeIf { prizeType -> prizeType.isNotEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: 0,
        prizeDetail = cursor.getColumnIndex("prize_detail").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        iconUrl = cursor.getColumnIndex("icon_url").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        buttonText = cursor.getColumnIndex("button_text").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        rewardText = cursor.getColumnIndex("reward_text").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        couponTotalAmount = cursor.getColumnIndex("coupon_total_amount").let {
            if (it < 0)
                null
            else try {
                // Parses the text as a Double, so "9.99" gives 9.99. With no elvis fallback, a
                // missing, empty or malformed value leaves the amount null.
                cursor.getString(it)?.takeIf { couponTotalAmount -> couponTotalAmount.isNotEmpty() }?.toDouble()
            } catch (e: Exception) {
                null
            }
        },
        currency = cursor.getColumnIndex("coupon_currency").let {
            if (it < 0)
                null
            else try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        },
        expiredTime = cursor.getColumnIndex("coupon_expire_time").let {
            if (it < 0)
                null
            else try {
                // Parses the expiry as a Long; a value written with a decimal point throws and is
                // caught as null.
                cursor.getString(it)?.takeIf { expiredTime -> expiredTime.isNotEmpty() }?.toLong()
            } catch (e: Exception) {
                null
            }
        }
    )


    /**
     * These three checks compare typeCode with fixed codes, so at most one of them can be true for
     * a given bar.
     */
    fun isPullNewUserActivity(): Boolean = typeCode == 3001

    fun isResourceConfig(): Boolean = typeCode == 3003

    fun isCoupon(): Boolean = typeCode == 3004

    /**
     * Replaces the data-class equals, so two bars that differ only in status, total or the coupon
     * fields compare equal. TextUtils.equals also treats two null strings as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is PromptBar &&
                typeCode == other.typeCode &&
                TextUtils.equals(jumpUrl, other.jumpUrl) &&
                TextUtils.equals(iconUrl, other.iconUrl)
    }

    /**
     * Combines the same three fields that equals compares, so equal bars hash alike; a null string
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = typeCode
        result = 31 * result + (jumpUrl?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match createFromParcel exactly. The nullable Double and Long are
     * each written after an int flag, 0 for null and 1 for present.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(typeCode)
        writeString(jumpUrl)
        writeInt(status)
        writeInt(total)
        writeInt(prizeType)
        writeString(prizeDetail)
        writeString(iconUrl)
        writeString(buttonText)
        writeString(rewardText)
        // Writes a flag of 1 and then the value, so the reader knows a Double follows.
        couponTotalAmount.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(it)
            }
        }
        writeString(currency)
        expiredTime.let {
            if (it == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(it)
            }
        }
    }

    class PromptBarCreator : Parcelable.Creator<PromptBar> {
        override fun createFromParcel(parcel: Parcel): PromptBar {
            return with(parcel) {
                // Passes arguments by position in declaration order, so reordering the constructor
                // parameters would silently swap values read from the Parcel.
                PromptBar(
                    readInt(),
                    readString(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    if (readInt() == 0) {
                        // A flag of 0 means nothing was written after it, so no double is read
                        // here.
                        null
                    } else {
                        readDouble()
                    },
                    readString(),
                    if (readInt() == 0) {
                        null
                    } else {
                        readLong()
                    }
                )
            }
        }

        /**
         * Returns an array with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<PromptBar?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PromptBar> = PromptBarCreator()
    }
}
