package com.cyviren.compass.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu shown in a popup window over its activity. The menu's view (mMenul) is inflated from
 * the given layout; a subclass builds its window (createPopupWindow) in initPopupWindow and
 * reports item clicks to the item-click listener. Showing a menu that is already showing closes
 * it instead.
 */
public abstract class BasePopupMenu {

    /** Told which item of a menu was picked. */
    public interface IPopupwindowItemClickListener {
        void onPopupwindowItemClicked(View view, long itemId, int type, int position);
    }

    /** Told when the menu closes. */
    public interface IPopupWindowDismissListener {
        void onDismiss();
    }

    protected final Context mContext;
    protected final View mMenul;
    protected PopupWindow mPopupWindow;
    protected IPopupwindowItemClickListener mPopwindowItemClickListener;
    protected IPopupWindowDismissListener mPopupWindowDismissListener;

    public BasePopupMenu(Activity activity, int layoutId) {
        mContext = activity;
        mMenul = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /** Builds the window for the menu view: focusable, so a tap outside or back closes it. */
    protected void initPopupWindow(int layoutId) {
        mPopupWindow = createPopupWindow();
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPopupWindowDismissListener != null) {
                    mPopupWindowDismissListener.onDismiss();
                }
            }
        });
    }

    protected PopupWindow createPopupWindow() {
        return new PopupWindow(mMenul, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPopupwindowItemClickListener(IPopupwindowItemClickListener listener) {
        mPopwindowItemClickListener = listener;
    }

    public void setPopupWindowDismissListener(IPopupWindowDismissListener listener) {
        mPopupWindowDismissListener = listener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void closePopupWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /** Shows the menu below the anchor; false when there is no window or it was showing. */
    public boolean showAsDropDown(View anchorView, int offsetX, int offsetY) {
        if (mPopupWindow == null) {
            return false;
        }
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
            return false;
        }
        mPopupWindow.showAsDropDown(anchorView, offsetX, offsetY);
        return true;
    }

    public void showAtLocation(View anchorView, int gravity, int offsetX, int offsetY) {
        if (mPopupWindow == null) {
            return;
        }
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
            return;
        }
        mPopupWindow.showAtLocation(anchorView, gravity, offsetX, offsetY);
    }
}
