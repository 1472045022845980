package com.jaldevel.drive.db.preview.contract;

import android.net.Uri;

/**
 * The preview download tasks of a user, under the name that its callers use; the uri is
 * {@link PreviewContract.PreviewTasks#withNdus(String)}.
 */
public final class PreviewUris {

    private PreviewUris() {
    }

    public static Uri buildTasksUri(String ndus) {
        return PreviewContract.PreviewTasks.withNdus(ndus);
    }
}
