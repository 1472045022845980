/*
 * Provides a fixed list of three MD5MapItem entries, each pairing a script file name with its
 * expected MD5 text.
 */
package com.jaldevel.drive.login.model

/**
 * 离线包文件与对应的MD5
 */
internal class OfflineH5PkgFileMapping {

    val loginMD5List = listOf(
        MD5MapItem("loginHome.3b42a116.js", "e67381aa77c069610a94845f61707b7c"),
        MD5MapItem("chunk-vendors.6588b4bd.js", "97fb8d29d158cdae16cbeb5b661164db"),
        MD5MapItem("badjs.min.2.1.2.terabox.js", "8513584cc02795770597289daa3a893c")
    )
}
