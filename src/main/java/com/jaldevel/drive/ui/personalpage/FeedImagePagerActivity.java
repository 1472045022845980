/*
 * Image pager for personal share pages that puts a FeedImageOperationFragment, built from the
 * intent's FeedImageBean, in the footer. updateCurrentFile pushes the current bean's CloudFile
 * into that fragment. changeFloatView shows or hides the title bar, the bottom bar and the
 * fragment's footer together. Any throwable from the base post-create and post-resume steps goes
 * to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.ui.personalpage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.preview.model.FeedImageBean;
import com.jaldevel.drive.ui.preview.image.ImagePagerActivity;

/**
 * 个人分享主页的图片查看页面，底部操作栏由FeedImageOperationFragment提供
 */
public class FeedImagePagerActivity extends ImagePagerActivity {
    private static final String TAG = "FeedImageViewActivity";

    private FeedImageOperationFragment mFeedFootBarFragment;

    @Override protected void initFooterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The bean is read under the fragment's own EXTRA_IMAGE_BEAN key. A missing extra gives a
        // null bean, which the fragment replaces with an empty one.
        FeedImageBean feedImageBean = getIntent().getParcelableExtra(FeedImageOperationFragment.EXTRA_IMAGE_BEAN);
        mFeedFootBarFragment = FeedImageOperationFragment.newInstance(feedImageBean);
        ft.add(R.id.functional, mFeedFootBarFragment);
        ft.commit();
    }

    @Override
    protected void initParam(Context context) {
        // Assigned before super.initParam runs, so any use of mFrom there sees 6.
        mFrom = 6;
        super.initParam(context);
    }

    @Override protected void updateCurrentFile() {
        if (mCurrentBean != null && mCurrentBean.getFile() != null && mFeedFootBarFragment != null) {
            mFeedFootBarFragment.setCurrentFile(mCurrentBean.getFile());
        } else {
            DebugLog.w(TAG, "mFeedFootBarFragment or currentBean or currentBean.getFile() is NULL, CHECK pls");
        }
    }

    @Override protected void changeFloatView() {
        // Toggles on the title's current visibility: when it is shown, all three parts are hidden,
        // and otherwise all three are shown.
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

    public CloudFile getCurrentFile() {
        // Returns null unless the footer fragment also exists, even when the bean has a file.
        if (mCurrentBean != null && mCurrentBean.getFile() != null && mFeedFootBarFragment != null) {
            return mCurrentBean.getFile();
        } else {
            DebugLog.w(TAG, "mFeedFootBarFragment or currentBean or currentBean.getFile() is NULL, CHECK pls");
        }
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Any Throwable from the base lifecycle step is passed to GaeaExceptionCatcher instead of
        // reaching the caller.
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        // Same guard as in onPostCreate.
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

}
