package com.cyviren.compass.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows of a bottom action sheet (title, icon, listener), an optional message and
 * buttons, then builds the EditMoreDialog that shows them. Every row closes the sheet before its
 * own listener runs.
 */
public class MoreActionDialogBuilder {

    private final Activity activity;
    private final List<EditMoreItem> items = new ArrayList<>();
    private CharSequence title;
    private int messageRes;
    private boolean cancelable = true;
    private View.OnClickListener cancelListener;

    public MoreActionDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public MoreActionDialogBuilder addItem(int titleRes, int iconRes, View.OnClickListener listener) {
        items.add(new EditMoreItem(null, titleRes, iconRes, null, listener, true, false, false));
        return this;
    }

    public MoreActionDialogBuilder addAction(int titleRes, int iconRes, View.OnClickListener listener) {
        return addItem(titleRes, iconRes, listener);
    }

    /** A row that is shown greyed out and does nothing while enabled is false. */
    public MoreActionDialogBuilder addSwitchableItem(int titleRes, int iconRes, View.OnClickListener listener,
                                                     boolean enabled) {
        items.add(new EditMoreItem(null, titleRes, iconRes, null, listener, enabled, false, false));
        return this;
    }

    /** A row with a text and a drawable of the caller's; selected marks it as the current choice. */
    public MoreActionDialogBuilder addOption(CharSequence title, Drawable icon, View.OnClickListener listener,
                                             boolean selected) {
        items.add(new EditMoreItem(title, 0, 0, icon, listener, true, selected, false));
        return this;
    }

    /** A text-only row, for the sheet used as a question with answers. */
    public MoreActionDialogBuilder addButton(int textRes, View.OnClickListener listener) {
        items.add(new EditMoreItem(null, textRes, 0, null, listener, true, false, true));
        return this;
    }

    public MoreActionDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MoreActionDialogBuilder setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public MoreActionDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Runs when the cancel row is tapped, after the sheet closed. */
    public MoreActionDialogBuilder setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public MoreActionDialogBuilder setOnCloseListener(View.OnClickListener listener) {
        return setCancelListener(listener);
    }

    public EditMoreDialog build() {
        EditMoreDialog dialog = new EditMoreDialog(activity, this);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public EditMoreDialog create() {
        return build();
    }

    public List<EditMoreItem> getItems() {
        return items;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /** None of the sheets asks for a divider between its rows. */
    public boolean isDividerAfterEachItem() {
        return false;
    }

    /** None of the sheets asks for a divider under its last row. */
    public boolean isDividerAfterLastItem() {
        return false;
    }
}
