package com.jaldevel.drive.db.preview.contract;

import android.net.Uri;

/**
 * The preview download tasks of a user, under the name that its callers use; the uri is
 * {@link PreviewContract.PreviewTasks#withNdus(String)}.
 */
public final class PreviewTasksContract {

    private PreviewTasksContract() {
    }

    public static Uri buildPreviewTasksUri(String ndus) {
        return PreviewContract.PreviewTasks.withNdus(ndus);
    }
}
