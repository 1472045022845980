/*
 * A RelativeLayout that inflates an alert layout and prepares WindowManager parameters for showing
 * it as a centred, dimmed overlay window. The layout holds a title, a message, an optional
 * subtitle, an optional icon, and OK and Cancel buttons. Both constructors run init, which caches
 * the child views in a ViewHolder and builds the parameters. setupDialog then fills in the text
 * and visibility and routes both button clicks to a DialogCtrListener. The buttons have no click
 * handlers until setupDialog runs. The caller takes the parameters from getWindowManagerParams.
 */
package com.jaldevel.drive.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.ui.manager.DialogCtrListener;

public class FlowAlertDialog extends RelativeLayout {

    /**
     * Each instance keeps its own listener, and the latest setupDialog call on that instance
     * decides what its buttons do.
     */
    private DialogCtrListener mListener;

    /**
     * Built once in init; every call to getWindowManagerParams returns this same object.
     */
    private WindowManager.LayoutParams params;

    private ViewHolder viewHolder;

    public FlowAlertDialog(final Context context) {
        super(context);
        init(context);
    }

    public FlowAlertDialog(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the XML root's layout attributes. addView then gives
        // the inflated view default parameters as the only child.
        View view = inflater.inflate(R.layout.flow_alertdialog, null);
        addView(view);
        
        // Each constructor calls init exactly once, so this always creates the holder.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.titleText = (TextView) view
                .findViewById(R.id.alertTitle);
        viewHolder.messageText = (TextView) view
                .findViewById(R.id.message);
        viewHolder.okButton = (Button) view
                .findViewById(R.id.id_ok_btn);
        viewHolder.cancelButton = (Button) view
                .findViewById(R.id.id_cancel_btn);
        viewHolder.icon = (ImageView) view
                .findViewById(android.R.id.icon);
        viewHolder.subtitleText = (TextView) view
                .findViewById(R.id.subTitle);

        params = new WindowManager.LayoutParams();
        // API 26 and later need TYPE_APPLICATION_OVERLAY for app overlay windows; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Together with dimAmount 0.5, this darkens whatever lies behind the window by half.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.dimAmount = 0.5f;
    }
    
    public WindowManager.LayoutParams getWindowManagerParams() {
        return params;
    }

    /**
     * Convenience overload that resolves the message from a string resource, shows no subtitle and
     * hides the icon.
     */
    public void setupDialog(int titleId, int messageId, int okBtnId,
            int cancelBtnId, DialogCtrListener listener) {
        String message = getContext().getString(messageId);
        setupDialog(titleId, message, null, okBtnId, cancelBtnId, listener, false);
    }

    public void setupDialog(int titleId, String message, String tips,
            int okBtnId, int cancelBtnId, DialogCtrListener listener, boolean iconVisibility) {
        // The title and button arguments are string resource ids, not literal text.
        viewHolder.titleText.setText(titleId);
        viewHolder.messageText.setText(message);
        viewHolder.okButton.setText(okBtnId);
        viewHolder.cancelButton.setText(cancelBtnId);
        if (iconVisibility) {
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        // Null or empty tips set the subtitle to GONE so that it takes no space. For example, ""
        // hides the subtitle, while "Retry later" shows it.
        if (TextUtils.isEmpty(tips)) {
            viewHolder.subtitleText.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleText.setText(tips);
            viewHolder.subtitleText.setVisibility(View.VISIBLE);
        }
        // Each call installs fresh click handlers on both buttons, replacing the previous ones.
        mListener = listener;
        viewHolder.okButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The listener is read at click time, not when the handler is bound.
                mListener.onOkBtnClick();
            }

        });

        viewHolder.cancelButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                mListener.onCancelBtnClick();
            }

        });
    }

    /**
     * Caches the child views found in init so that setupDialog can reach them without repeating
     * findViewById.
     */
    private static class ViewHolder {
        TextView titleText = null;

        TextView messageText = null;

        Button okButton = null;

        Button cancelButton = null;

        private ImageView icon;

        private TextView subtitleText;
    }
}
