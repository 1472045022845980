/*
 * Wires the follow-list screen: each setter stores its input, ORs one dirty bit and requests a
 * rebind, and executeBindings later applies only the view updates whose mask intersects the bits
 * it took. The view model's page title LiveData is observed in local field slot 0, so its changes
 * also set a bit and refresh the title text. Taps on the image and the refresh and load-more
 * gestures go through three callback objects created once in the constructor; they route back to
 * this class, which forwards to whatever Listener is set when they fire.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout;
import com.torsavio.united.widget.smartrefresh.api.RefreshFooter;
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader;
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView;
import com.cyviren.compass.lib_business_share_resource.BR;
import com.jaldevel.drive.lib_business_share_resource.generated.callback.OnClickListener;
import com.jaldevel.drive.lib_business_share_resource.generated.callback.OnLoadMoreListener;
import com.jaldevel.drive.lib_business_share_resource.generated.callback.OnRefreshListener;
import com.cyviren.compass.shareresource.ui.FollowListFragment;
import com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter;
import com.cyviren.compass.shareresource.viewmodel.FollowListViewModel;

public class FollowListBindingImpl extends FollowListBinding implements OnRefreshListener.Listener, OnClickListener.Listener,
        OnLoadMoreListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final TextView mboundView2;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener mCallback4;
    @Nullable
    private final com.torsavio.united.widget.smartrefresh.listener.OnLoadMoreListener mCallback5;

    public FollowListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes,
                        sViewsWithIds));
    }

    private FollowListBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One local field is reserved for the page title LiveData; the refresh layout and recycler
        // view come from slots 3 and 4 of the mapped array.
        super(bindingComponent, root, 1
                , (SmartRefreshLayout) bindings[3]
                , (DragSelectRecyclerView) bindings[4]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.refreshLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnRefreshListener(this, 3);
        mCallback6 = new OnClickListener(this, 1);
        mCallback5 = new OnLoadMoreListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting only 0x40 is enough for a full rebind because every mask tested in
            // executeBindings includes 0x40; it also replaces any pending bits rather than adding
            // to them.
            mDirtyFlags = 0x40L;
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
        // Dispatches by BR id to the typed setter; a value of the wrong type for its id fails at
        // the cast with ClassCastException, and unknown ids return false.
        boolean variableSet = true;
        if (BR.refreshHeader == variableId) {
            setRefreshHeader((RefreshHeader) variable);
        } else if (BR.refreshFooter == variableId) {
            setRefreshFooter((RefreshFooter) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((FollowListViewModel) variable);
        } else if (BR.adapter == variableId) {
            setAdapter((FollowListAdapter) variable);
        } else if (BR.listener == variableId) {
            setListener((FollowListFragment.Listener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAdapter(@Nullable FollowListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized (this) {
            // Traced example: after only setAdapter, executeBindings takes 0x10; the masks 0x49,
            // 0x40 and 0x46 give zero and only 0x50 matches, so just recyclerView.setAdapter runs.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable FollowListFragment.Listener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // Bit 0x20 is set, but no step in executeBindings tests it: the callbacks read
            // mListener at the moment they fire, so a new listener takes effect without touching
            // the views.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setRefreshHeader(@Nullable RefreshHeader RefreshHeader) {
        this.mRefreshHeader = RefreshHeader;
        synchronized (this) {
            // Bit 0x2 feeds only the 0x46 mask, which reapplies header and footer together.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.refreshHeader);
        super.requestRebind();
    }

    @Override
    public void setRefreshFooter(@Nullable RefreshFooter RefreshFooter) {
        this.mRefreshFooter = RefreshFooter;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.refreshFooter);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable FollowListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x8 feeds the 0x49 mask, so a new view model makes executeBindings re-read its
            // page title, move the LiveData registration to it and reset the title text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                // Slot 0 is the only registered field, filled by updateLiveDataRegistration in
                // executeBindings with the page title LiveData, which is what makes this cast
                // hold.
                return onChangeObservablePageTitle((androidx.lifecycle.LiveData<String>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeObservablePageTitle(androidx.lifecycle.LiveData<String> MutableLiveData, int fieldId) {
        // Only BR._all marks bit 0x1 and returns true; any other field id leaves the flags
        // unchanged.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock, so a setter running during binding sets
        // fresh bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.torsavio.united.widget.smartrefresh.api.RefreshHeader refreshHeader = mRefreshHeader;
        com.torsavio.united.widget.smartrefresh.api.RefreshFooter refreshFooter = mRefreshFooter;
        com.cyviren.compass.shareresource.viewmodel.FollowListViewModel viewModel = mViewModel;
        com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter adapter = mAdapter;
        java.lang.String viewModelPageTitleGet = null;
        androidx.lifecycle.LiveData<String> viewModelPageTitle = null;

        // 0x49 covers a full rebind, a new view model or a title change; any one of them makes the
        // title be re-read.
        if ((dirtyFlags & 0x49L) != 0) {


            if (viewModel != null) {
                // read viewModel.pageTitle
                viewModelPageTitle = viewModel.getPageTitle();
            }
            // Called even when the view model is null, so a null argument clears slot 0 and no
            // earlier title LiveData stays observed.
            updateLiveDataRegistration(0, viewModelPageTitle);


            // When the view model or its LiveData is null, or the LiveData holds no value yet, the
            // title text ends up set to null.
            if (viewModelPageTitle != null) {
                // read viewModel.pageTitle.getValue()
                viewModelPageTitleGet = viewModelPageTitle.getValue();
            }
        }
        // These settings never change after construction, so they run only on a full rebind: the
        // click callback, refresh enabled with Boolean.TRUE, and the refresh and load-more
        // callbacks.
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView1.setOnClickListener(mCallback6);
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setRefreshEnabled(this.refreshLayout, Boolean.TRUE);
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setRefreshListeners(this.refreshLayout, mCallback4, mCallback5);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelPageTitleGet);
        }
        // Header and footer go to the adapter together, so changing either one passes both current
        // values.
        if ((dirtyFlags & 0x46L) != 0) {

            com.cyviren.compass.ui.pager.binding.BindingAdapters.setRefreshHeaderFooter(this.refreshLayout, refreshHeader, refreshFooter);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.recyclerView.setAdapter(adapter);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onRefresh(int sourceId, com.torsavio.united.widget.smartrefresh.api.RefreshLayout callbackArg_0) {
        // localize variables for thread safety
        // listener
        com.cyviren.compass.shareresource.ui.FollowListFragment.Listener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNotNull = false;



        // With no listener set the refresh gesture is dropped; the RefreshLayout argument and
        // sourceId are not used.
        listenerJavaLangObjectNotNull = ((listener) != (null));
        if (listenerJavaLangObjectNotNull) {
            listener.onRefresh();
        }
    }
    /**
     * Fires for taps on the image view and forwards to the listener's onClick, or does nothing
     * when no listener is set.
     */
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener
        com.cyviren.compass.shareresource.ui.FollowListFragment.Listener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNotNull = false;



        listenerJavaLangObjectNotNull = ((listener) != (null));
        if (listenerJavaLangObjectNotNull) {
            listener.onClick();
        }
    }
    /**
     * Forwards the load-more gesture the same way as refresh, ignoring the RefreshLayout argument
     * and source id.
     */
    @Override
    public final void onLoadMore(int sourceId, com.torsavio.united.widget.smartrefresh.api.RefreshLayout callbackArg_0) {
        // localize variables for thread safety
        // listener
        com.cyviren.compass.shareresource.ui.FollowListFragment.Listener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNotNull = false;



        listenerJavaLangObjectNotNull = ((listener) != (null));
        if (listenerJavaLangObjectNotNull) {
            listener.onLoadMore();
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.pageTitle
        flag 1 (0x2L): refreshHeader
        flag 2 (0x4L): refreshFooter
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): adapter
        flag 5 (0x20L): listener
        flag 6 (0x40L): null
    flag mapping end*/
}
