package com.cyviren.compass.ui.cloudfile

/**
 * A cloud file's category as the server and the local tables store it. The ordinal is the stored
 * number (the same numbers as [com.jaldevel.drive.cloudfile.utils.FileType.getFileCategory]), so the
 * order of the entries must not change.
 */
enum class FileCategory {
    UNKNOWN,
    VIDEO,
    MUSIC,
    IMAGE,
    DOC,
    APP,
    OTHER,
    BT;

    val value: Int get() = ordinal
}
