/*
 * Builds external-storage document URIs from a document id, launches the system folder picker
 * asking for a persistable read and write grant, and checks whether a grant is already held.
 * hasPersistedAccess turns the id into a tree URI and looks it up among the app's persisted
 * permissions. Below Android 11 it skips the check and reports true. requestTreeAccess opens the
 * picker at the plain document URI for the same id, and the result arrives in the activity's
 * onActivityResult under the given request code.
 */
package com.cyviren.compass.offlinedownload.whatsapp.d

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.annotation.RequiresApi

/**
 * SAF权限相关工具
 */
object SafHelper {
    /**
     * True on API 30 (Android 11) and above.
     */
    private fun isScopedStorageEnabled() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R

    /**
     * 检查是否已持有该目录的SAF权限，低版本直接返回true
     */
    @JvmStatic
    fun hasPersistedAccess(context: Context, id: String?): Boolean {
        return if (isScopedStorageEnabled()) {
            val uri = buildDocumentUri2(id, true)
            hasPersistedUriPermission(context, uri)
        } else {
            true
        }
    }

    @JvmStatic
    fun buildDocumentUri2(id: String?, isTree: Boolean): Uri {
        // The same id yields a tree URI when isTree is true and a single-document URI otherwise,
        // so check and request use different URI forms.
        return if (isTree) {
            DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents",
                id
            )
        } else {
            DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents",
                id
            )
        }
    }

    /**
     * 使用SAF申请目录树的访问权限
     * @param id 节点ID
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun requestTreeAccess(activity: Activity, requestCode: Int, id: String?) {
        val uri =
            createOpenTreeIntent(buildDocumentUri2(id, false))
        uri.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
        activity.startActivityForResult(uri, requestCode)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun createOpenTreeIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .putExtra("android.provider.extra.SHOW_ADVANCED", true)
            .putExtra("android.content.extra.SHOW_ADVANCED", true)
            .putExtra("android.provider.extra.INITIAL_URI", uri)

    }

    /**
     * 检查SAF权限是否存在
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun hasPersistedUriPermission(context: Context, uri: Uri): Boolean {
        // URIs must be equal, so a grant on a parent or child tree does not match. Either read or
        // write access is enough.
        return context.contentResolver.persistedUriPermissions.any {
            it.uri == uri && (it.isReadPermission || it.isWritePermission)
        }
    }

}
