package com.jaldevel.drive.sniffer.http

/** Response headers that the sniffer reads to tell a media resource from the rest. */
enum class HttpResponseHeaderType(val headerName: String) {
    CONTENT_TYPE("Content-Type"),
    CONTENT_LENGTH("Content-Length"),
    CONTENT_ENCODING("Content-Encoding"),
}

/** Request headers that the sniffer reads. */
enum class HttpRequestHeaderType(val headerName: String) {
    REFERER("Referer"),
}
