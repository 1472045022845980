/*
 * A RelativeLayout that holds an inflated alert layout (title, content, optional tips and icon, OK
 * and cancel buttons) together with WindowManager parameters for showing it as a centered overlay
 * window. init runs from each constructor: it inflates the layout, caches its child views in a
 * ViewHolder and builds the window parameters, choosing the overlay type by API level. setupDialog
 * fills the texts and visibilities and attaches the button click handlers, which forward to the
 * DialogCtrListener it was given; the buttons do nothing until it has run. Callers take the
 * parameters from getWindowManagerParams when adding this view to a WindowManager.
 */
package com.cyviren.compass.ui.widget;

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

import com.valnetec.drive.R;
import com.cyviren.compass.ui.manager.DialogCtrListener;

public class FlowAlertDialog extends RelativeLayout {

    /**
     * Holds the child views found once in init, so each setupDialog call reuses them instead of
     * searching the hierarchy again.
     */
    private static class ViewHolder {
        TextView titleText = null;
        TextView contentText = null;
        Button okButton = null;
        Button cancelButton = null;
        ImageView iconView;
        TextView tipsText;
    }

    /**
     * Each instance keeps its own listener, and the last setupDialog call on that instance
     * decides what its buttons report.
     */
    private DialogCtrListener mListener;
    /**
     * Built in init and returned as the same object by getWindowManagerParams, so changes a caller
     * makes to it are seen by this instance too.
     */
    private WindowManager.LayoutParams params;

    private ViewHolder viewHolder;

    public FlowAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowAlertDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化窗口布局参数
     */
    private void init(Context c) {
        // Inflating with a null root means the root element's layout_ attributes are not applied;
        // addView then gives it default layout parameters.
        View view = LayoutInflater.from(c).inflate(
                R.layout.dialog_flow_alert, null);
        addView(view);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.titleText = (TextView) view
                .findViewById(R.id.txt_confirmdialog_title);
        viewHolder.contentText = (TextView) view
                .findViewById(R.id.text_content);
        viewHolder.okButton = (Button) view.findViewById(R.id.dialog_button_ok);
        viewHolder.cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);
        viewHolder.iconView = (ImageView) view.findViewById(android.R.id.icon);
        viewHolder.tipsText = (TextView) view.findViewById(R.id.text_content_tips);
        params = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 对话框后面的内容变暗
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 设置悬浮窗口长宽高数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        // 0.5 darkens the content behind the window halfway between unchanged and black.
        params.dimAmount = 0.5f;
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return params;
    }

    /**
     * 初始化弹窗。传入的参数是资源ID.
     *
     * @param titleResId 标题资源ID
     * @param contentResId 内容资源ID
     * @param okResId 确定按钮文字资源ID
     * @param cancelResId 取消按钮文字资源ID
     * @param listener 监听器
     */
    public void setupDialog(int titleResId, int contentResId, int okResId, int cancelResId,
                            DialogCtrListener listener) {
        // Resolves the content text from its resource ID and delegates with no tips and the icon
        // hidden.
        setupDialog(titleResId, getContext().getString(contentResId), null, okResId, cancelResId,
                listener, false);
    }

    /**
     * 初始化弹窗。
     * @param titleResId 标题资源ID
     * @param content 内容字符串
     * @param tips 提示字符串，为空时不显示
     * @param okResId 确定按钮文字资源ID
     * @param cancelResId 取消按钮文字资源ID
     * @param listener 监听器
     * @param showIcon 是否显示icon
     */
    public void setupDialog(int titleResId, String content, String tips, int okResId, int cancelResId,
            DialogCtrListener listener, boolean showIcon) {
        // Title and button labels are given as resource IDs, while content and tips are given as
        // strings.
        viewHolder.titleText.setText(titleResId);
        viewHolder.contentText.setText(content);
        viewHolder.okButton.setText(okResId);
        viewHolder.cancelButton.setText(cancelResId);
        if (showIcon) {
            viewHolder.iconView.setVisibility(VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(GONE);
        }
        // A null or empty tips string hides the tips view, so a previous call's tips do not stay
        // on screen.
        if (TextUtils.isEmpty(tips)) {
            viewHolder.tipsText.setVisibility(GONE);
        } else {
            viewHolder.tipsText.setText(tips);
            viewHolder.tipsText.setVisibility(VISIBLE);
        }
        mListener = listener;
        // The click handlers read mListener when clicked, not when set, so a later setupDialog on
        // this instance changes what these buttons call.
        viewHolder.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onOkBtnClick();
            }
        });
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onCancelBtnClick();
            }
        });
    }
}
