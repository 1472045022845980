package com.jaldevel.drive.network.base;

/**
 * What every server answer tells about itself: its error number (0 is success), message and
 * request id, plus the "yme" response header that {@link ResponseParser} copies onto it, and the url
 * of the request that the parsers copy onto it.
 */
public abstract class BaseResponse {

    public abstract int getErrorNo();

    public abstract String getErrorMsg();

    public abstract String getRequestId();

    public abstract boolean isSuccess();

    public abstract String getHeaderYme();

    public abstract void setHeaderYme(String headerYme);

    private transient String requestUrl;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
