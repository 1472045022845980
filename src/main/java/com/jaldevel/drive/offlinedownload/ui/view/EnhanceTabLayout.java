/*
 * Wraps a material TabLayout, inflated from a layout, in which every tab created by addTab uses a
 * custom text view. The tab mode comes from a styleable attribute. addTab appends the title, the
 * custom view and the tab at the same index. On each selection, a built-in listener restyles the
 * tabs: the selected tab's text gets the highlight color, a background and fake bold, and the
 * others are reset. setupWithViewPager adds a listener that moves a ViewPager and repeats the
 * restyling through the custom view list, which it reaches through a weak reference.
 * setAllTabClickable uses reflection to reach each tab's internal view and install a touch
 * listener that can swallow touches.
 */
package com.jaldevel.drive.offlinedownload.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.app.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的TabLayout
 */
public class EnhanceTabLayout extends FrameLayout {
    /**
     * 1 selects MODE_FIXED; any other value, including the default 2, selects MODE_SCROLLABLE.
     */
    private int mTabMode;

    private TabLayout mTabLayout;

    /**
     * Only addTab appends to this list, at the same index as the tab it creates.
     */
    private List<String> mTabList;

    /**
     * Index i holds the custom view of tab i, as long as tabs are added only through addTab.
     */
    private List<View> mCustomViewList;

    // 是否黑暗模式
    private boolean isNeedDark = true;

    public EnhanceTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void readAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnhanceTabLayout);
        // Reads the first styleable entry, defaulting to 2 (scrollable). With null attrs, from the
        // one-argument constructor, the default applies.
        mTabMode = a.getInt(0, 2);
        a.recycle();
    }

    private void init(Context context, AttributeSet attrs) {
        readAttr(context, attrs);
        mTabList = new ArrayList<>();
        mCustomViewList = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this frame, so the lookup below searches the
        // inflated children.
        View view = inflater.inflate(R.layout.tab_chooser_layout, this, true);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_host);
        mTabLayout.setTabMode(
                mTabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // Fires on every selection and restyles all tabs, whether or not a ViewPager is linked.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The loop uses return rather than continue, so it stops at the first tab with no
                // tab object or no custom view and leaves later tabs unstyled.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    final TabLayout.Tab tabNew = mTabLayout.getTabAt(i);
                    if (tabNew == null) {
                        return;
                    }
                    View view = tabNew.getCustomView();
                    if (view == null) {
                        return;
                    }
                    TextView tv = (TextView) view.findViewById(R.id.tabText);
                    if (i == tab.getPosition()) {
                        tv.setTextColor(getResources().getColor(
                                R.color.tab_immersive_selected));
                        tv.setBackground(mTabLayout.getResources().getDrawable(
                                R.drawable.tab_selected_background));
                        tv.getPaint().setFakeBoldText(true);
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.tab_immersive_selected_null));
                        tv.setBackground(null);
                        tv.getPaint().setFakeBoldText(false);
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

    public void setDark(boolean isDark) {
        isNeedDark = isDark;
    }

    public boolean getDark() {
        return isNeedDark;
    }


    /**
     * Returns the live list; ViewPagerTabListener reads it when it restyles.
     */
    public List<View> getCustomViewList() {
        return mCustomViewList;
    }

    /**
     * Added alongside the built-in restyling listener, so both run on each selection.
     */
    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener selectedListener) {
        mTabLayout.addOnTabSelectedListener(selectedListener);
    }

    /**
     * Links one way: selecting a tab sets the pager's current item and restyles the tabs.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mTabLayout.addOnTabSelectedListener(
                new ViewPagerTabListener(viewPager, this));
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * The title, the view and the tab are appended in the same order, so their indices stay
     * aligned. The custom view is made non-clickable so it does not handle clicks itself.
     */
    public void addTab(String title) {
        mTabList.add(title);
        View view = getTabView(getContext(), title);
        mCustomViewList.add(view);
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        view.setClickable(false);
    }

    /**
     * An out-of-range position yields a null tab and is ignored.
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
     * With a null root, attachToRoot has no effect and the inflated root is returned unattached.
     */
    public static View getTabView(Context context, String tabName) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.immersive_tab_view, null, true);
        TextView tv = (TextView) view.findViewById(R.id.tabText);
        tv.setText(tabName);

        return view;
    }

    /**
     * Applies only to tabs that exist now; tabs added later keep normal touch handling.
     */
    public void setAllTabClickable(boolean isClickable) {
        if (mTabLayout == null) {
            return;
        }
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            setTabClickable(isClickable, i);
        }
    }

    /**
     * 通过反射取得Tab的view、mView并拦截TouchEvent
     *
     * @param position   待设置tab的位置
     * @param isClickabel 是否可点击
     */
    @SuppressWarnings({"JavaReflectionMemberAccess", "JavaReflectionInvocation"})
    private void setTabClickable(final boolean isClickabel, int position) {
        if (mTabLayout == null) {
            return;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        // Both field names are tried on their own. A missing field only prints a stack trace, so
        // whichever field exists gets the listener.
        Class<?> c = tab.getClass();
        try {
            Field mView = c.getDeclaredField("view");
            mView.setAccessible(true);
            View view = (View) mView.get(tab);
            // Returning true consumes every touch and blocks selection; false lets normal handling
            // run. Each call replaces the previous listener, so calling again with the other flag
            // reverses it.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !isClickabel;
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mView = c.getDeclaredField("mView");
            mView.setAccessible(true);
            View view = (View) mView.get(tab);
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !isClickabel;
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the pager strongly and the layout weakly; once the layout is collected, selection
     * still moves the pager but nothing is restyled.
     */
    public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager mViewPager;

        private final WeakReference<EnhanceTabLayout> layoutRef;

        public ViewPagerTabListener(ViewPager viewPager, EnhanceTabLayout layout) {
            mViewPager = viewPager;
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The pager moves before the restyling, even if the layout is gone.
            mViewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout layout = layoutRef.get();
            if (layout != null) {
                List<View> customView = layout.getCustomViewList();

                // Matches each view to the tab by index, which depends on every tab having been
                // added through addTab.
                if (customView != null && customView.size() != 0) {
                    for (int i = 0; i < customView.size(); i++) {
                        final View tabView = customView.get(i);
                        // As in the built-in listener, a null entry ends the loop and leaves later
                        // views unstyled.
                        if (tabView == null) {
                            return;
                        }
                        TextView tv = (TextView) tabView.findViewById(R.id.tabText);
                        if (i == tab.getPosition()) {
                            tv.setTextColor(layout.getResources().getColor(R.color.tab_immersive_selected));
                            tv.setBackground(layout.getResources().getDrawable(R.drawable.tab_selected_background));
                            tv.getPaint().setFakeBoldText(true);
                        } else {
                            tv.setTextColor(layout.getResources().getColor(R.color.tab_immersive_selected_null));
                            tv.setBackground(null);
                            tv.getPaint().setFakeBoldText(false);
                        }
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
}
