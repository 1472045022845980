/*
 * Loads native libraries from paths registered at runtime. initDynamicSoConfig must run first: it
 * stores the application context and installs each new path once through NativeLibLoader. Until it
 * has run, both load methods return without doing anything.
 */
package com.torsavio.united.international.dynamicso

import android.content.Context
import android.util.Log

import androidx.annotation.Keep

import java.io.File

@Keep
object DynamicSoLauncher {

    private var soPaths: MutableSet<String> = LinkedHashSet()

    private var ctx: Context? = null


    @JvmStatic
    fun loadLibrary(soName : String) {
        Log.e("hello",soName)
        // A bare name such as foo becomes libfoo.so before lookup.
        val fullName = "lib$soName.so"
        loadSoDynamically(fullName)
    }


    fun initDynamicSoConfig(context: Context, soPath: String) : Boolean{

        ctx = context.applicationContext

        // A path already in soPaths returns true without being installed again.
        if (!soPaths.contains(soPath)) {
            val ret = NativeLibLoader.installLibrary(context, File(soPath))
            soPaths.add(soPath)
            return ret
        } else {
            return true
        }
    }

    fun loadSoDynamically(file: File) {
        val context = ctx ?: return
        NativeLibLoader.loadFromFile(context, file)
    }

    fun loadSoDynamically(fileName: String) {
        val context = ctx ?: return
        NativeLibLoader.loadByName(context, fileName)
    }



}
