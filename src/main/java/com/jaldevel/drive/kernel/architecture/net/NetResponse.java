package com.jaldevel.drive.kernel.architecture.net;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The answer to a {@link NetRequest}, read whole: the URL asked, the HTTP status, the headers and
 * the body, which parsers read as text.
 */
public class NetResponse {

    private final String url;
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    public NetResponse(String url, int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers != null ? headers : Collections.<String, List<String>>emptyMap();
        this.body = body != null ? body : new byte[0];
    }

    public NetResponse(String url, int statusCode, String content) {
        this(url, statusCode, null, content == null ? null : content.getBytes(StandardCharsets.UTF_8));
    }

    public String getUrl() {
        return url;
    }

    public String url() {
        return url;
    }

    public String getRequestUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** The first value of the header, matched without case; null if absent. */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getBytes() {
        return body;
    }

    /** The body as UTF-8 text. */
    public String getContent() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String getBody() {
        return getContent();
    }

    public String body() {
        return getContent();
    }

    public String readString() {
        return getContent();
    }
}
