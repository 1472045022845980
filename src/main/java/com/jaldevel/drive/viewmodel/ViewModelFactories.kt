package com.jaldevel.drive.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * The app's one ViewModel factory (AppViewModelFactory), which builds the app's view models with
 * the application. It needs the app's BaseApplication: another application fails fast.
 */
object ViewModelFactories {

    @JvmStatic
    val viewModelFactoryProvider: ViewModelFactories
        get() = this

    @JvmStatic
    fun getInstance(application: Application): ViewModelProvider.Factory =
        AppViewModelFactory.getOrCreate(application as BaseApplication)

    @JvmStatic
    fun createFactory(application: Application): ViewModelProvider.Factory = getInstance(application)

    @JvmStatic
    fun createFactory(): ViewModelProvider.Factory = AppViewModelFactory.getOrCreate()

    @JvmStatic
    fun getFactory(application: Application): ViewModelProvider.Factory = getInstance(application)

    @JvmStatic
    fun provideFactory(application: Application): ViewModelProvider.Factory = getInstance(application)

    @JvmStatic
    fun provide(application: Application): ViewModelProvider.Factory = getInstance(application)

    @JvmStatic
    fun create(application: Application): ViewModelProvider.Factory = getInstance(application)
}
