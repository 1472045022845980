/*
 * Shows a bottom-sheet dialog with two pages, a thumbnail page and a bookmark directory page,
 * inside a view pager with a tab strip above it. Callers set the document fragment, bookmarks and
 * listener before the view is created, because onViewCreated builds both pages from those fields.
 * The pages sit in a TreeMap keyed by tab index, and the pager adapter reads it for the page
 * count, page fragments and tab titles. Page selection updates mCurrentTabIndex, which
 * getCurrentFragment reads. show() measures the content once to set the sheet's peek height, and
 * onStart pins the window to the bottom edge.
 */
package com.cyviren.compass.document.ui;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyviren.compass.NoScrollViewPager;
import com.cyviren.compass.business.widget.tab.MultitabTabStrip;
import com.cyviren.compass.document.ui.bookmark.Bookmark;
import com.cyviren.compass.document.ui.view.BookMarkDirectoryFragment;
import com.cyviren.compass.document.ui.view.IRecyViewThumbListener;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.FragmentAdapter;
import com.torsavio.united.core.os.ScreenUtils;
import com.torsavio.united.widget.pagertabstrip.OnTabClickListener;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;

import java.util.List;
import java.util.TreeMap;

public class BookMarkDialogFragment extends BottomSheetDialogFragment implements ViewPager.OnPageChangeListener,
        OnTabClickListener {
    public static final String TAG = "BookMarkDialogFragment";
    /**
     * These indexes are both the keys in mFragmentMap and the pager positions, so each tab's title
     * and page stay matched.
     */
    private static final int INDEX_THUMB = 0;
    private static final int INDEX_DIRECTORY = 1;
    DocumentFragment mCurrentFragment;
    private LinearLayout mTitleGroup;
    private MultitabTabStrip mPagerTabStrip;
    private BookMarkPagerAdapter mViewPagerAdapter;
    private NoScrollViewPager mViewPager;
    /**
     * The adapter looks pages up by pager position, so the keys must run from 0 to mFragmentCount
     * - 1 with no gaps.
     */
    private TreeMap<Integer, TabInfo> mFragmentMap = new TreeMap<>();
    /**
     * Cached size of mFragmentMap, set in initFragment and returned by the adapter's getCount.
     */
    private int mFragmentCount;
    private BookMarkThumbNailFragment mThumbFragment;
    private BookMarkDirectoryFragment mDirectoryFragment;
    /**
     * Starts at 0, matching the first tab, and changes only in onPageSelected.
     */
    private int mCurrentTabIndex;
    private List<Bookmark> mBookmarks;
    private BottomSheetBehavior mDialogBehavior;
    /**
     * Zero means the peek height has not been measured yet, so show() measures it only on the
     * first call that reaches that step.
     */
    private int peekHeight = 0;
    private IRecyViewThumbListener mListener;

    /**
     * Uses the shorter screen side so the sheet is not wider in landscape than in portrait; a
     * 1080x2340 screen gives 1080. Returns -1 (MATCH_PARENT) when there is no context or the size
     * is not positive.
     */
    private int getSuggestWidth() {
        if (getContext() == null) {
            return -1;
        }
        int minAxis = Math.min(ScreenUtils.getScreenWidth(getContext()),
                ScreenUtils.getScreenHeight(getContext()));
        return minAxis > 0 ? minAxis : -1;
    }

    private void initClose(View contentView) {
        contentView.findViewById(R.id.close_document_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
    }

    private void initContentView(View contentView) {
        mViewPager = contentView.findViewById(R.id.content);
        // The child fragment manager makes the pages owned by this dialog rather than by the host
        // activity.
        mViewPagerAdapter = new BookMarkPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Must run before initContentView so the map and count are filled when the adapter is attached
     * and asks for getCount.
     */
    private void initFragment() {
        mThumbFragment = new BookMarkThumbNailFragment();
        mThumbFragment.setDocumentFragment(mCurrentFragment);
        mThumbFragment.setListener(mListener);
        TabInfo fragmentInfo = new TabInfo(getString(R.string.kscompass_thumbnail), mThumbFragment);
        mFragmentMap.put(INDEX_THUMB, fragmentInfo);
        mDirectoryFragment = new BookMarkDirectoryFragment();
        mDirectoryFragment.setBookmarks(mBookmarks);
        mDirectoryFragment.setListener(mListener);
        fragmentInfo = new TabInfo(getString(R.string.directory), mDirectoryFragment);
        mFragmentMap.put(INDEX_DIRECTORY, fragmentInfo);
        mFragmentCount = mFragmentMap.size();
    }

    /**
     * Runs after initContentView because the tab strip is bound to mViewPager, which is null until
     * then.
     */
    private void initHeadView(View contentView) {
        mTitleGroup = contentView.findViewById(R.id.middle_title_layout);
        mPagerTabStrip = new MultitabTabStrip(getContext());
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(this);
        mPagerTabStrip.setOnTabClickListener(this);
        mPagerTabStrip.initTabPosition(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfoUtils.dip2px(getContext(), 42.0F));
        layoutParams.gravity = Gravity.CENTER;
        mPagerTabStrip.setLayoutParams(layoutParams);
        mTitleGroup.addView(mPagerTabStrip);
    }

    private void updateWindow() {
        if (getDialog() == null) {
            return;
        }
        final Window dialogWin = getDialog().getWindow();
        if (dialogWin == null) {
            return;
        }
        dialogWin.setGravity(Gravity.BOTTOM);
        dialogWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = dialogWin.getAttributes();
        // Falls back to fresh default attributes so width and height can still be applied.
        if (params == null) {
            params = new WindowManager.LayoutParams();
        }
        params.width = getSuggestWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(params);
    }

    /**
     * Returns null until initFragment has filled the map, or if the current index has no entry.
     */
    public BaseFragment getCurrentFragment() {
        if (mFragmentMap != null && mFragmentMap.containsKey(mCurrentTabIndex)
                && mFragmentMap.get(mCurrentTabIndex) != null) {
            return mFragmentMap.get(mCurrentTabIndex).getFragment();
        }
        return null;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onClick(View v, int index) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Dialog style only applies to a dialog created afterwards, so it is set here, before the
        // dialog exists.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ModerDialogTheme);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout supply the sheet's visible
            // background.
            getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        return inflater.inflate(R.layout.bookmark_dialog_fragment, null, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int index) {
        mCurrentTabIndex = index;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        updateWindow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
        // A page that failed to register closes the dialog before any view is wired. When there is
        // no dialog, setup continues anyway.
        if ((mFragmentMap.size() <= 0 || mFragmentCount <= 0 || mFragmentMap.size() != mFragmentCount)
                && getDialog() != null) {
            getDialog().dismiss();
            return;
        }
        // The order matters: the pager and adapter first, then the close button, then the tab
        // strip bound to the pager, then selection of the thumbnail page.
        initContentView(view);
        initClose(view);
        initHeadView(view);
        switchFragment(INDEX_THUMB);
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        mBookmarks = bookmarks;
    }

    public void setDocumentFragment(DocumentFragment fragment) {
        mCurrentFragment = fragment;
    }

    public void setListener(IRecyViewThumbListener listener) {
        mListener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // Running the pending transaction right away creates the dialog and its views, so
        // getDialog and findViewById work below.
        manager.executePendingTransactions();
        if (getDialog() == null) {
            return;
        }
        if (peekHeight == 0) {
            // Use the measured content height as the bottom sheet's peek height
            View preContent = getDialog().findViewById(R.id.content_layout);
            // A measure spec of 0 is UNSPECIFIED on both axes, so the measured height is the
            // content's natural height and becomes the peek height.
            preContent.measure(0, 0);
            peekHeight = preContent.getMeasuredHeight();
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(
                    (FrameLayout) getDialog().findViewById(R.id.design_bottom_sheet));
            mDialogBehavior = behavior;
            mDialogBehavior.setPeekHeight(peekHeight);
        }
    }

    public void switchFragment(int index) {
        // Does nothing before initContentView has created the pager, or for a negative index.
        if (mViewPager == null || index < 0) {
            return;
        }
        mViewPager.setCurrentItem(index);
    }

    class BookMarkPagerAdapter extends FragmentAdapter implements PagerTabProvider {
        private BookMarkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds each tab as a centered, single-line TextView inside a FrameLayout, using the
         * title stored in the tab's map entry.
         */
        @Override
        public View getTabView(int index) {
            // Any position without a map entry throws instead of showing an empty tab, with a
            // message naming the position.
            if (mFragmentMap == null || mFragmentMap.get(index) == null) {
                throw new NullPointerException("getTab 页面位置 " + index + " fragment数据为空");
            }
            if (getContext() == null) {
                throw new NullPointerException("getTab 页面位置 " + index + " context为空");
            }

            TextView text = new TextView(getContext());
            text.setText(mFragmentMap.get(index).title);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            text.setLayoutParams(layoutParams);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setTextAppearance(getContext(), R.style.MultitabTabStrip);
            // 4dp padding between the text and any compound drawable.
            text.setCompoundDrawablePadding(DeviceInfoUtils.dip2px(4));
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.addView(text);

            return frameLayout;
        }

        @Override
        public int getCount() {
            // Reads the cached count, so it reports 0 until initFragment has run.
            return mFragmentCount;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Throws when the position has no entry, as getTabView does, so the pager never
            // receives a null fragment.
            if (mFragmentMap == null || mFragmentMap.get(position) == null) {
                throw new NullPointerException("getItem 页面位置 " + position + " fragment数据为空");
            }
            return mFragmentMap.get(position).getFragment();
        }
    }


    /**
     * Pairs a tab's title with its page fragment; both are fixed when the tab is created.
     */
    static class TabInfo {
        private String title;
        private BaseFragment fragment;

        private TabInfo(String title, BaseFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public BaseFragment getFragment() {
            return fragment;
        }
    }
}
