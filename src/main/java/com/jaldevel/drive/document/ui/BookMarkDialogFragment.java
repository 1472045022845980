/*
 * Shows a bottom-sheet dialog with two tabs: a thumbnail tab for the document fragment and a
 * directory tab listing bookmarks. The setters must be called before the view is created, because
 * onViewCreated builds both child fragments from the listener, bookmarks and document fragment
 * held at that moment. onViewCreated then fills the tab map, attaches the pager adapter, wires the
 * close button, adds the tab strip and selects position 0. show() measures a view once to set the
 * sheet's peek height, and onStart sizes the window on each start.
 */
package com.jaldevel.drive.document.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.R;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jaldevel.drive.NoScrollViewPager;
import com.jaldevel.drive.business.widget.tab.MultitabTabStrip;
import com.jaldevel.drive.document.ui.model.Bookmark;
import com.jaldevel.drive.document.ui.view.BookMarkDirectoryFragment;
import com.jaldevel.drive.document.ui.view.IRecyViewThumbListener;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.sns.common.util.display.DensityConverter;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.BaseFragmentPagerAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torsavio.united.widget.pagertabstrip.OnTabClickListener;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;

import java.util.List;
import java.util.TreeMap;

/**
 * Acts as the tab strip's page-change listener so the current tab index follows the pager; tab
 * clicks are received but ignored.
 */
public class BookMarkDialogFragment extends BottomSheetDialogFragment
        implements ViewPager.OnPageChangeListener, OnTabClickListener
{
    public static final String TAG = "BookMarkDialogFragment";
    /**
     * Map keys double as pager positions, because the adapter looks fragments up by position, so
     * keys must run from 0 with no gaps.
     */
    private static final int INDEX_THUMB = 0;
    private static final int INDEX_DIRECTORY = 1;
    private IRecyViewThumbListener mListener;
    private List<Bookmark> mBookmarks;
    private NoScrollViewPager mViewPager;
    private MultitabTabStrip mPagerTabStrip;
    private BookMarkThumbNailFragment mThumbFragment;
    private BookMarkDirectoryFragment mDirectoryFragment;
    private LinearLayout mTitleGroup;
    private TabPagerAdapter mViewPagerAdapter;
    /**
     * Written only by onPageSelected; its default of 0 matches the tab selected in onViewCreated.
     */
    private int mCurrentTabIndex;
    private TreeMap<Integer, TabEntry> mFragmentMap = new TreeMap<>();
    /**
     * Copied from the map size after initFragment and returned as the adapter's page count.
     */
    private int mFragmentCount;
    DocumentFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the style is already in place when the dialog is built
        // later.
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, 2132345217);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initFragment();

        // After initFragment both the size and the count are 2, so this passes normally. When the
        // check fails but getDialog() is null, setup still continues below.
        if (mFragmentMap.size() <= 0 || mFragmentCount <= 0
                || mFragmentMap.size() != mFragmentCount) {
            if (getDialog() != null) {
                getDialog().dismiss();
                return;
            }
        }
        initContentView(view);
        initClose(view);
        initHeadView(view);

        // Position 0 is the thumbnail tab; if the pager is already there no page-selected callback
        // may fire, so mCurrentTabIndex keeps its default 0.
        switchFragment(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window can be null before the dialog exists, hence the guard.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(2131362811);
        }
        // Inflated with no parent; the dialog attaches the returned view itself.
        return inflater.inflate(2131951782, null, false);
    }

    /**
     * Creates new fragments on each call and reads mCurrentFragment, mListener and mBookmarks as
     * they are now; putting the same keys again replaces the old entries.
     */
    private void initFragment() {
        mThumbFragment = new BookMarkThumbNailFragment();
        mThumbFragment.setDocumentFragment(mCurrentFragment);
        mThumbFragment.setListener(mListener);
        TabEntry tabEntry = new TabEntry(getString(2132282469), mThumbFragment);
        mFragmentMap.put(INDEX_THUMB, tabEntry);

        mDirectoryFragment = new BookMarkDirectoryFragment();
        mDirectoryFragment.setBookmarks(mBookmarks);
        mDirectoryFragment.setListener(mListener);

        TabEntry pageEntry = new TabEntry(getString(2132280053), mDirectoryFragment);
        mFragmentMap.put(INDEX_DIRECTORY, pageEntry);

        mFragmentCount = mFragmentMap.size();
    }

    /**
     * Needs mViewPager, so it has to run after initContentView.
     */
    private void initHeadView(View rootView) {
        mTitleGroup = rootView.findViewById(R.id.homemax_task_operation_container);
        mPagerTabStrip = new MultitabTabStrip(getContext());
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(this);
        mPagerTabStrip.setOnTabClickListener(this);
        mPagerTabStrip.initTabPosition(0);
        // Height is 42dp converted to pixels; the width wraps the tabs and the strip is centred in
        // the title group.
        LinearLayout.LayoutParams stripLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceInfoUtils.dip2px(getContext(), 42.0F));
        stripLayoutParams.gravity = Gravity.CENTER;
        mPagerTabStrip.setLayoutParams(stripLayoutParams);
        mTitleGroup.addView(mPagerTabStrip);
    }

    private void initContentView(View rootView) {
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.content);
        // Uses the child fragment manager, so the tab fragments are tied to this dialog's
        // lifecycle.
        mViewPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    private void initClose(View rootView) {
        rootView.findViewById(R.id.next_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view, int pos) { }

    public boolean isShowing() {
        // Returns false before the dialog has been created.
        return getDialog() != null && getDialog().isShowing();
    }

    private BottomSheetBehavior mDialogBehavior;
    /**
     * 0 means not measured yet; once set, later show() calls skip the measurement.
     */
    private int peekHeight = 0;
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Runs the show transaction at once so the dialog and its views exist for the lookups
        // below.
        manager.executePendingTransactions();
        if (getDialog() == null) {
            return;
        }
        if (peekHeight == 0) {
            View viewById = getDialog().findViewById(R.id.menu_add_chnnel_to_sub);
            // A measure spec of 0 means UNSPECIFIED, so the view reports its natural height with
            // no limit.
            viewById.measure(0,0);
            peekHeight = viewById.getMeasuredHeight();
            // The peek height of the sheet container is set to the measured height, so the
            // collapsed sheet shows that view in full.
            mDialogBehavior = BottomSheetBehavior.from((FrameLayout) getDialog().findViewById(R.id.surface_id));
            mDialogBehavior.setPeekHeight(peekHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // Window attributes are applied on every start, since the dialog window only exists once
        // the dialog has been created.
        updateWindow();
    }

    private void updateWindow() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Clears the decor padding so the content can reach the window edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (null == lp) {
                lp = new WindowManager.LayoutParams();
            }
            lp.width = getSuggestWidth();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * 窗口宽度
     *
     * @return 窗口宽度
     */
    private int getSuggestWidth() {
        // Returns the smaller screen side; e.g. 1080 by 2340 gives 1080, so in landscape the sheet
        // is no wider than the portrait width. The fallback -1 equals MATCH_PARENT and is used
        // when there is no context or the size is 0.
        if (getContext() == null) {
            return -1;
        }
        int minSize = Math.min(DensityConverter.getScreenWidth(getContext()), DensityConverter
                .getScreenHeight(getContext()));
        return minSize > 0 ? minSize : -1;
    }

    public void switchFragment(int index)
    {
        // Does nothing before initContentView has run; negative indexes are ignored.
        if (mViewPager == null) {
            return;
        }
        if (index >= 0) {
            mViewPager.setCurrentItem(index);
        }
    }

    public BaseFragment getCurrentFragment() {
        // Returns null when the current index has no entry.
        if (mFragmentMap != null && mFragmentMap.containsKey(mCurrentTabIndex) && mFragmentMap.get(mCurrentTabIndex) != null) {
            return mFragmentMap.get(mCurrentTabIndex).getFragment();
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        mCurrentTabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * Pairs a tab title with the fragment shown under that tab.
     */
    static class TabEntry
    {
        private String title;
        private BaseFragment fragment;

        private TabEntry(String title, BaseFragment fragment)
        {
            this.title = title;
            this.fragment = fragment;
        }

        public BaseFragment getFragment() {
            return fragment;
        }
    }

    /**
     * Inner class that reads the outer map and count directly, so the map must be filled before
     * the adapter is set on the pager.
     */
    class TabPagerAdapter extends BaseFragmentPagerAdapter implements PagerTabProvider {

        private TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // A position with no map entry throws instead of returning null to the pager.
            if (mFragmentMap == null || mFragmentMap.get(position) == null) {
                throw new NullPointerException("getItem 页面位置 " + position
                        + " fragment数据为空");
            }

            return mFragmentMap.get(position).getFragment();
        }

        @Override
        public int getCount()
        {
            return mFragmentCount;
        }

        @Override
        public View getTabView(int position)
        {
            if (mFragmentMap == null || mFragmentMap.get(position) == null) {
                throw new NullPointerException("getTab 页面位置 " + position
                        + " fragment数据为空");
            }
            if (getContext() == null) {
                throw new NullPointerException("getTab 页面位置 " + position
                        + " context为空");
            }

            TextView textView = new TextView(getContext());
            textView.setText(mFragmentMap.get(position).title);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextAppearance(getContext(), 2132345262);
            // Sets a 4dp gap between the text and any compound drawable.
            textView.setCompoundDrawablePadding(DeviceInfoUtils.dpToPx(4));
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.addView(textView);
            return frameLayout;
        }
    }

    /**
     * Takes effect only if called before onViewCreated; after that the child fragments keep the
     * listener they were given.
     */
    public void setListener(IRecyViewThumbListener listener) {
        this.mListener = listener;
    }

    /**
     * The list is handed to the directory fragment in initFragment; calls made after the view is
     * created are not forwarded.
     */
    public void setBookmarks(List<Bookmark> mBookmarks) {
        this.mBookmarks = mBookmarks;
    }

    /**
     * Passed to the thumbnail fragment only during initFragment.
     */
    public void setDocumentFragment(DocumentFragment mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }
}
