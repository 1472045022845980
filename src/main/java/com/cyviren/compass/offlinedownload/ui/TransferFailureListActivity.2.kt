package com.cyviren.compass.offlinedownload.ui

import android.content.Context
import android.content.Intent
import com.torsavio.kotlin.extension.Intent

/**
 * All three builders open TransferFailureListActivity and differ only in "extra_type": 0 here, 1
 * for upload, 2 for offline.
 */
fun intentTransferDownloadFailList(context: Context): Intent {
    val bundle = Intent {
        "extra_type" - 0
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}

fun intentTransferUploadFailList(context: Context): Intent {
    val bundle = Intent {
        "extra_type" - 1
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}

fun intentTransferOfflineFailList(context: Context): Intent {
    val bundle = Intent {
        "extra_type" - 2
    }
    return bundle.setClass(context, TransferFailureListActivity::class.java)
}
