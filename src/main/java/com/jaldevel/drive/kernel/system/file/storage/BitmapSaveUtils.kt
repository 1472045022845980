package com.jaldevel.drive.kernel.system.file.storage

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves a picture into the device's shared Pictures folder, where the gallery shows it.
 */
object BitmapSaveUtils {

    /**
     * Saves [bitmap] as PNG under [fileName]; the saved picture's uri, or null when it could not
     * be written.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, context: Context, fileName: String): Uri? {
        bitmap ?: return null
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return null
                val written = resolver.openOutputStream(uri)?.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                } ?: false
                if (!written) {
                    resolver.delete(uri, null, null)
                    return null
                }
                uri
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!dir.exists() && !dir.mkdirs()) {
                    return null
                }
                val file = File(dir, fileName)
                val written = FileOutputStream(file).use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                if (written) Uri.fromFile(file) else null
            }
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }
}
