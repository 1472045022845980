package com.jaldevel.drive.kernel.util

import com.cyviren.compass.wap.launch.SchemeChecker

/** True when the url uses the app's own scheme, whose links the app handles itself. */
fun String.isAppScheme(): Boolean = SchemeChecker.isModerScheme(this)
