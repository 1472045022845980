/*
 * Concrete binding for the search web-result layout: the constructor walks the inflated view tree
 * once, picks out the root and the two views with ids, and hands those views to the abstract
 * parent. With no variables to bind, its dirty-flag cycle only records whether a pass has run:
 * invalidateAll sets a flag and schedules a rebind, and executeBindings clears it.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SearchWebResultBindingImpl extends SearchWebResultBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the array that mapBindings fills; slot 0 is the root, so the two
     * ids take slots 1 and 2 and the array needs 3 entries.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.valnetec.drive.R.id.webView, 1);
        sViewsWithIds.put(com.valnetec.drive.R.id.loading, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout constraintRoot;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;


    /**
     * mDirtyFlags starts with every bit set, so hasPendingBindings is true from the moment the
     * object exists; the invalidateAll call at the end of construction narrows it to 0x1.
     */
    public SearchWebResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SearchWebResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2, the view with id loading, becomes the EmptyView and slot 1 becomes the web view;
        // 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.cyviren.compass.ui.widget.EmptyView) bindings[2]
            , (com.cyviren.compass.shareresource.ui.search.view.SearchWebView) bindings[1]
            );
        this.constraintRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root's tag drops the marker mapBindings used to identify it, and setRootTag
        // then stores this binding on the root so DataBindingUtil.getBinding can return it.
        this.constraintRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // The layout declares no variables: the value is not stored, and true is returned
            // whatever the id.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so clearing the flags under the lock is all that is needed to make
        // hasPendingBindings return false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
