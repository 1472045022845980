/*
 * Gson model of the device's description in a bid request. Every default is read when the object
 * is built: each field makes its own getAdxClientMetadata call, and the user id comes from
 * AdSdkInitializer. A DeviceInfo made with no arguments is therefore a snapshot of the metadata at
 * that moment, not a value that updates later.
 */
package com.torsavio.united.international.ads.adx.model

import com.google.gson.annotations.SerializedName
import com.torsavio.united.international.ads.adx.getAdxClientMetadata
import com.torsavio.united.international.ads.init.AdSdkInitializer

/**
 * pixelRatio is turned into a Float here, so it is serialized as a single-precision number
 * whatever type the metadata returns.
 */
data class DeviceInfo(
    @SerializedName(
        value = "lmt"
    )
    private val limitAdTracking: Int = getAdxClientMetadata().getLimitAdTracking(),
    @SerializedName(
        value = "dnt"
    )
    private val doNotTrack: Int = getAdxClientMetadata().getDoNotTrack(),
    @SerializedName(
        value = "device_type"
    )
    private val deviceType: Int = getAdxClientMetadata().getDeviceType(),
    @SerializedName(
        value = "make"
    )
    private val make: String = getAdxClientMetadata().getMake(),
    @SerializedName(
        value = "model"
    )
    private val model: String = getAdxClientMetadata().getModel(),
    @SerializedName(
        value = "os"
    )
    private val os: String = getAdxClientMetadata().getOs(),
    @SerializedName(
        value = "osv"
    )
    private val osv: String = getAdxClientMetadata().getOsVersion(),
    @SerializedName(
        value = "hwv"
    )
    private val hwv: String = getAdxClientMetadata().getHardwareVersion(),
    @SerializedName(
        value = "pxratio"
    )
    private val pixelRatio: Float = getAdxClientMetadata().getPixelRatio().toFloat(),
    @SerializedName(
        value = "connection_type"
    )
    private val connectionType: Int = getAdxClientMetadata().getConnectionType(),
    @SerializedName(
        value = "ifa"
    )
    private val ifa: String = getAdxClientMetadata().getIfa(),
    @SerializedName(
        value = "ua"
    )
    private val ua: String = getAdxClientMetadata().getUserAgent(),
    @SerializedName(
        value = "user_uid"
    )
    private val userUid: Long = if (AdSdkInitializer.getUserId().isBlank()) {
        // A blank user id, including an empty one, is sent as 0 rather than being left out.
        0
    } else {
        // getUserId is called again here, and toLong throws NumberFormatException if the id is not
        // a plain decimal number.
        AdSdkInitializer.getUserId().toLong()
    },
)
