package com.jaldevel.drive.network.request

import com.jaldevel.drive.network.base.IApiFactory
import com.jaldevel.drive.network.base.ResponseParser

/** The factory that the app set at start with ResponseParser.setFactory. */
object RequestHolder {
    @JvmStatic
    val defaultFactory: IApiFactory
        get() = ResponseParser.getFactory()
}

/** The factory that the app set at start with ResponseParser.setFactory. */
object RequestConfig {
    @JvmStatic
    val apiFactory: IApiFactory
        get() = ResponseParser.getFactory()
}

/** Builds clients with the factory that the app set at start with ResponseParser.setFactory. */
object NetworkRequests {
    @JvmStatic
    fun <K : Any> create(
        commonParameters: com.jaldevel.drive.network.base.CommonParameters,
        path: String,
        clazz: Class<K>
    ): K = ResponseParser.getFactory().create(commonParameters, path, clazz)
}
