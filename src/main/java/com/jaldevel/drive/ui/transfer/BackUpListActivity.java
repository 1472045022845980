/*
 * Shows the backup list screen: a ViewPager with a single page, a BackUpListFragment, under a
 * TitleBar. Title bar clicks, the back key and page changes are passed on to the current fragment,
 * which is looked up through the adapter by mCurrentIndex, whenever it implements the matching
 * interface. onCreate registers a TransferHandler with PerformanceTracker and onDestroy
 * unregisters it, and exceptions thrown in these lifecycle methods go to GaeaExceptionCatcher
 * rather than upward. initView builds the title bar and pager, and reLoadData swaps in a new
 * adapter so the fragments are built again.
 */
package com.jaldevel.drive.ui.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.view.IPagerFragment;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.BaseFragmentPagerAdapter;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;

public class BackUpListActivity extends BaseActivity implements OnPageChangeListener, IRefreshBar, ICommonTitleBarClickListener {

    private static final String TAG = "BackUpListActivity";

    private static final int PAGE_COUNT = 1;

    // Index of the backup tab
    public static final int INDEX_BACKUP_TAB = 0;

    protected ViewPager mViewPager;

    /** Index of the currently displayed tab */
    protected int mCurrentIndex;

    /**
     * Page count served by getCount. At 1, the pager only ever asks createFragment for position 0.
     */
    private int mPageCount = PAGE_COUNT;

    private PageAdapter mPageAdapter;

    /**
     * Created in onCreate and registered with PerformanceTracker, then unregistered in onDestroy,
     * so it only receives callbacks while the activity exists.
     */
    private TransferHandler mTransferHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is set, so this call comes
            // ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            mTransferHandler = new TransferHandler(this);
            PerformanceTracker.INSTANCE.registerListener(mTransferHandler);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setCallback(this);
        mTitleBar.setTitleRes(R.string.backup_list);
        ((TitleBar) mTitleBar).setRightButton(2131558908, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFragmentTitleClick(v);
            }
        });

        // initTabs runs after the adapter is attached, because it notifies that adapter.
        mViewPager = (ViewPager) findViewById(R.id.backup_page);

        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOffscreenPageLimit(2);
        initTabs(getIntent());

    }

    @Override
    public void onRightButtonClicked(View v) {
        // Call back to the current fragment right operation button
        if (getCurrentFragment() instanceof ITransferBarListener) {
            ((ITransferBarListener) getCurrentFragment()).onRightBtnClick();
        }
    }

    @Override
    public void onBackButtonClicked() {
        // While the title bar is in selection mode the back button does nothing here.
        if (!mTitleBar.isInSelectedMode() && !isFinishing()) {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The current fragment sees the back key first. Returning true consumes the event, so
            // the activity does not close.
            if (getCurrentFragment() != null && ((BaseFragment) getCurrentFragment()).onBackKeyPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Initialize the tabs
     */
    private void initTabs(Intent intent) {
        DebugLog.d(TAG, "initTabs");
        // When the count equals PAGE_COUNT, the adapter is told its data changed so the pager
        // re-queries getCount.
        if (mPageCount == PAGE_COUNT) {
            mPageCount = PAGE_COUNT;
            mPageAdapter.notifyDataSetChanged();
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

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            PerformanceTracker.INSTANCE.unregisterListener(mTransferHandler);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * mCurrentIndex starts at 0, so before any page change this returns the backup tab's fragment.
     * Callers check the result for null or its type before using it.
     */
    public Fragment getCurrentFragment() {
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    /**
     * Set the visibility of the right button
     * */
    @Override
    public void onSetListViewEmpty(boolean isEmpty) {
        // An empty list hides the right button, e.g. isEmpty true gives setRightVisible(false).
        mTitleBar.setRightVisible(!isEmpty);
    }

    /**
     * used to refresh the tab page
     */
    public void reLoadData() {
        // A fresh adapter makes the pager call getItem, and so createFragment, again for each page
        // it shows.
        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        int index = mCurrentIndex;
        // Move to the first page before restoring the index, so that the page is switched even when the index is unchanged
        mViewPager.setCurrentItem(INDEX_BACKUP_TAB);
        mViewPager.setCurrentItem(index);
    }

    /**
     * create fragment
     */
    private Fragment createFragment(int viewIndex) {
        Fragment fragment = null;
        // Only INDEX_BACKUP_TAB is valid. Any other index throws instead of returning null.
        if (viewIndex == INDEX_BACKUP_TAB) {
            fragment = BackUpListFragment.createTransferListFragment();
        } else {
            throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }
        return fragment;
    }

    /**
     * Switch to the selected tab page and record its index
     */
    @Override
    public void onPageSelected(int viewIndex) {
        switchTab(viewIndex);
        // The newly selected fragment becomes the title bar's selection-mode listener, if it
        // implements that interface.
        if (getCurrentFragment() instanceof ITitleBarSelectedModeListener) {
            getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) getCurrentFragment());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Switching tabs
     */
    private void switchTab(int index) {
        DebugLog.d(TAG, "switchTab::index = " + index);
        // The old fragment is told it is hidden before the index changes and the new one is told
        // it is visible after. Reversing the order would notify the same fragment twice.
        handleFragmentChange(false);
        mCurrentIndex = index;
        handleFragmentChange(true);
    }

    public void handleFragmentChange(boolean visible) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IPagerFragment) {
            ((IPagerFragment) fragment).onFragmentChanged(visible);
        }
    }

    public void handleFragmentTitleClick(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IPagerFragment) {
            ((IPagerFragment) fragment).onTitleBarRightClick(view);
        }
    }

    @Override
    public TitleBar getTitleBar() {
        return (TitleBar) super.getTitleBar();
    }

    private class PageAdapter extends BaseFragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFragment(position);
            // Wires the title bar listener as soon as the current page's fragment is built, not
            // only when a page is selected.
            if (position == mCurrentIndex
                    && fragment instanceof ITitleBarSelectedModeListener) {
                getTitleBar().setSelectedModeListener(
                        (ITitleBarSelectedModeListener) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for position 0; any other position throws.
            if (position == INDEX_BACKUP_TAB) {
                return getString(R.string.backup_list);
            } else
                throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
        }
    }

    /**
     * Launch the backup list
     */
    public static void startBackUpActivity(Activity activity) {
        // A null activity makes this a no-op.
        if (activity == null) {
            return;
        }

        // The intent targets this class explicitly and carries no extras, so initTabs receives an
        // empty intent.
        Intent intent = new Intent(activity.getApplicationContext(), BackUpListActivity.class);

        activity.startActivity(intent);
    }

}
