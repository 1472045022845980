package com.jaldevel.drive.home.tips

import com.cyviren.compass.home.tips.HomeTipsUris

/**
 * The authority PageTipsContentProvider serves; HomeTipsUris builds its URIs on the same one.
 */
fun pageTipsAuthority(): String = HomeTipsUris.getAuthority()
