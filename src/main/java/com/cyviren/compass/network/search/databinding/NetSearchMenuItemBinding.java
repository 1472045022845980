/*
 * Abstract binding for one menu entry: an icon, a title, the item model and a click proxy.
 * Subclasses store info and clickProxy through the abstract setters and push them into the views.
 * The static inflate methods build the binding from the item layout, and the shorter one supplies
 * the default binding component.
 */
package com.cyviren.compass.network.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.network.search.model.MenuItem;
import com.cyviren.compass.network.search.ui.dialog.NetSearchMenuDialogFragment;

public abstract class NetSearchMenuItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;
  @NonNull
  public final TextView title;

  /**
   * The item shown by this row. When it is null, the bound icon and title are left empty.
   */
  @Bindable
  protected MenuItem mInfo;

  /**
   * Receives the item id when the row is clicked. When it is null, clicks do nothing.
   */
  @Bindable
  protected NetSearchMenuDialogFragment.ClickProxy mClickProxy;

  protected NetSearchMenuItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.title = title;
  }

  public abstract void setInfo(@Nullable MenuItem info);

  public abstract void setClickProxy(@Nullable NetSearchMenuDialogFragment.ClickProxy clickProxy);

  @NonNull
  public static NetSearchMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NetSearchMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NetSearchMenuItemBinding>inflateInternal(inflater, R.layout.net_search_menu_item, root, attachToRoot, component);
  }
}
