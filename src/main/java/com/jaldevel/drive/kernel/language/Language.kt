package com.jaldevel.drive.kernel.language

import com.jaldevel.drive.kernel.locale.LocaleUtils

/** The language code the server expects in "lang" parameters: the app's current language. */
fun getLanguageCode(): String = LocaleUtils.getLanguageCode()
