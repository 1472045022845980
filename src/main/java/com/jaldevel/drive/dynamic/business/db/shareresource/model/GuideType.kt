/*
 * Enum pairing the SHARE and SAVE guide kinds with the integer codes 0 and 1.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

enum class GuideType(private val type: Int) {
    SHARE(0),
    SAVE(1)
}
