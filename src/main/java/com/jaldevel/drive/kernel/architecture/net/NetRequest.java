package com.jaldevel.drive.kernel.architecture.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: GET sends the parameters in the query, POST as a form body.
 * {@link #execute()} runs it and gives the whole answer, whatever its status.
 */
public class NetRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String url;
    private String method;
    private final NetParams params;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int timeoutMillis = 30_000;

    public NetRequest(String url, String method, NetParams params) {
        this.url = url;
        this.method = POST.equalsIgnoreCase(method) ? POST : GET;
        this.params = params != null ? params : new NetParams();
    }

    public NetRequest(String url, NetParams params) {
        this(url, GET, params);
    }

    /** Switches the request to POST or (for anything else) GET. */
    public NetRequest setMethod(String method) {
        this.method = POST.equalsIgnoreCase(method) ? POST : GET;
        return this;
    }

    public NetRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public NetRequest setTimeout(int millis) {
        timeoutMillis = millis;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public NetParams getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The URL that is opened: for GET with the parameters appended. */
    public String getRequestUrl() {
        if (POST.equals(method) || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public NetResponse execute() throws IOException {
        String requestUrl = getRequestUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (POST.equals(method)) {
                byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] content = in == null ? new byte[0] : readAll(in);
            Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            return new NetResponse(requestUrl, status, responseHeaders, content);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
