/*
 * Abstract binding that holds the search history layout's views: a ConstraintLayout, three
 * TextViews, a LinearLayout, an ImageView and a FlowLayout. It declares no variables. The
 * constructor only passes the component, root and local field count to ViewDataBinding and stores
 * each view in a public final field, which callers use directly.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.torsavio.united.widget.FlowLayout;

public abstract class SearchHistoryBindingBase extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final TextView deleteAll;

  @NonNull
  public final TextView deleteDone;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final FlowLayout expandList;

  @NonNull
  public final ImageView icDelete;

  @NonNull
  public final TextView tvSearchTitle;

  protected SearchHistoryBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout contentView, TextView deleteAll, TextView deleteDone,
      LinearLayout deleteLayout, FlowLayout expandList, ImageView icDelete,
      TextView tvSearchTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.deleteAll = deleteAll;
    this.deleteDone = deleteDone;
    this.deleteLayout = deleteLayout;
    this.expandList = expandList;
    this.icDelete = icDelete;
    this.tvSearchTitle = tvSearchTitle;
  }
}
