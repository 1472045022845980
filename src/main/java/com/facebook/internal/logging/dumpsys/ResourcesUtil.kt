/*
 * Turns an Android resource id into a readable reference of the form @package:type/entry. Ids
 * whose top byte is 0x7f leave out the package part. It gives a # plus lowercase hex form when no
 * Resources is given or, in the quiet variant, when the id cannot be resolved.
 */
package com.facebook.internal.logging.dumpsys

import android.annotation.SuppressLint
import android.content.res.Resources
import android.content.res.Resources.NotFoundException
import kotlin.jvm.JvmStatic

/**
 * Util class for convert resourceId to string name.
 *
 * The highest byte of a resource id is its package id.
 */
object ResourcesUtil {
    /**
     * Never throws for a missing id. It falls back to the hex form from getFallbackIdString instead.
     */
    @SuppressLint("ResourceType")
    @JvmStatic
    fun getIdStringQuietly(resources: Resources?, resourceId: Int): String {
        // Only NotFoundException is caught here; a null resources never reaches a lookup, because
        // getIdString already returns the fallback for it.
        return try {
            getIdString(resources, resourceId)
        } catch (e: NotFoundException) {
            getFallbackIdString(resourceId)
        }
    }

    @SuppressLint("ResourceType")
    @JvmStatic
    @Throws(NotFoundException::class)
    fun getIdString(resources: Resources?, resourceId: Int): String {
        if (resources == null) {
            return getFallbackIdString(resourceId)
        }
        val packageId = getResourcePackageId(resourceId)
        var sep = ":"
        val packageName = when (packageId) {
            // Package id 0x7f drops both the package name and the colon, so the result reads
            // @type/entry.
            0x7f -> {
                sep = ""
                ""
            }

            else -> resources.getResourcePackageName(resourceId)
        }

        val typeName = resources.getResourceTypeName(resourceId)
        val entryName = resources.getResourceEntryName(resourceId)
        // The capacity is the exact final length: one for the @ and one for the slash.
        val sb = StringBuilder(
            1 + packageName.length + sep.length
                    + typeName.length + 1 + entryName.length
        )
        sb.append("@")
        sb.append(packageName)
        sb.append(sep)
        sb.append(typeName)
        sb.append("/")
        sb.append(entryName)
        return sb.toString()
    }

    private fun getResourcePackageId(resourceId: Int): Int {
        // ushr keeps the sign bit from spreading, so an id such as 0x80000001 yields 0x80 rather
        // than a negative value.
        return resourceId.ushr(24) and 0xff
    }

    private fun getFallbackIdString(resourceId: Int): String {
        // Example: 0x7f0a0012 becomes "#7f0a0012".
        return "#" + Integer.toHexString(resourceId)
    }
}
