/*
 * Builds a bottom-anchored, full-width action sheet from a MoreActionDialogBuilder. The
 * constructor sets up the window, inflates the layout and fills the container with an optional
 * title, an optional message, one row per builder item and dividers. Every item row and the cancel
 * row route clicks through CloseOnClickListener, which dismisses the dialog before running the
 * row's own listener. show() reshapes the corners each time the dialog appears.
 */
package com.cyviren.compass.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valnetec.drive.app.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.util.DialogCornerHelper;

import java.util.List;

/**
 * Bottom sheet of actions, built from a MoreActionDialogBuilder. It has an optional title or
 * message, one row per item and a fixed cancel row.
 */
public class EditMoreDialog extends Dialog {
    private static final String TAG = "EditMoreDialog";
    private ViewGroup mContentView;

    public EditMoreDialog(final Activity activity, final MoreActionDialogBuilder builder) {
        super(activity, R.style.Theme_IOS7AlertDialog);

        // Window setup is skipped when there is no window, but the content is still inflated
        // below.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);

            // 去除窗口上下左右的边距，使得内容填充
            View view = getWindow().getDecorView();
            view.setPadding(0, 0, 0, 0);
            getWindow().setWindowAnimations(R.style.MenuDialog_Animations);

            // 设置窗口的宽度
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Fallback so the width and height can still be set if the window returns no
            // attributes.
            if (params == null) {
                params = new WindowManager.LayoutParams();
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }

        setContentView(R.layout.right_more_dialog);

        mContentView = findViewById(R.id.content_container);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The builder's cancel listener runs after the dismiss. The statistics event is
                // logged on every tap, even when the dialog was no longer showing.
                CloseOnClickListener listener = new CloseOnClickListener(builder.getCancelListener());
                listener.onClick(view);
                DebugLog.d(TAG, "cancel");
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("jaldevel_file_operate_cancel_click");
            }
        });

        EditMoreViewFactory factory = new EditMoreViewFactory();

        if (!TextUtils.isEmpty(builder.getTitle())) {
            mContentView.addView(factory.createTitle(activity, builder.getTitle()));
            mContentView.addView(factory.createTitleDivider(activity));
        }
        // A message resource of 0 means no message. When present, the message uses the same title
        // view and divider as the title, so both can appear stacked.
        if (builder.getMessageRes() != 0) {
            mContentView.addView(factory.createTitle(activity, activity.getText(builder.getMessageRes())));
            mContentView.addView(factory.createTitleDivider(activity));
        }

        final List<EditMoreItem> items = builder.getItems();
        int index = 0;
        for (EditMoreItem item : items) {
            mContentView.addView(factory.createItemView(activity, item, new CloseOnClickListener(item.mClickListener)));
            // Example with three items, each-item dividers off and the last-item divider on: only
            // the third row is followed by a divider. With each-item dividers on, the last-item
            // flag is not checked.
            if (builder.isDividerAfterEachItem()) { //每一项之都加divider
                mContentView.addView(factory.createItemDivider(activity));
            } else if (index == items.size() - 1 && builder.isDividerAfterLastItem()) {
                mContentView.addView(factory.createItemDivider(activity));
            }

            index++;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 关闭对话框
     */
    public void close() {
        close(null, null);
    }

    /**
     * Acts only while the dialog is showing, so a second tap after dismissal neither dismisses
     * again nor reruns the listener. close() with nulls only dismisses.
     */
    public void close(final View.OnClickListener wrappedListener, final View view) {
        if (isShowing()) {
            dismiss();
            if (wrappedListener != null) {
                wrappedListener.onClick(view);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // 15 dp is converted to pixels and applied as two rounded corners and two square ones on
        // every show.
        final float radius = DeviceInfoUtils.dip2px(getContext(), 15);
        DialogCornerHelper.setRoundedCorners(this, radius, radius, 0f, 0f);
    }

    private class CloseOnClickListener implements View.OnClickListener {
        private View.OnClickListener wrappedListener;

        public CloseOnClickListener(final View.OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(final View view) {
            close(wrappedListener, view);
        }
    }
}
