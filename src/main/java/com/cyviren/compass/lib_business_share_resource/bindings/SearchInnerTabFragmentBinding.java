/*
 * Abstract binding for the search inner tab fragment layout. It exposes the layout's views as
 * public final fields and has one bindable variable, showEmpty. The static inflate methods inflate
 * the layout through ViewDataBinding.inflateInternal, which builds the binding for it. The
 * three-argument form uses DataBindingUtil's default component. Setting showEmpty is left to a
 * subclass.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.widget.EmptyView;

public abstract class SearchInnerTabFragmentBinding extends ViewDataBinding {
  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final FrameLayout emptyViewContainer;

  @NonNull
  public final LinearLayout llResult;

  @NonNull
  public final TextView loadingView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvNoMore;

  /**
   * Holds the last value given to setShowEmpty; no getter is declared here.
   */
  @Bindable
  protected Boolean mShowEmpty;

  protected SearchInnerTabFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyView emptyView, FrameLayout emptyViewContainer, LinearLayout llResult,
      TextView loadingView, RecyclerView rvList, TextView tvNoMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.emptyViewContainer = emptyViewContainer;
    this.llResult = llResult;
    this.loadingView = loadingView;
    this.rvList = rvList;
    this.tvNoMore = tvNoMore;
  }

  public abstract void setShowEmpty(@Nullable Boolean showEmpty);

  @NonNull
  public static SearchInnerTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless one was set on DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SearchInnerTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; root may be null, and then no
    // layout params come from it.
    return ViewDataBinding.<SearchInnerTabFragmentBinding>inflateInternal(inflater, R.layout.share_resource_search_inner_tab_fragment, root, attachToRoot, component);
  }
}
