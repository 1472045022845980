/*
 * Holds home-page tip data in memory and serves it through the ContentProvider interface. The data
 * covers prompt bars, popups, one guide record, coupons, float windows, activity windows and one
 * activity card. A caller stores records with insert or bulkInsert on a path such as prompt or
 * coupon. It reads them back with query, as a MatrixCursor whose columns follow the matching
 * column array, and removes them with delete, where the clearData path empties every set at once.
 * All data lives in fields of this provider instance, so it lasts only as long as the process.
 */
package com.jaldevel.drive.home.tips

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.cyviren.compass.home.homecard.server.response.ActivityCardData
import com.cyviren.compass.home.homecard.server.response.CouponPopupResponse
import com.cyviren.compass.home.homecard.server.response.FloatWindowData
import com.cyviren.compass.home.homecard.server.response.PopupResponse
import com.cyviren.compass.home.homecard.server.response.PromptBar

class PageTipsContentProvider : ContentProvider() {
    /**
     * MatrixCursor.addRow places values by position, so entry i here must line up with element i
     * of the row array that query builds. That array holds these twelve values in the same order.
     */
    private val promptColumns =
        arrayOf(
            "type_code",
            "jump_url",
            "status",
            "total",
            "prize_type",
            "prize_detail",
            "icon_url",
            "button_text",
            "reward_text",
            "coupon_total_amount",
            "coupon_currency",
            "coupon_expire_time"
        )

    /**
     * Each popup row carries exactly these five values, in this order.
     */
    private val popupColumns =
        arrayOf(
            "type_code",
            "jump_url",
            "bg_type",
            "title",
            "content"
        )

    /**
     * The guide cursor always has one row, pairing userType with fissionJumpUrl.
     */
    private val guideColumns = arrayOf("user_type", "fission_jump_url")

    private val couponColumns =
        arrayOf(
            "product_id",
            "bind_google_product_id",
            "raw_google_product_id",
            "product_name",
            "customer_type",
            "expire_time",
            "total_amount",
            "currency",
            "jump_url"
        )

    /**
     * Shared by the floatWindow and activityWindow queries, since both lists hold FloatWindowData.
     */
    private val floatWindowColumns =
        arrayOf(
            "content",
            "jump_url",
            "title",
            "activity_id",
            "img_url",
            "priority",
            "frequency"
        )

    private val activityCardColumns =
        arrayOf(
            "jump_url",
            "title",
            "img_url",
            "button_text",
            "status",
            "activity_id"
        )

    /**
     * Only a guide insert sets this. Neither delete path resets it, so a guide query after a
     * delete still reports the last type.
     */
    private var userType: Int = 0
    /**
     * Each list is created by lazy on first access and then kept for the life of the provider.
     */
    private val promptList: MutableList<PromptBar> by lazy { mutableListOf<PromptBar>() }
    private val popupList: MutableList<PopupResponse> by lazy { mutableListOf<PopupResponse>() }
    private val floatWindowList: MutableList<FloatWindowData> by lazy { mutableListOf<FloatWindowData>() }
    /**
     * Holds the same type as floatWindowList but is filled only through the activityWindow path.
     */
    private val activityWindowList: MutableList<FloatWindowData> by lazy { mutableListOf<FloatWindowData>() }
    /**
     * Nullable: it starts as an empty string and becomes null after a guide or clearData delete,
     * so the fission_jump_url column may then read null.
     */
    private var fissionJumpUrl:String ?= ""
    private val couponList: MutableList<CouponPopupResponse> by lazy { mutableListOf<CouponPopupResponse>() }
    /**
     * A single card rather than a list; each insert on the activityCard path replaces it.
     */
    private var activityCard: ActivityCardData? = null

    // Codes 1..8 select the data set a URI path refers to
    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // A URI on this authority with any other path matches NO_MATCH (-1) and falls through
        // every branch in the methods below.
        addURI(pageTipsAuthority(), "prompt", 1)
        addURI(pageTipsAuthority(), "popup", 2)
        addURI(pageTipsAuthority(), "guide", 3)
        addURI(pageTipsAuthority(), "coupon", 4)
        addURI(pageTipsAuthority(), "floatWindow", 5)
        addURI(pageTipsAuthority(), "activityWindow", 6)
        addURI(pageTipsAuthority(), "clearData", 7)
        addURI(pageTipsAuthority(), "activityCard", 8)
    }

    /**
     * There is nothing to load, because all state starts empty in the fields.
     */
    override fun onCreate(): Boolean {
        return true
    }

    @Synchronized
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        if (uriMatcher.match(uri) == 1) {
            val matrixCursor = MatrixCursor(promptColumns)
            // Each stored PromptBar becomes one row, in insertion order; an empty list gives a
            // cursor with the columns and zero rows.
            promptList.asSequence().map {
                arrayOf(
                    it.typeCode,
                    it.jumpUrl,
                    it.status,
                    it.total,
                    it.prizeType,
                    it.prizeDetail,
                    it.iconUrl,
                    it.buttonText,
                    it.rewardText,
                    it.couponTotalAmount,
                    it.currency,
                    it.expiredTime,
                )
            }.forEach { matrixCursor.addRow(it) }
            // Registers the cursor to watch this URI, so a change notification sent for the same
            // path reaches observers of the cursor.
            matrixCursor.setNotificationUri(context?.contentResolver, uri)
            return matrixCursor
        } else if (uriMatcher.match(uri) == 2) {
            val matrixCursor = MatrixCursor(popupColumns)
            popupList.asSequence().map {
                arrayOf(
                    it.typeCode,
                    it.jumpUrl,
                    it.bgType,
                    it.title,
                    it.content
                )
            }.forEach { matrixCursor.addRow(it) }
            matrixCursor.setNotificationUri(context?.contentResolver, uri)
            return matrixCursor
        } else if (uriMatcher.match(uri) == 3) {
            val matrixCursor = MatrixCursor(guideColumns)
            // Before any guide insert, this row reads (0, "").
            matrixCursor.addRow(arrayOf(userType, fissionJumpUrl))
            matrixCursor.setNotificationUri(context?.contentResolver, uri)
            return matrixCursor
        } else if (uriMatcher.match(uri) == 4) {
            val matrixCursor = MatrixCursor(couponColumns)
            couponList.asSequence().map {
                arrayOf(
                    it.productId,
                    it.bindGoogleProductId,
                    it.rawGoogleProductId,
                    it.productName,
                    it.customerType,
                    it.expireTime,
                    it.totalAmount,
                    it.currency,
                    it.jumpUrl
                )
            }.forEach { matrixCursor.addRow(it) }
            matrixCursor.setNotificationUri(context?.contentResolver, uri)
            return matrixCursor
        } else if (uriMatcher.match(uri) == 5) {
            return queryFloatWindow(uri)
        } else if (uriMatcher.match(uri) == 6) {
            return queryActivityWindow(uri)
        } else if (uriMatcher.match(uri) == 8) {
            return queryActivityCard(uri)
        }

        // Reached for clearData and for unmatched paths, so callers must handle a null cursor.
        return null
    }

    private fun queryFloatWindow(uri: Uri): Cursor? {
        val matrixCursor = MatrixCursor(floatWindowColumns)
        // Only the first stored window becomes a row. For example, after three inserts the cursor
        // holds one row built from the first, and the other two stay stored until a delete.
        if (floatWindowList.isNotEmpty()) {
            floatWindowList[0].let {
                matrixCursor.addRow(
                    arrayOf(
                        it.content,
                        it.jumpUrl,
                        it.title,
                        it.activityId,
                        it.imgUrl,
                        it.priority,
                        it.frequency
                    )
                )
            }
        }
        matrixCursor.setNotificationUri(context?.contentResolver, uri)
        return matrixCursor
    }

    /**
     * Same as queryFloatWindow, but it reads activityWindowList.
     */
    private fun queryActivityWindow(uri: Uri): Cursor? {
        val matrixCursor = MatrixCursor(floatWindowColumns)
        if (activityWindowList.isNotEmpty()) {
            activityWindowList[0].let {
                matrixCursor.addRow(
                    arrayOf(
                        it.content,
                        it.jumpUrl,
                        it.title,
                        it.activityId,
                        it.imgUrl,
                        it.priority,
                        it.frequency
                    )
                )
            }
        }
        matrixCursor.setNotificationUri(context?.contentResolver, uri)
        return matrixCursor
    }

    private fun queryActivityCard(uri: Uri): Cursor? {
        val matrixCursor = MatrixCursor(activityCardColumns)
        // The cursor gets one row when a card is stored and stays empty otherwise.
        activityCard?.let {
            matrixCursor.addRow(
                arrayOf(
                    it.jumpUrl,
                    it.title,
                    it.imgUrl,
                    it.buttonText,
                    it.status,
                    it.activityId
                )
            )
        }
        matrixCursor.setNotificationUri(context?.contentResolver, uri)
        return matrixCursor
    }

    /**
     * Returns no MIME type for any path.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Nothing is stored and null is returned when no values are given.
        if (values == null) {
            return null
        }
        if (uriMatcher.match(uri) == 1) {
            promptList.add(
                PromptBar(values)
            )
        } else if (uriMatcher.match(uri) == 2) {
            popupList.add(PopupResponse(values))
        } else if (uriMatcher.match(uri) == 3) {
            // The values must hold user_type. A missing key makes getAsInteger return null, which
            // cannot go into the non-null Int.
            userType = values.getAsInteger("user_type")
            fissionJumpUrl = values.getAsString("fission_jump_url")
        } else if (uriMatcher.match(uri) == 4) {
            couponList.add(CouponPopupResponse(values))
        } else if (uriMatcher.match(uri) == 5) {
            floatWindowList.add(FloatWindowData(values))
        } else if (uriMatcher.match(uri) == 6) {
            activityWindowList.add(FloatWindowData(values))
        } else if (uriMatcher.match(uri) == 8) {
            activityCard = ActivityCardData(values)
        }
        // The input URI comes back for every path, including clearData and unmatched ones, which
        // store nothing.
        return uri
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        if (uriMatcher.match(uri) == 1) {
            // also reads the size before clear runs, so the count of removed rows is returned.
            return promptList.size.also { promptList.clear() }
        } else if (uriMatcher.match(uri) == 2) {
            return popupList.size.also { popupList.clear() }
        } else if (uriMatcher.match(uri) == 3) {
            // Only the url is cleared, and this branch falls through to return 0.
            fissionJumpUrl = null
        } else if (uriMatcher.match(uri) == 4) {
            return couponList.size.also { couponList.clear() }
        } else if (uriMatcher.match(uri) == 5) {
            return floatWindowList.size.also { floatWindowList.clear() }
        } else if (uriMatcher.match(uri) == 6) {
            return activityWindowList.size.also { activityWindowList.clear() }
        } else if (uriMatcher.match(uri) == 7) {
            // The count is summed before clearAllData runs. For example, 2 prompts, 1 popup, 0
            // coupons, 3 float windows, 0 activity windows and a stored card give 2+1+0+3+0+1 = 7.
            // The guide values add nothing to the count.
            return (promptList.size + popupList.size + couponList.size + floatWindowList.size + activityWindowList.size + (if (activityCard == null) 0 else 1))
                .also { clearAllData() }
        } else if (uriMatcher.match(uri) == 8) {
            // Returns 1 if a card was present and 0 otherwise, then drops the card.
            return (if (activityCard == null) 0 else 1)
                .also { activityCard = null }
        }

        return 0
    }

    /**
     * Empties every list and drops the card and the url, but leaves userType as it is.
     */
    private fun clearAllData() {
        promptList.clear()
        popupList.clear()
        fissionJumpUrl = null
        couponList.clear()
        floatWindowList.clear()
        activityWindowList.clear()
        activityCard = null
    }

    @Synchronized
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        // An empty array returns -1 rather than 0 and stores nothing.
        if (values.isEmpty()) {
            return -1
        }
        if (uriMatcher.match(uri) == 1) {
            values.forEach {
                promptList.add(PromptBar(it))
            }
        } else if (uriMatcher.match(uri) == 2) {
            values.forEach {
                popupList.add(PopupResponse(it))

            }
        } else if (uriMatcher.match(uri) == 4) {
            values.forEach {
                couponList.add(CouponPopupResponse(it))

            }
        } else if (uriMatcher.match(uri) == 5) {
            values.forEach {
                floatWindowList.add(FloatWindowData(it))

            }
        } else if (uriMatcher.match(uri) == 6) {
            values.forEach {
                activityWindowList.add(FloatWindowData(it))

            }
        } else if (uriMatcher.match(uri) == 8) {
            // Only the first element builds the card. For example, with three values the card
            // comes from the first one and the call still returns 3.
            values.let {
                activityCard = ActivityCardData(it.first())
            }
        }
        // The array size is returned for any path, including guide, clearData and unmatched ones,
        // which store nothing here.
        return values.size
    }

    /**
     * Nothing is ever changed here; a stored record is replaced only by a delete followed by a
     * fresh insert.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

}
