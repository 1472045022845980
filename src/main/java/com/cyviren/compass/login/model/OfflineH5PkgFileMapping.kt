/*
 * Holds a fixed, hard-coded list of seven offline package file names, each paired with an md5
 * string, exposed as the read-only loginMD5List.
 */
package com.cyviren.compass.login.model

/**
 * @Desc 离线包文件名称及其配置文件中的文件名的一对一对应关系表
 */
class OfflineH5PkgFileMapping {
    /**
     * Each new instance builds its own copy of this list.
     */
    val loginMD5List : List<MD5MapItem> = listOf(
        MD5MapItem("chunk-2d21b363.4e549f16.js","8d2be1bafae7fd86a134915b53ab8fb9"),
        MD5MapItem("chunk-88eb1fdc.2b6ce558.js","6cca3e210c5e3741e7a2f646d1f3d2ca"),
        MD5MapItem("chunk-vendors.993a924d.js","85f7a2b163b0d177dc23404334956808"),
        MD5MapItem("chunk-vendors.578103fc.js","fcb6ee004e56e5caba4e5c1ce35bd6c0"),
        MD5MapItem("loginCenter.c5119812.js","ccfc7623415cbb084244698c332737e9"),
        MD5MapItem("loginHome.902c741e.js","4a49fc5c779f29b4e1f5b8d2434f82a6"),
        MD5MapItem("resourcePlaza.674deddb.js","0fa5aaea6cdd092469e5456cacc91d6e")
       )
}
