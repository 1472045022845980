/*
 * Defines two guide kinds, SHARE and SAVE, tagged with integer codes 0 and 1.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

enum class GuideType(private val type: Int) {
    SHARE(0),

    SAVE(1)
}
