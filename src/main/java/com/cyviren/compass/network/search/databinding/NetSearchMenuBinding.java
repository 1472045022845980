/*
 * Abstract binding for the menu container layout, exposing its rounded container view and two
 * inflate entry points. The three-argument inflate supplies the default binding component and
 * delegates to the four-argument one. That one inflates the container layout through the library
 * and returns it as this binding type.
 */
package com.cyviren.compass.network.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout;

public abstract class NetSearchMenuBinding extends ViewDataBinding {
  @NonNull
  public final RoundLinearLayout roundLayout;

  protected NetSearchMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundLinearLayout roundLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once from the mapped views, so callers reach the container through this field instead of
    // looking it up.
    this.roundLayout = roundLayout;
  }

  @NonNull
  public static NetSearchMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NetSearchMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NetSearchMenuBinding>inflateInternal(inflater, R.layout.net_search_menu, root, attachToRoot, component);
  }
}
