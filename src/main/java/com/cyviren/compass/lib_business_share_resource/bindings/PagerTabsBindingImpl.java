/*
 * Locates the four section views by resource id and passes them to the parent; with no variables
 * or observed fields, a binding pass only clears the dirty bit. invalidateAll sets bit 0x1, so
 * hasPendingBindings reports true until executeBindings has run once.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.google.android.material.tabs.TabLayout;
import com.cyviren.compass.shareresource.ui.search.view.WrapContentHeightViewPager;

public class PagerTabsBindingImpl extends PagerTabsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Ids map to slots 1 to 4 while slot 0 is the root LinearLayout; the constructor reorders
        // the slots to fit the parent's parameter order of tips, pager, title, tabs.
        sViewsWithIds.put(R.id.flTips, 1);
        sViewsWithIds.put(R.id.sectionTitle, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.pager, 4);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;

    public PagerTabsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes,
                        sViewsWithIds));
    }

    private PagerTabsBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero observable fields, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (WrapContentHeightViewPager) bindings[4]
                , (TextView) bindings[2]
                , (TabLayout) bindings[3]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        // Returns true for any id without storing anything, as this binding holds no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only consumes the flags: there are no expressions, so the views keep whatever state
        // callers give them.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
