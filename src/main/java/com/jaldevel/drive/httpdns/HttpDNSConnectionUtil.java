/*
 * Opens an HttpURLConnection for a URL, optionally sending it to an address resolved by
 * HttpDNSManager while keeping the original host name. Over https that name is used for the Host
 * header, SNI and certificate checks. Without a resolved address the original URL is opened with
 * the given headers and nothing else changed. Any exception is logged and null is returned.
 */
package com.jaldevel.drive.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.jaldevel.drive.kernel.BaseShellApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDNSConnectionUtil {
    /**
     * 新建Https请求链接
     *
     * @param urlStr 请求链接
     * @param headers 请求头
     * @return 请求链接 HttpURLConnection
     */
    public static HttpURLConnection openHttpConnection(String urlStr,
                                                       Map<String, String> headers,
                                                       boolean isForceEnableDns) {
        HttpURLConnection httpConn = null;
        try {
            URL originalURL = new URL(urlStr);
            boolean isHttps = urlStr.startsWith("https://");
            // Resolution happens only when isForceEnableDns is set, and an empty result falls back
            // to the plain URL below.
            String requestUrl = isForceEnableDns
                    ? HttpDNSManager.resolveIp(BaseShellApplication.getInstance(), originalURL.getHost()) : "";
            if (!TextUtils.isEmpty(requestUrl)) {
                String newUrl = urlStr.replaceFirst(originalURL.getHost(), requestUrl);
                URL newURL = new URL(newUrl);

                httpConn = (HttpURLConnection) newURL.openConnection();

                //请求头带入
                setHeaders(httpConn, headers);

                //添加Host请求头
                String headerHost = originalURL.getHost();
                // Set after the caller's headers, so it replaces any Host in that map and carries
                // the name that the resolved address no longer holds.
                httpConn.setRequestProperty("Host", headerHost);
                //禁用重定向
                if (!isHttps) {
                    // Plain http over a resolved address returns here with redirects off, while
                    // https continues below.
                    httpConn.setInstanceFollowRedirects(false);
                    return httpConn;
                }
            }

            // Reached with no connection only when no address was resolved.
            if (httpConn == null) {
                httpConn = (HttpURLConnection) originalURL.openConnection();
                setHeaders(httpConn, headers);
                return httpConn;
            }
            // The resolved https connection gets redirects off, an SNI socket factory built from
            // itself, and a verifier that checks the certificate against the Host header, falling
            // back to the URL host when that header is unset.
            httpConn.setInstanceFollowRedirects(false);
            if (httpConn instanceof HttpsURLConnection) {
                // 设置TLS SNI
                HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
                httpsConn.setSSLSocketFactory(new TlsSniSocketFactory((HttpsURLConnection) httpConn));
                httpsConn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String host = httpsConn.getRequestProperty("Host");
                        if (null == host) {
                            host = httpsConn.getURL().getHost();
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                });
            }
            return httpConn;
        } catch (MalformedURLException e) {
            Log.w("SNIUtil", "recursiveRequest MalformedURLException", e);
        } catch (IOException e) {
            Log.w("SNIUtil", "recursiveRequest IOException");
        } catch (Exception e) {
            Log.w("SNIUtil", "unknow exception");
        }
        return null;
    }

    private static void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
