/*
 * Declares the binding for a tabs-and-pager section, holding four final view references: a tips
 * view typed only as View, a WrapContentHeightViewPager, a section title TextView and a TabLayout.
 * It has no bindable variables, so callers work with the views directly.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.cyviren.compass.shareresource.ui.search.view.WrapContentHeightViewPager;

public abstract class PagerTabsBinding extends ViewDataBinding {

    @NonNull
    public final View tipsLayout;
    @NonNull
    public final WrapContentHeightViewPager pager;
    @NonNull
    public final TextView sectionTitle;
    @NonNull
    public final TabLayout tabLayout;

    protected PagerTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View tipsLayout, WrapContentHeightViewPager pager, TextView sectionTitle,
            TabLayout tabLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tipsLayout = tipsLayout;
        this.pager = pager;
        this.sectionTitle = sectionTitle;
        this.tabLayout = tabLayout;
    }
}
