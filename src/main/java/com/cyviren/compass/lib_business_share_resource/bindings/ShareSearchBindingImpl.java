/*
 * Concrete binding for a search screen built from a root FrameLayout, an inner LinearLayout
 * holding five included sub-layouts (history, hot words, cloud files, resource tabs and
 * suggestions), an empty-state view and several views found by id. The constructor resolves all 14
 * slots in one pass and passes them to SearchRecommendInnerBinding. One variable, visible, drives
 * the empty view, and the five sub-bindings are observed as fields. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to the sub-bindings, so
 * the whole tree invalidates, reports pending work and binds as one unit.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class ShareSearchBindingImpl extends SearchRecommendInnerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // IncludedLayouts(14) sizes the bindings array as follows: slot 0 is the FrameLayout root,
        // slot 1 the LinearLayout, slot 2 the empty view (which has no id entry below), slots 3
        // and 9 to 13 the views listed by id, and slots 4 to 8 the included layouts.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(14);
        // All five includes sit inside the view in slot 1; the three parallel arrays pair each
        // layout name with its slot and its layout resource, so share_resource_search_history
        // lands in slot 4 and share_resource_search_suggestion in slot 8.
        sIncludes.setIncludes(1, 
            new String[] {"share_resource_search_history", "layout_share_resource_hot_search", "share_resource_search_result_cloud_files", "share_resource_search_result_resources", "share_resource_search_suggestion"},
            new int[] {4, 5, 6, 7, 8},
            new int[] {com.valnetec.drive.R.layout.share_resource_search_history, com.valnetec.drive.R.layout.layout_share_resource_hot_search, com.valnetec.drive.R.layout.share_resource_search_result_cloud_files, com.valnetec.drive.R.layout.share_resource_search_result_resources, com.valnetec.drive.R.layout.share_resource_search_suggestion});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.valnetec.drive.R.id.bottom_bar, 3);
        sViewsWithIds.put(com.valnetec.drive.R.id.refreshLayout, 9);
        sViewsWithIds.put(com.valnetec.drive.R.id.scrollView, 10);
        sViewsWithIds.put(com.valnetec.drive.R.id.tvLoading, 11);
        sViewsWithIds.put(com.valnetec.drive.R.id.stickyTabLayout, 12);
        sViewsWithIds.put(com.valnetec.drive.R.id.touchFilter, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout linearRoot;
    @NonNull
    private final android.widget.FrameLayout frameRoot;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;


    public ShareSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ShareSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed local fields, one per included binding, matching the five
        // cases in onFieldChange; the casts fix which slot becomes which typed parameter of the
        // parent.
        super(bindingComponent, root, 5
            , (android.view.View) bindings[3]
            , (com.cyviren.compass.lib_business_share_resource.bindings.CloudFilesBinding) bindings[6]
            , (com.cyviren.compass.ui.widget.EmptyView) bindings[2]
            , (com.cyviren.compass.lib_business_share_resource.bindings.HotWordsLayoutBinding) bindings[5]
            , (com.cyviren.compass.shareresource.ui.search.view.SearchRefreshLayout) bindings[9]
            , (com.cyviren.compass.lib_business_share_resource.bindings.PagerTabsBinding) bindings[7]
            , (com.cyviren.compass.shareresource.ui.search.view.sticky.ObservableScrollView) bindings[10]
            , (com.cyviren.compass.lib_business_share_resource.bindings.SearchHistoryBindingBase) bindings[4]
            , (com.cyviren.compass.lib_business_share_resource.bindings.FlowLayoutBinding) bindings[8]
            , (com.google.android.material.tabs.TabLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.TextView) bindings[11]
            );
        // The empty view, root and inner layout are bound views, so their layout tags are cleared
        // once they have been found; the root is then tagged with this binding.
        this.emptyView.setTag(null);
        this.frameRoot = (android.widget.FrameLayout) bindings[0];
        this.frameRoot.setTag(null);
        this.linearRoot = (android.widget.LinearLayout) bindings[1];
        this.linearRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Dirty bits: 0x1 to 0x10 each mark a change in one of the five observed sub-bindings (local
     * fields 0 to 4), 0x20 marks a new visible value and 0x40 a full invalidation; the field
     * starts with all bits set so the binding reports pending work before the constructor's
     * invalidateAll runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x40 is set here, not the sub-binding bits, because each sub-binding is
                // invalidated on its own below; 0x40 makes executeBindings reapply both empty-view
                // adapters, since 0x40 & 0x40 and 0x40 & 0x60 are both nonzero.
                mDirtyFlags = 0x40L;
        }
        sectionBinding.invalidateAll();
        recommendFooter.invalidateAll();
        recommendHeader.invalidateAll();
        tabsBinding.invalidateAll();
        flowBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Its own flags are checked under the lock first, then each sub-binding in turn, returning
        // at the first one with pending work; false comes back only when all six are clean.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (sectionBinding.hasPendingBindings()) {
            return true;
        }
        if (recommendFooter.hasPendingBindings()) {
            return true;
        }
        if (recommendHeader.hasPendingBindings()) {
            return true;
        }
        if (tabsBinding.hasPendingBindings()) {
            return true;
        }
        if (flowBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.visible is recognised; any other id leaves state untouched and returns false, so
        // the caller learns this binding has no such variable.
        boolean variableSet = true;
        if (com.cyviren.compass.lib_business_share_resource.BR.visible == variableId) {
            // A value that is not a Boolean makes this cast throw ClassCastException; null passes
            // through.
            setVisible((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVisible(@Nullable java.lang.Boolean Visible) {
        this.mVisible = Visible;
        synchronized(this) {
            // Only bit 0x20 is set, so the next pass updates the empty view's visibility without
            // resetting its text; notifyPropertyChanged tells listeners that visible changed, and
            // requestRebind schedules that pass.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(com.cyviren.compass.lib_business_share_resource.BR.visible);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Each sub-binding is given the same owner so that LiveData expressions inside the
        // included layouts follow the same lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        sectionBinding.setLifecycleOwner(lifecycleOwner);
        recommendFooter.setLifecycleOwner(lifecycleOwner);
        recommendHeader.setLifecycleOwner(lifecycleOwner);
        tabsBinding.setLifecycleOwner(lifecycleOwner);
        flowBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects the observed sub-binding, and ids 0 to 4 map to dirty bits 0x1,
        // 0x2, 0x4, 0x8 and 0x10; any other id returns false and requests nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeSuggestion((com.cyviren.compass.lib_business_share_resource.bindings.FlowLayoutBinding) object, fieldId);
            case 1 :
                return onChangeHistory((com.cyviren.compass.lib_business_share_resource.bindings.SearchHistoryBindingBase) object, fieldId);
            case 2 :
                return onChangeResources((com.cyviren.compass.lib_business_share_resource.bindings.PagerTabsBinding) object, fieldId);
            case 3 :
                return onChangeCloudFiles((com.cyviren.compass.lib_business_share_resource.bindings.CloudFilesBinding) object, fieldId);
            case 4 :
                return onChangeHot((com.cyviren.compass.lib_business_share_resource.bindings.HotWordsLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSuggestion(com.cyviren.compass.lib_business_share_resource.bindings.FlowLayoutBinding Suggestion, int fieldId) {
        // Only a whole-object change (BR._all) marks this binding dirty and returns true, which
        // makes the base class schedule a rebind; a change to a single property of the sub-binding
        // returns false. The four handlers below follow the same rule with their own bits.
        if (fieldId == com.cyviren.compass.lib_business_share_resource.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHistory(com.cyviren.compass.lib_business_share_resource.bindings.SearchHistoryBindingBase History, int fieldId) {
        if (fieldId == com.cyviren.compass.lib_business_share_resource.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResources(com.cyviren.compass.lib_business_share_resource.bindings.PagerTabsBinding Resources, int fieldId) {
        if (fieldId == com.cyviren.compass.lib_business_share_resource.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCloudFiles(com.cyviren.compass.lib_business_share_resource.bindings.CloudFilesBinding CloudFiles, int fieldId) {
        if (fieldId == com.cyviren.compass.lib_business_share_resource.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHot(com.cyviren.compass.lib_business_share_resource.bindings.HotWordsLayoutBinding Hot, int fieldId) {
        if (fieldId == com.cyviren.compass.lib_business_share_resource.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one locked step, so a setter that runs while the
        // bindings execute sets its bit again and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // visible is read once, after the flags are taken, so this pass works with a single value.
        java.lang.Boolean visible = mVisible;
        if ((dirtyFlags & 0x40L) != 0) {
            // Runs only on a full invalidation (0x40); the empty view's text comes from a fixed
            // string resource looked up through the view's own resources.
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setEmptyText(this.emptyView, (this.emptyView.getResources().getString(2132280791)));
        }
        // 0x60 covers both 0x20 and 0x40. For example, after setVisible(false) the flags are 0x20:
        // 0x20 & 0x40 is 0 so the text is skipped, while 0x20 & 0x60 is 0x20 so the visibility
        // adapter runs with false.
        if ((dirtyFlags & 0x60L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setEmptyVisible(this.emptyView, visible);
        }
        // Each included binding then runs its own pending bindings, in the same order the other
        // methods visit them.
        executeBindingsOn(sectionBinding);
        executeBindingsOn(recommendFooter);
        executeBindingsOn(recommendHeader);
        executeBindingsOn(tabsBinding);
        executeBindingsOn(flowBinding);
    }
}
