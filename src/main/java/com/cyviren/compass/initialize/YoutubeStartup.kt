/*
 * Startup task that, off the main thread, sets up the web player environment with the application
 * instance and then starts a login. dependencies() orders it after NavigateResumedBarrier.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.international.webplayer.account.login.LoginWork
import com.torsavio.united.international.webplayer.parser.YoutubeEnvInitializer
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess

@MultipleProcess("")
object YoutubeStartup : AndroidStartup<Unit>() {
    override fun create(context: Context) {
        initYoutube(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> {
        return listOf(NavigateResumedBarrier::class.java)
    }

    /**
     * This is public so it can be called outside the startup chain. It uses the shell application
     * rather than the passed context, and initialization must come before login.
     */
    fun initYoutube(context: Context) {
        YoutubeEnvInitializer.initialize(BaseShellApplication.getInstance())
        LoginWork().login()
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }
}
