package com.jaldevel.drive.kernel.architecture.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. {@link #toString()} gives them as a URL-encoded
 * query ("a=1&b=x%20y"); a key put with a null value is sent alone ("recursion").
 */
public class NetParams extends LinkedHashMap<String, String> {

    public NetParams() {
    }

    public NetParams(Map<String, String> params) {
        super(params);
    }

    public NetParams add(String key, String value) {
        put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey()));
            if (entry.getValue() != null) {
                query.append('=').append(encode(entry.getValue()));
            }
        }
        return query.toString();
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
