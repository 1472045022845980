/*
 * Starts SelectFolderActivity for a result from either an activity or a fragment, packing the
 * style type and the preselected path as extras. The result comes back through the caller's own
 * onActivityResult under the requestCode it passed in.
 */
package com.cyviren.compass.files.provider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.ui.widget.BaseFragment;

/**
 * @see SelectFolderActivity
 */
public class SelectFolderLauncher {

    /**
     * 在Activity中打开目录选择页
     *
     * @param parentActivity
     * @param styleType
     * @param selectPath
     * @param requestCode
     */
    public static void startSelectFolderForActivity(BaseActivity parentActivity, int styleType, Parcelable selectPath, int requestCode) {
        // Sized for exactly the two extras; the STYLE_TYPE and SELECT_PATH keys are what the
        // launched activity receives.
        Bundle extras = new Bundle(2);
        extras.putInt("STYLE_TYPE", styleType);
        extras.putParcelable("SELECT_PATH", selectPath);
        parentActivity.startActivityForResult(new Intent(parentActivity, SelectFolderActivity.class).putExtras(extras), requestCode);
    }

    /**
     * Same extras as the activity variant, but the intent is built from the fragment's context and
     * the result is delivered to the fragment rather than its host activity.
     */
    public static void startSelectFolderForFragment(BaseFragment baseFragment, int styleType, Parcelable selectPath, int requestCode) {
        Bundle extras = new Bundle(2);
        extras.putInt("STYLE_TYPE", styleType);
        extras.putParcelable("SELECT_PATH", selectPath);
        baseFragment.startActivityForResult(new Intent(baseFragment.getContext(), SelectFolderActivity.class).putExtras(extras), requestCode);
    }
}
