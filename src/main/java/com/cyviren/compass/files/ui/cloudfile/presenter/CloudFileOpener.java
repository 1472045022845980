package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.files.ui.cloudfile.OpenJaldevelActivity;

/**
 * Both methods start OpenJaldevelActivity with the same action and pass the file under the same extra
 * key.
 */
public class CloudFileOpener {
    public void openFile(Activity activity, CloudFile file) {
        Intent intent = new Intent(activity, OpenJaldevelActivity.class);
        intent.setAction("action_open_file");
        Bundle bundle = new Bundle();
        // Only openFile sets this flag; openFileForResult leaves the title alignment at the
        // receiver's default.
        bundle.putBoolean("extra_title_align_left", true);
        bundle.putParcelable("extra_open_dir_path", file);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public void openFileForResult(Activity activity, CloudFile file, int requestCode) {
        Intent intent = new Intent(activity, OpenJaldevelActivity.class);
        intent.setAction("action_open_file");

        // Sized for the single extra put below.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("extra_open_dir_path", file);
        intent.putExtras(bundle);
        // The outcome comes back to the calling activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens a folder the same way ({@link #openFileForResult}); its result comes back with requestCode. */
    public void openDirectory(Activity activity, CloudFile dir, int requestCode) {
        openFileForResult(activity, dir, requestCode);
    }
}
