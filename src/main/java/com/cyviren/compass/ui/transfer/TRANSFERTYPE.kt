package com.cyviren.compass.ui.transfer

/**
 * Which transfer list a banner is shown in.
 */
enum class TRANSFERTYPE {
    UPLOAD,
    DOWNLOAD
}
