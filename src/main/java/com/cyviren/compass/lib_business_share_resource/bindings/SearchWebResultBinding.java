/*
 * Abstract binding for the search web-result screen that exposes its empty-state view and web view
 * as final fields. inflate builds it from fragment_search_web_result and returns the binding for
 * that layout; no bindable variables are declared, so callers work only with the two views.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.shareresource.ui.search.view.SearchWebView;
import com.cyviren.compass.ui.widget.EmptyView;

public abstract class SearchWebResultBinding extends ViewDataBinding {
  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final SearchWebView webView;

  /**
   * The two views arrive already found in the inflated layout, and _localFieldCount is forwarded
   * to the base class unchanged.
   */
  protected SearchWebResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyView emptyView, SearchWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.webView = webView;
  }

  @NonNull
  public static SearchWebResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument overload only supplies the default binding component registered with
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchWebResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchWebResultBinding>inflateInternal(inflater, R.layout.fragment_search_web_result, root, attachToRoot, component);
  }
}
