/*
 * Common parent that AppViewModelFactory builds through its Application constructor.
 */
package com.cyviren.compass.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
}
