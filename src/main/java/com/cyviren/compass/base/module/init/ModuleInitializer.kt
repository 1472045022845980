package com.cyviren.compass.base.module.init

/**
 * Sets up the app module named [name] when a screen first needs it. Nothing in the tree names a
 * module, and the image pager passes "" (no module), so there is nothing to set up.
 */
class ModuleInitializer(val name: String)
