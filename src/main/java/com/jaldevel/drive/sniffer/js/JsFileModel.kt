/*
 * Pairs a script's name with its JavaScript source text.
 */
package com.jaldevel.drive.sniffer.js

data class JsFileModel(
    val name: String,
    val js: String
)
