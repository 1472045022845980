/*
 * Concrete binding that drives the EmptyView of the search inner tab layout from the showEmpty
 * variable. setShowEmpty stores the value, sets bit 0x1 and requests a rebind, while invalidateAll
 * sets bit 0x2 for a full update. executeBindings sets the empty text from a string resource only
 * on a full update, and it passes showEmpty to the adapter when either bit is set.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.lib_business_share_resource.BR;

public class SearchInnerTabFragmentBindingImpl extends SearchInnerTabFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only views without a binding tag are listed. The EmptyView in slot 1 is found by its
        // tag, and slot 0 is the root.
        sViewsWithIds.put(R.id.llResult, 2);
        sViewsWithIds.put(R.id.rvList, 3);
        sViewsWithIds.put(R.id.tvNoMore, 4);
        sViewsWithIds.put(R.id.loading, 5);
        sViewsWithIds.put(R.id.emptyViewContainer, 6);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public SearchInnerTabFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SearchInnerTabFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.cyviren.compass.ui.widget.EmptyView) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // emptyView carries a binding tag, which is cleared here after it is captured.
        this.emptyView.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only showEmpty is accepted; any other id returns false.
        if (BR.showEmpty == variableId) {
            setShowEmpty((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowEmpty(@Nullable java.lang.Boolean ShowEmpty) {
        this.mShowEmpty = ShowEmpty;
        synchronized(this) {
            // The lock keeps this OR from racing executeBindings while it clears the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.showEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String emptyViewResourcesGetStringEmptyViewViewString2 = null;
        java.lang.Boolean mShowEmpty = this.mShowEmpty;

        // The string is looked up only on a full update, through the EmptyView's own resources.
        // Example: after setShowEmpty(true) the flags are 0x1, and 0x1 & 0x2 is 0, so the text is
        // neither read nor reset.
        if ((dirtyFlags & 0x2L) != 0) {
                emptyViewResourcesGetStringEmptyViewViewString2 = emptyView.getResources().getString(2132280791);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setEmptyText(this.emptyView, emptyViewResourcesGetStringEmptyViewViewString2);
        }
        // Mask 0x3 means showEmpty changed or a full update; the stored Boolean, possibly null, is
        // passed to the adapter unchanged.
        if ((dirtyFlags & 0x3L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setShowEmpty(this.emptyView, mShowEmpty);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showEmpty
        flag 1 (0x2L): null
    flag mapping end*/
}
