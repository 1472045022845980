/*
 * Declares the binding contract for a layout holding a FlowLayout. The view reference is final and
 * fixed at construction, while the nullable enabled flag comes in through setEnabled, which
 * subclasses implement to schedule a rebind.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torsavio.united.widget.FlowLayout;

public abstract class FlowLayoutBinding extends ViewDataBinding {

    @Bindable
    protected Boolean mEnabled;
    @NonNull
    public final FlowLayout flowLayout;

    protected FlowLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FlowLayout flowLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flowLayout = flowLayout;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);
}
