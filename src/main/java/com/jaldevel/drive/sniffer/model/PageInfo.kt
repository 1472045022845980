/*
 * Holds the page context attached to a sniff result: page type, referer, source, cookie and user
 * agent.
 */
package com.jaldevel.drive.sniffer.model

data class PageInfo(
    val pageType: Int = 0,
    val refer: String = "",
    val from: String = "",
    val cookie: String = "",
    val ua: String = "",
)
