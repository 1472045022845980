package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues

/**
 * Rows for PageTipsContentProvider's "popup" table, keyed as PopupResponse(ContentValues) reads them.
 */
fun PopupResponse.popupToContentValues(): ContentValues = ContentValues().apply {
    put("type_code", typeCode)
    put("jump_url", jumpUrl)
    put("bg_type", bgType)
    put("title", title)
    put("content", content)
}

/**
 * Rows for PageTipsContentProvider's "coupon" table, keyed as CouponPopupResponse(ContentValues) reads them.
 */
fun CouponPopupResponse.couponPopupToContentValues(): ContentValues = ContentValues().apply {
    put("product_id", productId)
    put("bind_google_product_id", bindGoogleProductId)
    put("raw_google_product_id", rawGoogleProductId)
    put("product_name", productName)
    put("customer_type", customerType)
    put("expire_time", expireTime)
    put("total_amount", totalAmount)
    put("currency", currency)
    put("jump_url", jumpUrl)
}
