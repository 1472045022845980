/*
 * Shows a full-screen category menu whose five item views each carry a numeric tag, fading the
 * content in on open and out on close. The constructor builds the window, then looks up and wires
 * the items. The two show methods act as toggles and close the popup if it is already showing.
 * Open and close share mContentView's attached animation: closing is refused while one is
 * attached, and showAtLocation clears it first. A tap closes the window without animation, then
 * reports the item's tag to the item-click listener.
 */
package com.jaldevel.drive.widget;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.BasePopupMenu;
import com.jaldevel.drive.ui.widget.PopupWindow24Wrapper;

public class CategoryPopupMenu extends BasePopupMenu implements View.OnClickListener {

    private static final String TAG = "CategoryPopupMenu";

    private ImageView mPointer;

    protected View mLayoutBar, mLayoutBottom, mContentView;

    /**
     * Parallel to mItemTags: the view at index i gets tag mItemTags[i], so both arrays must keep
     * the same length and order.
     */
    private final int[] mItemIds = {R.id.popup_window_banner, R.id.popup_window_apk, R.id.popup_window_doc,
            R.id.popup_window_music, R.id.popup_window_other
    };

    private final int[] mItemTags = {3, 1, 4, 2, 6
    };

    private View[] mItemViews = null;

    private Activity mActivity;

    @Override
    protected PopupWindow createPopupWindow() {
        return new PopupWindow24Wrapper(mMenul, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public CategoryPopupMenu(Activity context, int layout) {
        super(context, layout);
        this.mActivity = context;
        // initItemsViews looks up its views in mMenul only after initPopupWindow has run.
        initPopupWindow(layout);
        initItemsViews(mMenul);
    }

    public void initItemsViews(View rootView) {
        mContentView = rootView.findViewById(R.id.popup_window_layout);
        mLayoutBar = rootView.findViewById(R.id.popup_window_layout_bar);
        mLayoutBottom = rootView.findViewById(R.id.popup_window_layout_bottom);

        // Only on API levels above M: the content's parent gets a translucent dark backdrop, and
        // night mode adds a darker foreground over the content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ((View) mContentView.getParent()).setBackgroundColor(Color.parseColor("#4D000000"));
            if (ConfigStore2.getInstance().getBoolean("is_open_night_mode")) {
                mContentView.setForeground(new ColorDrawable(0x99000000));
            }
        }

        // The array's element type is RelativeLayout, so every id that is found must be a
        // RelativeLayout, or the store throws ArrayStoreException. Ids not found leave null slots
        // that get no listener or tag.
        mItemViews = new RelativeLayout[mItemIds.length];
        for (int i = 0, len = mItemIds.length; i < len; i++) {
            mItemViews[i] = rootView.findViewById(mItemIds[i]);
            if (mItemViews[i] != null) {
                mItemViews[i].setOnClickListener(this);
                mItemViews[i].setTag(mItemTags[i]);
            }
        }

    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow == null) {
            return;
        }
        // A second call while the popup is showing closes it instead of reopening it.
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
        } else {
            try {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // Clearing any leftover fade-out matters because closePopupWindow ignores calls
                // while mContentView has an animation attached.
                mContentView.clearAnimation();
                mPopupWindow.showAtLocation(parent, gravity, x, y);
            } catch (Exception e) {
                DebugLog.e(TAG, "", e);
            }
        }
    }


    @Override
    public boolean showAsDropDown(View anchor, int xoff, int yoff) {

        if (mPopupWindow == null) {
            return false;
        }

        if (mPopupWindow.isShowing()) {
            closePopupWindow();
            return false;
        }

        // Content stays hidden until the delayed fade-in below, so the window appears first and
        // its content about 100 ms later.
        mContentView.setVisibility(View.GONE);
        try {
            if (mActivity != null && !mActivity.isFinishing()) {
                mLayoutBottom.setBackgroundResource(R.drawable.popup_window_layout_bottom);
                // Below API 24 the platform drop-down is used; from API 24 the position is
                // computed by hand. For example, an anchor at screen (0, 200) with height 48 puts
                // the popup's top-left at (0, 248).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPopupWindow.showAsDropDown(anchor, xoff, yoff);
                } else {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1] + anchor.getHeight();
                    mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                }
            }

        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
        }
        // The fade-in attached here makes closePopupWindow return early for as long as that
        // animation stays attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.clearAnimation();
                mContentView.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup_window_fadein);
                mContentView.setAnimation(anim);
                anim.startNow();

            }
        }, 100);
        return true;
    }


    private static final int DISMISS_DELAY = 100;

    private AnimatorSet animatorSet;


    @Override
    public void closePopupWindow() {
        // Returns early while an animation is attached to the content, so a fade already under way
        // is not restarted.
        if (mPopupWindow == null || !mPopupWindow.isShowing() || mContentView.getAnimation() != null) {
            return;
        }
        // The listener hears of the dismissal before the fade-out starts, not when the window goes
        // away.
        if (mPopupWindowDismissListener != null) {
            mPopupWindowDismissListener.onPopupWindowDismissed();
        }
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup_window_fadeout);
        // setFillAfter keeps the content faded out until dismiss runs, so it does not flash back
        // in.
        anim.setFillAfter(true);
        mContentView.clearAnimation();
        mContentView.setAnimation(anim);
        anim.startNow();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    mPopupWindow.dismiss();
                } catch (Exception e) {
                    DebugLog.e(TAG, "", e);
                }
            }
        }, anim.getDuration() + DISMISS_DELAY);
    }


    public void closePopupWindowWithoutAnimation() {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            return;
        }
        // The listener is notified even when the activity check below then skips dismiss.
        if (mPopupWindowDismissListener != null) {
            mPopupWindowDismissListener.onPopupWindowDismissed();
        }
        // 点击后隐藏弹框；
        try {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            mPopupWindow.dismiss();
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
        }
    }


    @Override
    public void onClick(View v) {

        // The tag is the mItemTags value set in initItemsViews. It is passed as both the second
        // and the third listener argument.
        int viewId = (Integer) v.getTag();

        closePopupWindowWithoutAnimation();

        if (mPopwindowItemClickListener != null) {
            mPopwindowItemClickListener.onPopupwindowItemClicked(v, viewId, viewId, 0);
        }

    }
}
