/*
 * Image pager for feed images that adds the save and download footer fragment and keeps it in step
 * with the pager. It sets mFrom to 6 before the base class initialises, builds the footer from the
 * FeedImageBean in its launch intent, and pushes the current page's CloudFile to the footer each
 * time the base class calls updateCurrentFile. Toggling the floating views shows or hides the
 * footer together with the title and tool bars.
 */
package com.cyviren.compass.ui.personalpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.preview.model.FeedImageBean;
import com.cyviren.compass.ui.preview.image.ImagePagerActivity;

/**
 * 朋友圈图片浏览页面
 */
public class FeedImagePagerActivity extends ImagePagerActivity {
    private static final String TAG = "FeedImageViewActivity";
    private FeedImageOperationFragment mFeedFootBarFragment;

    @Override
    protected void initParam(Context context) {
        // Set before super.initParam so the base class already sees this value while it
        // initialises.
        mFrom = 6;
        super.initParam(context);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Any throwable from the base onPostCreate is handed to GaeaExceptionCatcher instead of
        // propagating.
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void changeFloatView() {
        // The title bar's shown state picks the direction: if it is visible, footer, tool bar and
        // title are all hidden, otherwise all three are shown.
        if (mTitleLayout.isShown()) {
            if (mFeedFootBarFragment != null) {
                mFeedFootBarFragment.setVisible(false);
            }
            mToolsBottomBarLayout.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mToolsBottomBarLayout.setVisibility(View.VISIBLE);
            if (mFeedFootBarFragment != null) {
                mFeedFootBarFragment.setVisible(true);
            }
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initFooterFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        // A missing extra yields a null bean, which the fragment replaces with an empty one.
        FeedImageBean bean = intent.getParcelableExtra(
                FeedImageOperationFragment.EXTRA_IMAGE_BEAN);
        // Kept so changeFloatView, updateCurrentFile and getCurrentFile can reach the fragment;
        // each checks it for null because it is only assigned here.
        mFeedFootBarFragment = FeedImageOperationFragment.newInstance(bean);
        transaction.add(R.id.frame_footer_operation_bar, mFeedFootBarFragment);
        transaction.commit();
    }

    @Override
    protected void updateCurrentFile() {
        // Pages without a bean or a CloudFile leave the footer's previous file in place.
        if (mCurrentBean == null || mCurrentBean.getCloudFile() == null) {
            return;
        }
        if (mFeedFootBarFragment != null) {
            mFeedFootBarFragment.setCurrentFile(mCurrentBean.getCloudFile());
        }
    }

    public CloudFile getCurrentFile() {
        // Returns null until the footer fragment exists, even if the current page has a file.
        if (mCurrentBean != null && mCurrentBean.getCloudFile() != null && mFeedFootBarFragment != null) {
            return mCurrentBean.getCloudFile();
        }

        return null;
    }
}
