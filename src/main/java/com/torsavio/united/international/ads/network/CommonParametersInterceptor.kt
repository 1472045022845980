/*
 * Rewrites each outgoing request with common query parameters, a cookie built from the session
 * values and fixed headers, then sends it. CookieHelper builds the cookie from the ndus entry,
 * adding the panPSC, stoken and ndut-format values in turn. The PSC and format values come from
 * providers in AdSdkInitializer.params and default to empty. A response other than 200 is closed
 * and the same request is sent once more, whatever the second outcome.
 */
package com.torsavio.united.international.ads.network

import android.text.TextUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.adx.adxClientMetadata
import com.torsavio.united.international.ads.init.AdSdkInitializer
import okhttp3.Interceptor

@Tag("CommonParametersInterceptor")
class CommonParametersInterceptor(
    private val commonParameters: CommonParameters
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val cookieHelper = with(commonParameters) {
            CookieHelper(bduss)
        }
        val request = chain.request()
        request.url.host
        val httpUrlBuilder = request.url.newBuilder().scheme(request.url.scheme).host(request.url.host)
        httpUrlBuilder.addCommonParams()

        val cookie = with(commonParameters) {
            // No ndus entry is added when the session value is empty.
            val ndusParam = if (TextUtils.isEmpty(bduss)) "" else "ndus=$bduss"

            val panPSC = AdSdkInitializer.params?.panPSC?.invoke() ?: ""
            val withPanpsc = cookieHelper.appendPanpsc(ndusParam, panPSC)

            val withStoken = cookieHelper.appendStoken(withPanpsc)
            val panNdutFmt = AdSdkInitializer.params?.panNdutFmt?.invoke() ?: ""
            cookieHelper.appendNdutFormat(withStoken, panNdutFmt)
        }

        val httpUrl = httpUrlBuilder.build()

        // addHeader appends, so a header of the same name already on the request stays alongside
        // the new one.
        val requestWithCommonParameters = request.newBuilder().method(request.method, request.body)
            .addHeader("Cookie", cookie)
            .addHeader("User-Agent", adxClientMetadata.userAgent)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .url(httpUrl).build()

        val networkConfig = AdSdkInitializer.params?.httpDnsOptions
        networkConfig?.requestFilter
        var response = chain.proceed(requestWithCommonParameters)
        // Any code other than 200, including other 2xx codes, triggers the one repeat.
        if (response.code != 200) {
            // OkHttp needs the earlier response closed before the chain proceeds again.
            response.close()
            response = chain.proceed(requestWithCommonParameters)
        }
        return response
    }
}
