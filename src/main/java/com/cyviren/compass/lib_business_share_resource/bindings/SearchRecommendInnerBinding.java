/*
 * Declares the binding for the fragment_search_recommend_inner_layout screen, exposing its views
 * and five nested bindings (cloud files header, hot words footer, pager tabs, search history
 * section, flow layout) as final fields. The constructor attaches each nested binding to this one
 * with setContainedBinding, and the static inflate methods create the whole tree through
 * inflateInternal. A nullable visible flag is pushed in through the abstract setVisible and read
 * back through isVisible.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.google.android.material.tabs.TabLayout;
import com.cyviren.compass.shareresource.ui.search.view.SearchRefreshLayout;
import com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView;
import com.cyviren.compass.ui.widget.EmptyView;

public abstract class SearchRecommendInnerBinding extends ViewDataBinding {
    @NonNull
    public final View contentView;
    @NonNull
    public final CloudFilesBinding recommendHeader;
    @NonNull
    public final EmptyView emptyView;
    @NonNull
    public final HotWordsLayoutBinding recommendFooter;
    @NonNull
    public final SearchRefreshLayout searchRefreshLayout;
    @NonNull
    public final PagerTabsBinding tabsBinding;
    @NonNull
    public final ObservableScrollView scrollView;
    @NonNull
    public final SearchHistoryBindingBase sectionBinding;
    @NonNull
    public final FlowLayoutBinding flowBinding;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final TextView titleView;
    @Bindable
    protected Boolean mVisible;

    protected SearchRecommendInnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View contentView, CloudFilesBinding recommendHeader, EmptyView emptyView,
            HotWordsLayoutBinding recommendFooter, SearchRefreshLayout searchRefreshLayout,
            PagerTabsBinding tabsBinding, ObservableScrollView scrollView,
            SearchHistoryBindingBase sectionBinding, FlowLayoutBinding flowBinding,
            TabLayout tabLayout, FrameLayout frameLayout, TextView titleView) {
        // Plain views are only stored, while each nested binding is also attached right after its
        // field is assigned so it is tied to this parent binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentView = contentView;
        this.recommendHeader = recommendHeader;
        setContainedBinding(this.recommendHeader);
        this.emptyView = emptyView;
        this.recommendFooter = recommendFooter;
        setContainedBinding(this.recommendFooter);
        this.searchRefreshLayout = searchRefreshLayout;
        this.tabsBinding = tabsBinding;
        setContainedBinding(this.tabsBinding);
        this.scrollView = scrollView;
        this.sectionBinding = sectionBinding;
        setContainedBinding(this.sectionBinding);
        this.flowBinding = flowBinding;
        setContainedBinding(this.flowBinding);
        this.tabLayout = tabLayout;
        this.frameLayout = frameLayout;
        this.titleView = titleView;
    }

    @NonNull
    public static SearchRecommendInnerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default DataBindingComponent and keeps the caller's parent and attach
        // choice unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SearchRecommendInnerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params and the returned root is
        // left for the caller to add.
        return ViewDataBinding
                .<SearchRecommendInnerBinding>inflateInternal(inflater,
                        R.layout.fragment_search_recommend_inner_layout, root, attachToRoot,
                        component);
    }

    /**
     * Subclasses are expected to store the value in mVisible and schedule a rebind; null is
     * allowed.
     */
    public abstract void setVisible(@Nullable Boolean visible);

    @Nullable
    public Boolean isVisible() {
        // Returns the stored field as is, so it is null until something assigns it.
        return mVisible;
    }

    /** The hot words section (the included footer layout). */
    @NonNull
    public HotWordsLayoutBinding getHotWords() {
        // Same object as the public recommendFooter field, so both ways reach the same views.
        return recommendFooter;
    }
}
