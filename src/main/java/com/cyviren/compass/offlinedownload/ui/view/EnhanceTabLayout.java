/*
 * Tab strip that wraps a TabLayout inflated into this FrameLayout, using an inflated text view for
 * every tab added through addTab. init reads the tab mode attribute, inflates the layout, and
 * registers a listener that highlights the selected tab's text and resets the others. addTab keeps
 * names and custom views in lists parallel to the tab positions. TabPagerSyncListener uses the
 * view list to move a ViewPager and restyle the tabs when a tab is selected. That link runs only
 * from tab to pager. setTabClickable reaches a tab's private view by reflection to block or allow
 * touches.
 */
package com.cyviren.compass.offlinedownload.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * TabLayout的增强型
 */

public class EnhanceTabLayout extends FrameLayout {
    /**
     * Read from attribute index 0 with default 2. A value of 1 gives fixed tabs, and any other
     * value gives scrollable tabs.
     */
    private int mTabMode;

    private TabLayout  mTabLayout;
    private List<String> mTabList;
    /**
     * Grows in step with mTabList in addTab. Index i matches tab position i as long as tabs are
     * only added through addTab.
     */
    private List<View> mCustomViewList;
    /**
     * Only read and written through getDark and setDark.
     */
    private boolean isNeedDark = true;

    public EnhanceTabLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttr(context, attrs);
        mTabList = new ArrayList<>();
        mCustomViewList = new ArrayList<>();
        // Attached to this frame, so the TabLayout found next is a child of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        mTabLayout = findViewById(R.id.enhance_tab_view);
        // 设置tab的模式
        mTabLayout.setTabMode(mTabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab or custom view that is missing ends the whole pass, so later tabs keep
                // their old style.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    if (mTabLayout.getTabAt(i) == null) {
                        return;
                    }
                    View customView = mTabLayout.getTabAt(i).getCustomView();
                    if (customView == null) {
                        return;
                    }
                    TextView textView = customView.findViewById(R.id.tab_item_text);
                    // Selected tab: light blue bold text on a rounded light background. Other
                    // tabs: grey, normal text with no background.
                    if (i == tab.getPosition()) {
                        textView.setTextColor(getResources().getColor(R.color.light_blue));
                        // 此处不使用setBackgroundColor() 因为里面的颜色设置的是color， 不是color的id。
                        textView.setBackground(mTabLayout.getResources()
                                .getDrawable(R.drawable.bg_color_f5f5f5_corner_20dp));
                        textView.getPaint().setFakeBoldText(true);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.color_999999));
                        textView.setBackground(null);
                        textView.getPaint().setFakeBoldText(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 读取属性
     */
    private void readAttr(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor. The typed array then has no values and
        // getInt falls back to 2 (scrollable).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.renbevo.app.R.styleable.EnhanceTabLayout);
        mTabMode = typedArray.getInt(0, 2);
        typedArray.recycle();
    }

    /**
     * 设置tab是否可以点击
     */
    private void setTabClickable(final boolean clickable, int position) {
        if (mTabLayout == null) {
            return;
        }

        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        // Tries the tab's view field under two names, "view" and "mView". Each try is independent,
        // so a missing field only prints a stack trace. The touch listener returns true to consume
        // touches when clickable is false, which blocks selection by tapping. Returning false
        // leaves normal handling in place.
        Class<?> c = tab.getClass();
        // 新版
        try {
            Field tabViewField = c.getDeclaredField("view");
            tabViewField.setAccessible(true);
            View tabView = (View) tabViewField.get(tab);
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !clickable;
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //旧版
        try {
            Field tabView = c.getDeclaredField("mView");
            tabView.setAccessible(true);
            final View view = (View) tabView.get(tab);
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !clickable;
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public TabLayout getTabLayout(){
        return mTabLayout;
    }

    /**
     * Applies only to tabs that exist now. Tabs added later keep default touch handling.
     */
    public void setAllTabClickable(boolean clickable) {
        if (mTabLayout == null) {
            return;
        }
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            setTabClickable(clickable, i);
        }

    }

    /**
     * Out-of-range positions give a null tab and are ignored. select() fires the selection
     * listeners, so styling and any linked pager follow.
     */
    public void setTabSelect(int position) {
        if (mTabLayout == null) {
            return;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        tab.select();
    }

    /**
     * Each call adds one more listener. Pager page changes do not move the tabs from here.
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        mTabLayout.addOnTabSelectedListener(new TabPagerSyncListener(viewPager, this));
    }

    /**
     * Holds the layout weakly so this listener does not keep it alive. The pager is held strongly.
     */
    public static class TabPagerSyncListener implements TabLayout.OnTabSelectedListener {
        private final WeakReference<EnhanceTabLayout> layoutRef;
        private final ViewPager                           viewPager;

        public TabPagerSyncListener(final ViewPager pager, final EnhanceTabLayout layout) {
            viewPager = pager;
            layoutRef = new WeakReference<EnhanceTabLayout>(layout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The pager moves before any restyling, even if the layout reference has since been
            // cleared.
            viewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout layout = layoutRef.get();
            if (null != layoutRef) {
                // Restyles through the parallel custom-view list, using the same colors as the
                // listener in init, so both run when a tab is selected. An empty list or a null
                // entry stops the pass.
                List<View> viewList = layout.getCustomViewList();
                if (viewList == null) {
                    return;
                }
                if (viewList.size() == 0) {
                    return;
                }
                for (int i = 0; i < viewList.size(); i++) {
                    View view = viewList.get(i);
                    if (view == null) {
                        return;
                    }
                    TextView textView = view.findViewById(R.id.tab_item_text);
                    if (i == tab.getPosition()) {
                        textView.setTextColor(layout.getResources().getColor(R.color.light_blue));
                        textView.setBackground(layout.getResources()
                                .getDrawable(R.drawable.bg_color_f5f5f5_corner_20dp));
                        textView.getPaint().setFakeBoldText(true);
                    } else {
                        textView.setTextColor(layout.getResources().getColor(R.color.color_999999));
                        textView.setBackground(null);
                        textView.getPaint().setFakeBoldText(false);
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }


    public void addTab(String name) {
        mTabList.add(name);
        View customView = getTabView(getContext(), name);
        mCustomViewList.add(customView);
        // The name, the view and the TabLayout tab are appended in that order, keeping the lists
        // aligned with tab positions.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(customView));
        // A clickable custom view would consume touches. Turning that off lets the tab view, where
        // setTabClickable puts its listener, receive them.
        customView.setClickable(false);
    }

    /**
     * 获取标签布局
     */
    public static View getTabView(Context context, String name) {
        // A new view on every call. With a null root, attachToRoot has no effect and the XML
        // root's layout params are dropped.
        View customView = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null, true);
        TextView textView = customView.findViewById(R.id.tab_item_text);
        textView.setText(name);
        return customView;
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        // Runs alongside the built-in styling listener, not instead of it.
        mTabLayout.addOnTabSelectedListener(listener);
    }

    public List<View> getCustomViewList() {
        // The live list, not a copy, so changes made by callers affect TabPagerSyncListener.
        return mCustomViewList;
    }

    public boolean getDark() {
        return isNeedDark;
    }

    public void setDark(boolean dark) {
        isNeedDark = dark;
    }
}
