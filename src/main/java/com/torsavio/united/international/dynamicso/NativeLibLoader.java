/*
 * Native library helpers. installLibrary adds a library location to the context's class loader
 * through ClassLoaderPatcher and reports success as a boolean. Both load methods cut a
 * three-character prefix and suffix and pass the remaining name to ReLinker, which also loads
 * dependencies recursively.
 */
package com.torsavio.united.international.dynamicso;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.torsavio.united.international.dynamicso.reflect.ClassLoaderPatcher;

import java.io.File;

class NativeLibLoader {

    public static boolean installLibrary(Context context, File lib) {
        try {
            ClassLoaderPatcher.install(context.getClassLoader(), lib);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    // Strips the "lib" prefix and ".so" suffix before loading
    public static void loadFromFile(Context context, File file) {
        String name = file.getName();
        // For libfoo.so (length 9), substring(3, 6) yields foo; names shorter than six characters
        // throw.
        name = name.substring(3, name.length() - 3);
        ReLinker.recursively()
                .loadLibrary(context, name);
    }

    public static void loadByName(Context context, String name) {
        name = name.substring(3, name.length() - 3);
        ReLinker.recursively()
                .loadLibrary(context, name);
    }

}
