package com.jaldevel.drive.sniffer.parser

/** Works out what the resource at a url is; null when it can't be read or isn't one. */
interface IParser<T> {
    fun parse(url: String): T?
}
