/*
 * Rewrites each outgoing request with values from the CommonParameters it was built with. It signs
 * the URL through RequestSigner, choosing the passport or common form by path. It then passes a
 * Cookie string through four StokenManager calls in turn and adds the Cookie, User-Agent,
 * Content-Type and, when one exists, Referer headers. A non-200 reply to a non-HTTPS URL is closed
 * and the request is sent once more.
 */
package com.cyviren.compass.network.request

import android.text.TextUtils
import com.jaldevel.drive.base.network.StokenManager
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import okhttp3.Interceptor
import okhttp3.Response

@Tag("CommonParametersInterceptor")
class CommonParamsInterceptor(private val params : CommonParameters): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Destructuring takes the first two components of CommonParameters, in that order.
        val (bdstoken, psw) = params
        val instance = StokenManager(bdstoken)
        val originalRequest = chain.request()
        val url = originalRequest.url
        val builder = url.newBuilder().scheme(url.scheme).host(url.host)
        if (url.pathSegments.contains("passport")) {
            RequestSigner.applyPassport(builder)
        } else {
            RequestSigner.applyCommon(builder, bdstoken, psw)
        }

        // Starts from "ndus=<bdstoken>", or from an empty string when bdstoken is null or empty;
        // each StokenManager call receives the previous call's result.
        val cookie = instance.addPanPsc(if (TextUtils.isEmpty(bdstoken)) "" else "ndus=$bdstoken")
            .let { instance.addSToken(it) }
            .let { instance.addSafeBoxPwdToken(it) }
            .let { instance.addPanNdutFmt(it) }

        val newUrl = builder.build()
        val newRequest = originalRequest.newBuilder()
            .method(originalRequest.method, originalRequest.body)
            .addHeader("Cookie", cookie)
            .addHeader("User-Agent", RequestCommonParams.getUserAgent())
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .apply {
                val referer = RequestCommonParams.getReferer(newUrl.toString())
                // The Referer is looked up from the signed URL, so it reflects any signing
                // changes.
                if (referer != null) {
                    addHeader("Referer", referer)
                }
            }
            .url(newUrl)
            .build()

        val response = chain.proceed(newRequest)
        return if (response.code == 200 || newUrl.isHttps) {
            response
        } else {
            // 非 https 请求非 200 时改用 http 再请求一次
            response.close()
            chain.proceed(
                newRequest.newBuilder().url(builder.scheme("http").build()).build()
            )
        }
    }

}
