/*
 * Shows the backup list as a ViewPager under a file-list title bar, with a single backup tab built
 * by createFragment. onCreate registers a BackUpListHandler with MessageDispatcher.ActionTracker,
 * and onDestroy removes it. Title-bar clicks, the back key and page selection are passed to the
 * fragment at mCurrentIndex when it implements IPagerFragment, ITransferBarListener, BaseFragment
 * or ITitleBarSelectedModeListener. reLoadData rebuilds the adapter while keeping the selected
 * page.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.ui.view.IPagerFragment;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.FragmentAdapter;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;

public class BackUpListActivity extends BaseActivity
        implements ICommonTitleBarClickListener, ViewPager.OnPageChangeListener, IRefreshBar {
    private static final String TAG = "BackUpListActivity";

    protected ViewPager mViewPager;

    public static final int INDEX_BACKUP_TAB = 0;
    private static final int PAGE_COUNT = 1;    // 页卡数
    /**
     * Page count returned by the adapter's getCount; starts at PAGE_COUNT.
     */
    private int mPageCount = PAGE_COUNT;

    /**
     * Index of the page whose fragment receives forwarded clicks and keys; switchTab updates it.
     */
    protected int mCurrentIndex;
    private BackUpPagerAdapter mPageAdapter;

    private BackUpListHandler mTransferHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle step runs in a try block so any Throwable goes to GaeaExceptionCatcher
        // instead of propagating.
        try {
            // Called before super.onCreate because Android requires window features to be
            // requested before any content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The same handler instance is removed in onDestroy, so the field must keep the
            // registered object.
            mTransferHandler = new BackUpListHandler(this);
            MessageDispatcher.ActionTracker.addHandler(mTransferHandler);

        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();

        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            MessageDispatcher.ActionTracker.removeHandler(mTransferHandler);
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup_list_tab;
    }

    /**
     * 启动备份列表页面
     */
    public static void startBackUpActivity(Activity activity) {
        // A null activity is ignored, so callers need no check.
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity.getApplicationContext(), BackUpListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 初始化页卡数量并刷新适配器
     */
    private void initTabs(Intent intent) {
        // The adapter is notified only while mPageCount equals PAGE_COUNT, which is the initial
        // state, and the count stays at PAGE_COUNT.
        if (PAGE_COUNT == mPageCount) {
            mPageCount = PAGE_COUNT;
            mPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackButtonClicked() {
        // Back is ignored while the title bar is in edit mode or the activity is already
        // finishing.
        if (mTitleBar.isEditMode() || isFinishing()) {
            return;
        }
        onBackPressed();
    }

    @Override
    protected void initView() {
        mTitleBar = new FileListTitleBar(this);
        mTitleBar.setClickListener(this);
        mTitleBar.setTitle(R.string.back_up_list);

        ((FileListTitleBar) mTitleBar).setRightButton(R.drawable.bg_dn_common_titlebar_btn_select,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current fragment is looked up at click time, so the click follows
                        // page switches.
                        handleFragmentTitleClick(v);
                    }
                });

        // fragment_container must be a ViewPager in activity_backup_list_tab, or the cast fails.
        mViewPager = (ViewPager) findViewById(R.id.fragment_container);
        mPageAdapter = new BackUpPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOffscreenPageLimit(2);
        // Runs after setAdapter because initTabs calls notifyDataSetChanged on mPageAdapter.
        initTabs(getIntent());
    }

    /**
     * Only INDEX_BACKUP_TAB (0) is valid; any other position throws, matching a count of 1.
     */
    private Fragment createFragment(int position) {
        switch (position) {
            case INDEX_BACKUP_TAB:
                return BackUpListFragment.createTransferListFragment();

            default:
                throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }
    }

    public Fragment getCurrentFragment() {
        // The result may be null or of another type, so each caller checks it with null or
        // instanceof first.
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    /**
     * Fragment改变切换
     *
     * @param select 是否被选中
     */
    public void handleFragmentChange(boolean select) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IPagerFragment) {
            ((IPagerFragment) fragment).onFragmentChanged(select);
        }
    }

    /**
     * 标题栏右侧按钮点击，转给当前Fragment处理
     *
     * @param button 被点击的按钮
     */
    public void handleFragmentTitleClick(View button) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IPagerFragment) {
            ((IPagerFragment) fragment).onTitleBarRightClick(button);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);

        // switchTab has already moved mCurrentIndex, so this is the newly selected fragment; if it
        // handles selection mode, it becomes the title bar's listener.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ITitleBarSelectedModeListener) {
            getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) fragment);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void switchTab(int index) {
        String mStr = "switchTab::index = " + index;
        // The old fragment is deselected before mCurrentIndex changes and the new one is selected
        // after; with the order swapped, the same fragment would be notified twice.
        handleFragmentChange(false);
        mCurrentIndex = index;
        handleFragmentChange(true);
    }

    @Override
    public FileListTitleBar getTitleBar() {
        return (FileListTitleBar) super.getTitleBar();
    }

    // 备份列表页卡适配器
    private class BackUpPagerAdapter extends FragmentAdapter {
        public BackUpPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFragment(position);
            // Only the fragment built for the current page is attached to the title bar, which
            // covers the first page before any selection event.
            if (position == mCurrentIndex) {
                if (fragment instanceof ITitleBarSelectedModeListener) {
                    getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) fragment);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case INDEX_BACKUP_TAB:
                    return getString(R.string.back_up_list);
                default:
                    throw new IllegalArgumentException(
                            "页面位置 " + position + " 不在正确的范围内");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment handles the back key first, and a true from onBackKeyPressed
        // consumes it; the cast assumes every page is a BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null
                    && ((BaseFragment) fragment).onBackKeyPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSetListViewEmpty(boolean isEmpty) {
        // The right button is hidden when the list is empty and shown otherwise.
        mTitleBar.setRightVisible(!isEmpty);
    }

    @Override
    public void onRightButtonClicked(View button) {
        if (getCurrentFragment() instanceof ITransferBarListener) {
            ((ITransferBarListener) getCurrentFragment()).onRightBtnClick();
        }
    }

    // 刷新列表数据
    public void reLoadData() {
        // Replacing the adapter makes the pager rebuild its pages.
        mPageAdapter = new BackUpPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // The index is saved before paging; the pager then goes to the backup tab and back to the
        // saved index, so with index 0 both calls select page 0.
        int index = mCurrentIndex;
        mViewPager.setCurrentItem(INDEX_BACKUP_TAB);
        mViewPager.setCurrentItem(index);
    }
}
