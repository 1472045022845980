/*
 * Abstract binding for a layout with a FrameLayout and a DragSelectRecyclerView, plus two nullable
 * Boolean variables, editing and empty. The getters return the stored fields. The setters are left
 * abstract, so a subclass decides how a new value reaches the views.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView;

public abstract class CloudFilesBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final DragSelectRecyclerView cloudFilesList;

  @Bindable
  protected Boolean mEditing;

  @Nullable
  public Boolean getEditing() {
    return mEditing;
  }

  @Bindable
  protected Boolean mEmpty;

  @Nullable
  public Boolean getEmpty() {
    return mEmpty;
  }

  protected CloudFilesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootLayout, DragSelectRecyclerView cloudFilesList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.cloudFilesList = cloudFilesList;
  }

  public abstract void setEditing(@Nullable Boolean editing);

  public abstract void setEmpty(@Nullable Boolean empty);
}
