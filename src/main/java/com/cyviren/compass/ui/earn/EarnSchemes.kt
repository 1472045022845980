package com.cyviren.compass.ui.earn

/*
 * The app's old scheme, which the earn pages' scripts still name; EarnWebViewClient turns it into
 * the current one ("moder://"), as WapLauncherActivity does for old links.
 */

fun originScheme(): String = "synetor://"

fun originSchemePath(): String = "/synetor;"
