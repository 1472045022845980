package com.jaldevel.drive.network.base

import okhttp3.Interceptor

/**
 * Builds the client interface [K] of one server path, with the account's [CommonParameters] put on
 * every request. A path that doesn't start with "http" is resolved against the configured host.
 */
interface IApiFactory {

    fun <K : Any> createApiWithInterceptors(
        commonParameters: CommonParameters,
        interceptors: List<Interceptor>,
        path: String,
        clazz: Class<K>,
        readTimeOut: Int
    ): K

    fun <K : Any> create(commonParameters: CommonParameters, path: String, clazz: Class<K>, readTimeOut: Int): K =
        createApiWithInterceptors(commonParameters, emptyList(), path, clazz, readTimeOut)

    fun <K : Any> create(commonParameters: CommonParameters, path: String, clazz: Class<K>): K =
        create(commonParameters, path, clazz, 0)

    fun <K : Any> createApi(commonParameters: CommonParameters, path: String, clazz: Class<K>, readTimeOut: Int): K =
        create(commonParameters, path, clazz, readTimeOut)

    fun <K : Any> createApi(commonParameters: CommonParameters, path: String, clazz: Class<K>): K =
        create(commonParameters, path, clazz, 0)

    companion object {
        @JvmStatic
        fun <K : Any> create(factory: IApiFactory, commonParameters: CommonParameters, path: String, clazz: Class<K>): K =
            factory.create(commonParameters, path, clazz)
    }
}
