/*
 * Abstract binding for a tag detail list screen that exposes a refresh layout, a RecyclerView of
 * resources and an empty-state view as final fields. inflate builds it from
 * fragment_tag_detail_list and returns the binding for that layout; no bindable variables are
 * declared, so the binding itself carries no data.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout;
import com.cyviren.compass.ui.widget.EmptyView;

public abstract class TagDetailListBinding extends ViewDataBinding {
  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final RecyclerView resourcesList;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * The three views arrive already resolved from the inflated layout, and _localFieldCount is
   * forwarded to the base class unchanged.
   */
  protected TagDetailListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyView emptyView, RecyclerView resourcesList, SmartRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.resourcesList = resourcesList;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public static TagDetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagDetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
    // and returns the binding for it cast to this type.
    return ViewDataBinding.<TagDetailListBinding>inflateInternal(inflater, R.layout.fragment_tag_detail_list, root, attachToRoot, component);
  }
}
