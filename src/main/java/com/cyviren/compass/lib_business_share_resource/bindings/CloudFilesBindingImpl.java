/*
 * Concrete binding that feeds the editing and empty variables into the cloud file layout's views.
 * Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings
 * then takes and clears the bits under the lock and updates only the views whose bits are set. Bit
 * 0x4, set by invalidateAll, forces every view to update, so the constructor's call to it gives
 * the first full pass.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.lib_business_share_resource.BR;

public class CloudFilesBindingImpl extends CloudFilesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot 4 of the bindings array is the list, found by this id rather than by a binding tag.
        sViewsWithIds.put(R.id.rvCloudFiles, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final com.cyviren.compass.ui.widget.EmptyView mboundView3;

    public CloudFilesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array from the root: slots 0 to 3 come from tagged views
        // and slot 4 comes from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CloudFilesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView) bindings[4]
            );
        // Binding tags are cleared once the views are captured, so the views keep no leftover
        // binding tag.
        this.rootLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (com.cyviren.compass.ui.widget.EmptyView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops the all-ones start value and any pending bits,
                // leaving only the full-update bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false; a value that is not a Boolean fails the cast.
        if (BR.editing == variableId) {
            setEditing((java.lang.Boolean) variable);
        }
        else if (BR.empty == variableId) {
            setEmpty((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEditing(@Nullable java.lang.Boolean Editing) {
        this.mEditing = Editing;
        synchronized(this) {
            // Bit 0x1 is editing. The lock keeps this OR from racing executeBindings, which reads
            // and clears the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.editing);
        super.requestRebind();
    }
    @Override
    public void setEmpty(@Nullable java.lang.Boolean Empty) {
        this.mEmpty = Empty;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.empty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed together, so a setter that runs after this point sets a
        // fresh bit and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean mEditing = this.mEditing;
        java.lang.Boolean mEmpty = this.mEmpty;
        boolean notEmpty = false;

        // Mask 0x6 means empty changed or a full update. safeUnbox maps null to false, so a null
        // empty gives notEmpty true. Example: setEmpty(true) leaves flags at 0x2, notEmpty becomes
        // false, and the editing block below is skipped because 0x2 & 0x5 is 0.
        if ((dirtyFlags & 0x6L) != 0) {
                // read !empty
                notEmpty = !androidx.databinding.ViewDataBinding.safeUnbox(mEmpty);
        }
        // Mask 0x5 means editing changed or a full update; the raw Boolean, possibly null, is
        // passed along with TRUE.
        if ((dirtyFlags & 0x5L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setVisible(this.rootLayout, mEditing, java.lang.Boolean.TRUE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // mboundView1 gets the raw empty value and the EmptyView gets its inverse, so when
            // empty is non-null one receives true and the other false.
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setVisible(this.mboundView1, mEmpty, java.lang.Boolean.TRUE);
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setVisible(this.mboundView3, notEmpty, java.lang.Boolean.TRUE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): editing
        flag 1 (0x2L): empty
        flag 2 (0x4L): null
    flag mapping end*/
}
