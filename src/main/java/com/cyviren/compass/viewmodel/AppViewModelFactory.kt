/*
 * Process-wide view model factory. It builds BaseViewModel subclasses by reflection through a
 * constructor that takes an Application, and passes every other class to AndroidViewModelFactory.
 * The single instance is created lazily under a lock.
 */
package com.cyviren.compass.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.BaseApplication

class AppViewModelFactory private constructor(private val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (BaseViewModel::class.java.isAssignableFrom(modelClass)) {
            return try {
                // Needs a public constructor whose only parameter is Application, or
                // getConstructor throws.
                modelClass.getConstructor(Application::class.java).newInstance(application)
            } catch (e: Exception) {
                // With logging on, the failure is rethrown as DevelopException so it surfaces
                // early. Otherwise creation falls back to the parent factory.
                if (Logger.enable) {
                    throw DevelopException(e)
                }
                super.create(modelClass)
            }
        }
        return super.create(modelClass)
    }

    companion object {

        @Volatile
        private var instance: AppViewModelFactory? = null

        @JvmStatic
        fun getOrCreate(application: Application = BaseApplication.getInstance2()): AppViewModelFactory {
            // Double-checked locking on a volatile field. The Application passed on the first call
            // is kept, and later arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: AppViewModelFactory(application).also { instance = it }
            }
        }

        /**
         * Each of these aliases returns the same shared instance.
         */
        @JvmStatic
        fun getInstance(application: Application): AppViewModelFactory = getOrCreate(application)

        @JvmStatic
        fun getFactory(application: Application): AppViewModelFactory = getOrCreate(application)

        @JvmStatic
        fun factoryOf(application: Application): AppViewModelFactory = getOrCreate(application)

        @JvmStatic
        fun create(application: Application): AppViewModelFactory = getOrCreate(application)

        @JvmStatic
        fun get(application: Application): AppViewModelFactory = getOrCreate(application)
    }
}
