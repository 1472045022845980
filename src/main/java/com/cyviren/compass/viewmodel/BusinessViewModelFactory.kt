package com.cyviren.compass.viewmodel

/** The business screens' name for the app's view-model factory. */
typealias BusinessViewModelFactory = AppViewModelFactory
