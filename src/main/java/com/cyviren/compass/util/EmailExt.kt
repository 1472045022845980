package com.cyviren.compass.util

import android.util.Patterns

/** Whether the text is an email address. */
fun CharSequence.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
