/*
 * Concrete binding for the tag detail list layout: the constructor locates the root FrameLayout
 * and three views by id in a single tree walk, hands the three views to the abstract parent and
 * tags the root. Since nothing is bound, the dirty flags only record whether a pass has run since
 * the last invalidation.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TagDetailListBindingImpl extends TagDetailListBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slot 0 of the bindings array is the root, so smart_refresh, resources_list and empty_view
     * take slots 1 to 3 and mapBindings needs 4 entries.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.valnetec.drive.R.id.smart_refresh, 1);
        sViewsWithIds.put(com.valnetec.drive.R.id.resources_list, 2);
        sViewsWithIds.put(com.valnetec.drive.R.id.empty_view, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout frameRoot;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;


    /**
     * mDirtyFlags starts with all bits set, so the binding reports pending work until
     * executeBindings runs; the invalidateAll call at the end of construction then sets just 0x1.
     */
    public TagDetailListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TagDetailListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's parameters are in a different order from the slots: slot 3 becomes
        // emptyView, slot 2 resourcesList and slot 1 refreshLayout.
        super(bindingComponent, root, 0
            , (com.cyviren.compass.ui.widget.EmptyView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.torsavio.united.widget.smartrefresh.SmartRefreshLayout) bindings[1]
            );
        this.frameRoot = (android.widget.FrameLayout) bindings[0];
        // Clearing the root's tag drops the marker mapBindings used to identify it; setRootTag
        // then stores this binding on the root view so DataBindingUtil.getBinding can return it.
        this.frameRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any later invalidateAll repeats the same cycle: the flag becomes nonzero, a
                // rebind is scheduled, and executeBindings clears the flag again.
                mDirtyFlags = 0x1L;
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
            // No variables exist in this layout, so the value is discarded and true is returned
            // whatever the id.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields there is nothing to react to, so a field change never
        // schedules a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the same lock that hasPendingBindings takes keeps the two consistent;
        // afterwards hasPendingBindings returns false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
