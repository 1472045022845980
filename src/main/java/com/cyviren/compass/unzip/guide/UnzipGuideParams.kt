/*
 * Collects the arguments for the unzip guide dialog and turns them into an explicit Intent.
 * toBundle writes the fields into a Bundle under fixed string keys. createIntent nests that Bundle
 * under one extra aimed at BusinessUnzipGuideDialogActivity. The receiver has to read the nested
 * Bundle with the same keys, not the intent extras directly.
 */
package com.cyviren.compass.unzip.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.unzip.activity.BusinessUnzipGuideDialogActivity

/**
 * 解压引导页参数
 */
class UnzipGuideParams(
        var showType: Int
) {
    var size: Long = 0
    var cloudFile: CloudFile? = null
    var path: String? = ""
    var subPath: String? = ""
    var subPaths: ArrayList<String?>? = null
    var product: String? = ""
    var fsid: String? = ""
    var primaryId: Long = 0
    var uk: Long = 0
    var extra: String? = ""
    var fileMd5: String? = ""
    var mode = -1
    var toPath: String? = ""
    var currentDir: String? = ""
    var password: String? = ""

    fun toBundle(): Bundle {
        return Bundle().apply {
            // These first nine entries are written unconditionally, so their string keys exist
            // even when the value is null.
            putInt("key_show_type", showType)
            putString("extra_key_path", path)
            putString("extra_key_subpath", subPath)
            putLong("extra_key_size", this@UnzipGuideParams.size)
            putString("extra_key_product", product)
            putString("extra_key_fsid", fsid)
            putLong("extra_key_primaryid", primaryId)
            putLong("extra_key_uk", uk)
            putString("extra_key_file_md5", fileMd5)
            // cloudFile and subPaths are put only when non-null. The four optional strings below
            // are put only when TextUtils.isEmpty is false, that is, not null and not empty, so a
            // reader's getString returns null for a skipped one.
            cloudFile?.let {
                putParcelable("extra_key_cloud_file", it)
            }
            if (!TextUtils.isEmpty(extra)) {
                putString("extra_key_extra", extra)
            }
            if (!TextUtils.isEmpty(toPath)) {
                putString("extra_key_topath", toPath)
            }
            if (!TextUtils.isEmpty(currentDir)) {
                putString("extra_key_current_dir", currentDir)
            }
            if (!TextUtils.isEmpty(password)) {
                putString("extra_key_password", password)
            }
            subPaths?.let {
                // Entries may themselves be null, since the list type is ArrayList<String?>.
                putStringArrayList("extra_key_subpaths", subPaths)
            }
        }
    }

    /**
     * The activity serves only as the Context for the explicit component; starting the intent is
     * left to the caller.
     */
    fun createIntent(activity: Activity): Intent {
        val intent = Intent(activity, BusinessUnzipGuideDialogActivity::class.java)
        intent.putExtra("extra_key_bundle", toBundle())
        return intent
    }
}
