/*
 * Concrete binding for the edit-bookmark dialog: it locates the layout's views, wires the five
 * clickable views to numbered callbacks, and forwards each click to the current ClickProxy. The
 * constructor maps views into an 11-slot array and calls invalidateAll, so the first
 * executeBindings pass attaches the click listeners. dirtyFlags records pending work under a lock:
 * setListener and invalidateAll set bits and request a rebind, and executeBindings consumes them.
 */
package com.cyviren.compass.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.business.widget.roundview.RoundConstraintLayout;
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout;
import com.cyviren.compass.home.HomeConstants;
import com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment;
import com.cyviren.compass.home.bookmark.viewmodel.NetSearchEditBookmarkViewModel;
import com.cyviren.compass.home.generated.callback.OnClickListener;

public class EditBookmarkDialogBindingImpl extends EditBookmarkDialogBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final ImageView closeButton;
    @Nullable
    private final View.OnClickListener cancelClickListener;
    @Nullable
    private final View.OnClickListener confirmClickListener;
    @Nullable
    private final View.OnClickListener nameClearListener;
    @NonNull
    private final RoundConstraintLayout rootLayout;
    /**
     * Starts with all bits set, so hasPendingBindings reports work before the first pass;
     * invalidateAll then narrows it to bit 4.
     */
    private long dirtyFlags = -1;
    @Nullable
    private final View.OnClickListener closeClickListener;
    @Nullable
    private final View.OnClickListener contentClearListener;

    static {
        // Views found by id take slots 6 to 10 of the bindings array; slots 0 to 5 are views
        // located by their binding tags.
        sViewsWithIds.put(R.id.tvTitle, 6);
        sViewsWithIds.put(R.id.llName, 7);
        sViewsWithIds.put(R.id.etName, 8);
        sViewsWithIds.put(R.id.llContent, 9);
        sViewsWithIds.put(R.id.etContent, 10);
    }

    public EditBookmarkDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the size of the bindings array, slots 0 through 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private EditBookmarkDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot mapping: 10 content edit, 8 name edit, 3 name clear, 2 content clear, 9 content
        // container, 7 name container, 4 cancel, 5 confirm, 6 title.
        super(bindingComponent, root, 0, (EditText) bindings[10], (EditText) bindings[8], (ImageView) bindings[3], (ImageView) bindings[2], (RoundLinearLayout) bindings[9], (RoundLinearLayout) bindings[7], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6]);
        // Tags that mapBindings used to find these views are cleared once found.
        this.nameClearButton.setTag(null);
        this.contentClearButton.setTag(null);
        this.rootLayout = (RoundConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.closeButton = (ImageView) bindings[1];
        this.closeButton.setTag(null);
        this.cancelText.setTag(null);
        this.confirmText.setTag(null);
        setRootTag(root);
        // Each wrapper carries the source id that onSourceClick switches on: 1 close, 2 clear
        // content, 3 clear name, 4 cancel, 5 save.
        this.confirmClickListener = new OnClickListener(this, 5);
        this.nameClearListener = new OnClickListener(this, 3);
        this.cancelClickListener = new OnClickListener(this, 4);
        this.closeClickListener = new OnClickListener(this, 1);
        this.contentClearListener = new OnClickListener(this, 2);
        // Sets bit 4 so the first executeBindings attaches the listeners.
        this.invalidateAll();
    }

    @Override
    public final void onSourceClick(int sourceId, View callbackArg_0) {
        // The listener is read at click time, so a later setListener takes effect without
        // rebinding, and with no listener the click does nothing. The flag is true when a listener
        // is set.
        boolean objectEmpty = false;
        switch (sourceId) {
            case 1:
                com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy clickProxy = this.listener;
                objectEmpty = (clickProxy != null) ? true : false;
                if (objectEmpty) {
                    clickProxy.close();
                }
                break;
            case 2:
                com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy clickProxy1 = this.listener;
                objectEmpty = (clickProxy1 != null) ? true : false;
                if (objectEmpty) {
                    clickProxy1.clearContent();
                }
                break;
            case 3:
                com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy clickProxy2 = this.listener;
                objectEmpty = (clickProxy2 != null) ? true : false;
                if (objectEmpty) {
                    clickProxy2.clearName();
                }
                break;
            case 4:
                com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy clickProxy3 = this.listener;
                objectEmpty = (clickProxy3 != null) ? true : false;
                if (objectEmpty) {
                    clickProxy3.cancel();
                }
                break;
            case 5:
                com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy clickProxy4 = this.listener;
                objectEmpty = (clickProxy4 != null) ? true : false;
                if (objectEmpty) {
                    clickProxy4.save();
                }
                break;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a setter running concurrently marks
            // its change for the next pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only bit 4, set by invalidateAll, attaches listeners; bit 1 from setListener needs no
        // work here because clicks read the field directly.
        if ((dirtyFlags & 4) != 0) {
            this.nameClearButton.setOnClickListener(this.nameClearListener);
            this.contentClearButton.setOnClickListener(this.contentClearListener);
            this.closeButton.setOnClickListener(this.closeClickListener);
            this.cancelText.setOnClickListener(this.cancelClickListener);
            this.confirmText.setOnClickListener(this.confirmClickListener);
        }
    }

    @Override
    public void setListener(@Nullable com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy listener2) {
        this.listener = listener2;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Fires with the same id that setVariable maps to the listener.
        notifyPropertyChanged(HomeConstants.CARD_TYPE_COUNT);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // CARD_TYPE_COUNT selects the listener and PAGE_SIZE the view model; any other id returns
        // false so the caller knows this binding does not handle it.
        if (HomeConstants.CARD_TYPE_COUNT == variableId) {
            setListener((com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment.ClickProxy) value);
        } else if (HomeConstants.PAGE_SIZE != variableId) {
            return false;
        } else {
            setViewModel((NetSearchEditBookmarkViewModel) value);
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable NetSearchEditBookmarkViewModel viewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero local fields, so there is no observable field change to
        // react to.
        return false;
    }
}
