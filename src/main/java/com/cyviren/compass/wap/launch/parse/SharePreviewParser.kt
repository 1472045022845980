/*
 * Turns a share-preview deep link into an Intent for the viewer that matches file_category: a
 * video player for 1, an open-file dialog for 2, or an image preview for 3. fid, shareid and uk
 * must all be non-blank and the category must parse as an integer, otherwise the result is null.
 * Each branch then checks its own required parameters and returns null when they are missing.
 */
package com.cyviren.compass.wap.launch.parse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.Thumbs
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.united.core.util.collection.CollectionUtils
import com.cyviren.compass.preview.model.FeedImageBean
import com.cyviren.compass.sharelink.image.ShareImageList
import com.cyviren.compass.sharelink.ui.ShareLinkOutsidePlayActivity
import com.cyviren.compass.ui.preview.ImagePreviewHelper
import com.cyviren.compass.ui.preview.OpenFileHelper

class SharePreviewParser: WapParsableBase() {
    override fun parse(activity: Activity, uri: Uri): Intent? {
        val shareId = uri.getQueryParameter("shareid")
        val uk = uri.getQueryParameter("uk")
        val category = uri.getQueryParameter("file_category")?.toIntOrNull()
        val fsId = uri.getQueryParameter("fid")
        val secKey = uri.getQueryParameter("randsk")
        if (anyBlank(fsId, shareId, uk)) {
            return null
        }
        // A non-numeric file_category, such as "abc", becomes null through toIntOrNull and stops
        // here, just like a missing one.
        category ?: return null

        // 1: 视频, 2: 其他文件, 3: 图片
        return when (category) {
            1 -> {

                 ShareLinkOutsidePlayActivity.getShareLinkPlayActivityIntent(activity, uk, shareId,
                    fsId, secKey)
            }
            2 -> {
               val link = uri.getQueryParameter("dlink")
               val fileName = uri.getQueryParameter("file_name");
               // A missing or non-numeric file_size falls back to 0, so it never blocks the
               // dialog.
               val size = uri.getQueryParameter("file_size")?.toLongOrNull() ?: 0L;
               if (link.isNullOrBlank()) {
                   return null;
               }
                OpenFileHelper().buildOpenFileDialogIntent(activity, link, size, fileName,
                    fsId, "file_link_share");
            }
            3 -> {
                // A missing server_full_path becomes an empty string rather than null before the
                // file name is derived from it.
                val path = uri.getQueryParameter("server_full_path") ?: ""
                val icon = uri.getQueryParameter("thumb_url")
                val link = uri.getQueryParameter("dlink")
                val size = uri.getQueryParameter("file_size")?.toLongOrNull() ?: 0L;
                if (icon.isNullOrBlank() || link.isNullOrBlank()) {
                    return null;
                }
                val fileName = PathUtils.getName(path)
                // The image is wrapped as a single CloudFile that carries the thumbnail and the
                // download link. This way the preview list holds one item, shown from index 0.
                val cloudFile = CloudFile(fileName, 0, size, path, null, fsId)
                cloudFile.thumbs = Thumbs().apply {
                    url1 = icon
                }

                cloudFile.category = category
                cloudFile.dlink = link;
                val feedImageBean = FeedImageBean(shareId, uk, "", null)
                feedImageBean.mSecKey = secKey
                feedImageBean.mFrom = 101;
                 ImagePreviewHelper().buildFeedImageIntent(activity,
                    ShareImageList(CollectionUtils.toArrayList(listOf(cloudFile)), 0, feedImageBean),
                    feedImageBean)
            }
            else -> null
        }

    }

    /**
     * Returns true if any argument is null, empty or whitespace-only. With no arguments it returns
     * false.
     */
    private fun anyBlank(vararg part: String?): Boolean {
        return part.any { it.isNullOrBlank() }
    }
}
