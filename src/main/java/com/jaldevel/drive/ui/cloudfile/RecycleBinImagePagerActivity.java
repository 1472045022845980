/*
 * Image preview for recycle-bin items, built on ImagePagerActivity. It adds a footer fragment with
 * restore and delete buttons, hands it the current preview bean each time the base class calls
 * updateCurrentFile, and shows the loader's beans through a recycle-bin adapter. A successful
 * footer action calls changeDelView and records a performance event. Any throwable from
 * onPostCreate or onPostResume goes to GaeaExceptionCatcher and is not rethrown.
 */
package com.jaldevel.drive.ui.cloudfile;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.preview.image.ExitAdController;
import com.jaldevel.drive.preview.image.ImagePreviewBeanLoader;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.ui.preview.image.ImagePagerActivity;
import com.jaldevel.drive.ui.preview.image.ImagePagerAdapter;

/**
 * 回收站图片预览
 *
 */
public class RecycleBinImagePagerActivity extends ImagePagerActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "RecycleBinImagePagerActivity";

    /**
     * Created in initFooterFragment; updateCurrentFile uses it without a check, so that method
     * must run first.
     */
    private RecycleBinImagePagerFooterFragment mFooterFragment;

    @Override
    protected void initFooterFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFooterFragment = RecycleBinImagePagerFooterFragment.newInstance();
        mFooterFragment.setImagePagerBottomBarListener(new RecycleBinImagePagerFooterFragment.IImagePagerBottomBarListener() {
            @Override
            public void onActionFinished(boolean success) {
                // Failed actions are ignored here; the footer already shows a toast for them.
                if (success) {
                    changeDelView();
                    PerformanceTracker.INSTANCE.record(1090, 0, 0, null);
                }
            }
        });
        transaction.add(R.id.footer_toolbar_container, mFooterFragment);
        transaction.commit();
    }

    @Override
    protected void init(final Context context, int mode) {
        // Cleared before super.init so the value is already set while base initialization runs.
        needReport = false;
        super.init(context, mode);
    }

    @Override
    protected void updateCurrentFile() {
        mFooterFragment.setCurrentBean(mCurrentBean);
    }

    @Override
    protected ImagePreviewBeanLoader createPreviewBeanLoader(PreviewBeanLoaderParams params) {
        // A null params value yields no loader.
        return params != null ? ExitAdController.create(params) : null;
    }

    @Override
    protected ImagePagerAdapter initAdapter() {
        // Built over the beans of the loader from createPreviewBeanLoader, using the base class's
        // cacheDisk.
        return new RecycleBinImagePagerAdapter(RecycleBinImagePagerActivity.this,
                mImagePreviewBeanLoader.getPreviewBeans(), cacheDisk);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Catches any Throwable, errors included, not only exceptions.
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
