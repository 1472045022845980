/*
 * In debug builds only, sends a request to the scheme, host and port of the mock URL stored for
 * its encoded path, keeping the path and query.
 */
package com.cyviren.compass.network.request

import android.net.Uri
import com.jaldevel.drive.kernel.architecture.debug.sever.DebugServerHostPersistence
import com.jaldevel.drive.kernel.debug.config.DebugConfig
import okhttp3.Interceptor
import okhttp3.Response

class DebugHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url
        val mockUrl = DebugServerHostPersistence.findUsedMockUrl(url.encodedPath)
        try {
            if (DebugConfig.isDebug() && !mockUrl.isNullOrEmpty()
            ) {
                val uri = Uri.parse(mockUrl)
                // An empty scheme or host, or a port of -1 (what Uri.getPort gives when none is
                // written), makes HttpUrl.Builder throw; the catch then keeps the original
                // request.
                request = request.newBuilder()
                    .url(
                        url.newBuilder()
                            .scheme(uri.scheme ?: "")
                            .host(uri.host ?: "")
                            .port(uri.port)
                            .build()
                    )
                    .build()
            }
        } catch (e: Exception) {
            // 地址无效时沿用原请求
        }
        return chain.proceed(request)
    }
}
