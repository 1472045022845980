/*
 * Binds a nullable Boolean onto a LinearLayout container through a shared binding adapter.
 * setEnabled stores the value and ORs dirty bit 0x1, and invalidateAll sets bit 0x2; both request
 * a rebind. executeBindings later takes and clears the bits under the lock, then calls the adapter
 * when either bit is set. The FlowLayout is found by id and handed to the parent, while the root
 * FrameLayout and the container fill the remaining slots.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.lib_business_share_resource.BR;
import com.torsavio.united.widget.FlowLayout;

public class FlowLayoutBindingImpl extends FlowLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The flow_layout view lands in slot 2 of the array mapBindings returns; slots 0 and 1
        // hold the root and the container, matching the casts in the constructor.
        sViewsWithIds.put(R.id.flow_layout, 2);
    }

    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final LinearLayout container;

    public FlowLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
                        sViewsWithIds));
    }

    private FlowLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero observable fields are passed because the only variable is a plain Boolean, which is
        // why onFieldChange never reports a change.
        super(bindingComponent, root, 0
                , (FlowLayout) bindings[2]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.container = (LinearLayout) bindings[1];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits instead of ORing them; 0x2 alone still forces the adapter call
            // because executeBindings tests the mask 0x3.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.enabled is accepted; any other id returns false, telling the caller the variable
        // does not belong to this layout.
        if (BR.enabled == variableId) {
            setEnabled((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        this.mEnabled = Enabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.enabled);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the adapter gets a single value; a null Boolean is passed
        // through unchanged together with Boolean.TRUE.
        java.lang.Boolean enabled = mEnabled;
        if ((dirtyFlags & 0x3L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setFlowEnabled(this.container, enabled, Boolean.TRUE);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Enabled
        flag 1 (0x2L): null
    flag mapping end*/
}
