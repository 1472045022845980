package com.cyviren.compass.base.utils

/** The status bar helpers under the name some pages import. */
typealias StatusBarHelper = StatusBarUtils
