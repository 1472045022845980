package com.jaldevel.drive.business.widget.clickwidgets

import com.cyviren.compass.business.widget.doubleclick.DoubleClickController

/** The double-click guard under the name the detail page's helpers use. */
typealias ClickThrottle = DoubleClickController
