package com.torsavio.united.international.dynamicso.reflect;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Puts a directory first in the native library search path of an app class loader (a
 * BaseDexClassLoader), so that System.loadLibrary finds the .so files downloaded into it. Any
 * failure (a class loader of another kind, a platform without these fields) is thrown to the
 * caller, which then treats the directory as not installed.
 */
public final class ClassLoaderPatcher {

    private ClassLoaderPatcher() {
    }

    public static void install(ClassLoader classLoader, File libDir) throws Throwable {
        if (classLoader == null || libDir == null) {
            throw new IllegalArgumentException("classLoader=" + classLoader + " libDir=" + libDir);
        }
        Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
        Field dirsField = ReflectionUtils.findField(pathList, "nativeLibraryDirectories");
        Object dirs = dirsField.get(pathList);
        List<File> newDirs = new ArrayList<>();
        newDirs.add(libDir);
        if (dirs instanceof Collection) {
            for (Object dir : (Collection<?>) dirs) {
                if (dir instanceof File && !libDir.equals(dir)) {
                    newDirs.add((File) dir);
                }
            }
        } else if (dirs instanceof File[]) {
            for (File dir : (File[]) dirs) {
                if (!libDir.equals(dir)) {
                    newDirs.add(dir);
                }
            }
            dirsField.set(pathList, newDirs.toArray(new File[0]));
            return;
        }
        dirsField.set(pathList, newDirs);
        // Since API 23 the lookups go through nativeLibraryPathElements, rebuilt from the
        // directories together with the system ones.
        List<File> all = new ArrayList<>(newDirs);
        Object systemDirs = ReflectionUtils.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
        if (systemDirs instanceof Collection) {
            for (Object dir : (Collection<?>) systemDirs) {
                if (dir instanceof File) {
                    all.add((File) dir);
                }
            }
        }
        Method makePathElements = ReflectionUtils.findMethod(pathList, "makePathElements", List.class);
        Object elements = makePathElements.invoke(pathList, all);
        ReflectionUtils.findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
    }
}
