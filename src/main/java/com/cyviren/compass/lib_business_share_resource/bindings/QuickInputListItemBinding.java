/*
 * Abstract binding for one quick-input list item with a single bindable text. The static inflate
 * methods build it from quick_input_list_item_layout, and subclasses implement setText.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;

public abstract class QuickInputListItemBinding extends ViewDataBinding {


    @NonNull
    public static QuickInputListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set on DataBindingUtil, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static QuickInputListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.quick_input_list_item_layout through the data binding library and
        // returns the binding tied to it, typed as this class.
        return ViewDataBinding.<QuickInputListItemBinding>inflateInternal(inflater, R.layout.quick_input_list_item_layout, root, attachToRoot, component);
    }

    protected QuickInputListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setText(@Nullable java.lang.String text);

    @Bindable
    protected String mText;

  @Nullable
  public String getText() {
    return mText;
  }
}
