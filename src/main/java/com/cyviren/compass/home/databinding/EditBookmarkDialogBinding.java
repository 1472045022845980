/*
 * Abstract data-binding class for the edit-bookmark dialog layout. It exposes the layout's views
 * as final fields along with the click-proxy variable, and inflate builds the concrete binding
 * through the data binding library. Subclasses supply the views and implement the setters.
 */
package com.cyviren.compass.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout;
import com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment;
import com.cyviren.compass.home.bookmark.viewmodel.NetSearchEditBookmarkViewModel;

public abstract class EditBookmarkDialogBinding extends ViewDataBinding {
    @NonNull
    public final EditText contentEdit;
    @NonNull
    public final ImageView contentClearButton;
    @NonNull
    public final RoundLinearLayout contentContainer;
    @NonNull
    public final EditText nameEdit;
    @NonNull
    public final RoundLinearLayout nameContainer;
    @NonNull
    public final ImageView nameClearButton;
    @NonNull
    public final TextView cancelText;
    @NonNull
    public final TextView confirmText;
    @NonNull
    public final TextView titleText;
    /**
     * Bindable variable whose methods handle the dialog's clicks, written through setListener.
     */
    @Bindable
    protected BookmarkDialogFragment.ClickProxy listener;

    /**
     * View parameters come in a different order from the field declarations (content edit, name
     * edit, name clear, content clear, content container, name container, cancel, confirm, title),
     * and subclasses must pass them in exactly that order.
     */
    protected EditBookmarkDialogBinding(Object component, View view, int localFieldCount,EditText contentEdit, EditText nameEdit, ImageView nameClearButton, ImageView contentClearButton, RoundLinearLayout contentContainer, RoundLinearLayout nameContainer, TextView cancelView, TextView confirmText, TextView titleView) {
        super(component, view, localFieldCount);
        this.contentEdit = contentEdit;
        this.nameEdit = nameEdit;
        this.nameClearButton = nameClearButton;
        this.contentClearButton = contentClearButton;
        this.contentContainer = contentContainer;
        this.nameContainer = nameContainer;
        this.cancelText = cancelView;
        this.confirmText = confirmText;
        this.titleText = titleView;
    }

    public abstract void setListener(@Nullable BookmarkDialogFragment.ClickProxy clickProxy);

    public abstract void setViewModel(@Nullable NetSearchEditBookmarkViewModel viewModel);

    /**
     * Uses the default binding component registered with DataBindingUtil.
     */
    @NonNull
    public static EditBookmarkDialogBinding inflate(@NonNull  LayoutInflater inflater, @Nullable  ViewGroup viewGroup, boolean isAttachToParent) {
        return inflate(inflater, viewGroup, isAttachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EditBookmarkDialogBinding inflate(@NonNull  LayoutInflater inflater, @Nullable  ViewGroup viewGroup, boolean isAttachToParent, @Nullable Object component) {
        // inflateInternal builds whichever binding class the library maps to this layout, and the
        // cast holds only if that class extends this one.
        return (EditBookmarkDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogfragment_edit_bookmark, viewGroup, isAttachToParent, component);
    }
}
