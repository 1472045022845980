/*
 * Declares the binding for the fragment_follow_list layout: a SmartRefreshLayout and a
 * DragSelectRecyclerView exposed as final views, plus five nullable bindable inputs (adapter,
 * listener, refresh header, refresh footer, view model) whose setters subclasses implement. The
 * static inflate methods build it through ViewDataBinding.inflateInternal with no parent, so the
 * caller must attach the returned root itself.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout;
import com.torsavio.united.widget.smartrefresh.api.RefreshFooter;
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader;
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView;
import com.cyviren.compass.shareresource.ui.FollowListFragment;
import com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter;
import com.cyviren.compass.shareresource.viewmodel.FollowListViewModel;

public abstract class FollowListBinding extends ViewDataBinding {
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final DragSelectRecyclerView recyclerView;
    @Bindable
    protected FollowListAdapter mAdapter;
    @Bindable
    protected FollowListFragment.Listener mListener;
    @Bindable
    protected RefreshHeader mRefreshHeader;
    @Bindable
    protected RefreshFooter mRefreshFooter;
    @Bindable
    protected FollowListViewModel mViewModel;

    protected FollowListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SmartRefreshLayout refreshLayout, DragSelectRecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Uses the default DataBindingComponent from DataBindingUtil, then defers to the two-argument
     * overload.
     */
    @NonNull
    public static FollowListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FollowListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent with attachToRoot false, so the layout is inflated detached and its
        // root gets no layout params from a parent.
        return ViewDataBinding
                .<FollowListBinding>inflateInternal(inflater, R.layout.fragment_follow_list, null,
                        false, component);
    }

    /**
     * Each setter is expected to store its value and schedule a rebind; null is allowed for every
     * input.
     */
    public abstract void setAdapter(@Nullable FollowListAdapter adapter);

    public abstract void setListener(@Nullable FollowListFragment.Listener listener);

    public abstract void setRefreshHeader(@Nullable RefreshHeader refreshHeader);

    public abstract void setRefreshFooter(@Nullable RefreshFooter refreshFooter);

    public abstract void setViewModel(@Nullable FollowListViewModel viewModel);
}
