/*
 * Holds the device CUID and app version strings used by the ads code.
 */
package com.torsavio.united.international.ads

class AppCommonParams(val cuid: String, val versionName: String, val versionCode: String)
