/*
 * Drop-down filter menu of five category items built on BasePopupMenu. The constructor sets up the
 * window and wires each item to a click listener and an integer tag. Showing hides the content
 * panel, opens the window, and slides the panel down after a short delay. Animated closing slides
 * the panel up and dismisses the window once the animation and the same delay have passed. An item
 * click closes the window at once, without animation, and reports that item's tag. The content
 * panel's attached animation is the state shared between showing and closing.
 */
package com.cyviren.compass.widget;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.cyviren.compass.ui.widget.BasePopupMenu;
import com.cyviren.compass.ui.widget.PopupWindow24Wrapper;

/**
 * 类别类的筛选菜单
 */
public class CategoryPopupMenu extends BasePopupMenu implements View.OnClickListener {
    
    /**
     * Panel that slides in and out; an animation still attached to it makes closePopupWindow
     * return early.
     */
    protected View mContentView;
    
    protected View mLayoutBar;
    
    protected View mLayoutBottom;
    
    /**
     * Parallel to mItemTags: the view at index i gets tag mItemTags[i], so R.id.item0 reports 3
     * and R.id.item2 reports 4. Both arrays must have the same length.
     */
    private final int[] mItemIds =
            new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4};
    
    private View[] mItemViews;
    
    private final int[] mItemTags = new int[]{3, 1, 4, 2, 6};
    
    private ImageView mPointer;
    
    /**
     * Milliseconds, as passed to Handler.postDelayed; used both for the delay before showing and
     * the extra wait before dismissing.
     */
    private static final int DISMISS_DELAY = 100;
    
    private AnimatorSet animatorSet;
    
    private static final String TAG = "CategoryPopupMenu";
    
    private Activity mActivity;
    
    /**
     * initItemsViews looks up its views in mMenul, so that layout must already exist when it is
     * called here.
     */
    public CategoryPopupMenu(final Activity activity, final int width) {
        super(activity, width);
        mActivity = activity;
        initPopupWindow(width);
        initItemsViews(mMenul);
    }
    
    /**
     * 关闭popupwindow
     */
    @Override
    public void closePopupWindow() {
        if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
            // While an animation is still attached, repeated close calls return here instead of
            // restarting the slide.
            if (mContentView.getAnimation() != null) {
                return;
            }
            // The dismiss listener is told before the slide starts, not after the window is gone.
            if (this.mPopupWindowDismissListener != null) {
                mPopupWindowDismissListener.onDismiss();
            }
            Animation animation = AnimationUtils
                    .loadAnimation(mContext, R.anim.slide_from_down_to_top);
            animation.setFillAfter(true);
            mContentView.clearAnimation();
            mContentView.setAnimation(animation);
            animation.startNow();
            // Dismissal waits for the slide plus DISMISS_DELAY; with a 300 ms animation the window
            // is dismissed at 400 ms. It is skipped if the activity is finishing, and any
            // exception is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            mPopupWindow.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, (animation.getDuration() + DISMISS_DELAY));
        }
    }
    
    /**
     * 在没有动画情况下关闭popupwindow
     */
    public void closePopupWindowWithoutAnimation() {
        // Skips the animation guard, so it can also end a close that is still sliding.
        if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
            if (this.mPopupWindowDismissListener != null) {
                mPopupWindowDismissListener.onDismiss();
            }
            try {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mPopupWindow.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
    
    @Override
    protected PopupWindow createPopupWindow() {
        // The window covers the whole screen in both directions, and its content comes from
        // mMenul.
        return new PopupWindow24Wrapper(mMenul, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 设置listener
     */
    public void initItemsViews(View view) {
        mContentView = view.findViewById(R.id.content_view);
        mLayoutBar = view.findViewById(R.id.layout_bar);
        mLayoutBottom = view.findViewById(R.id.layout_bottom);
        
        // Only on Android N and later: the parent gets a translucent dark background, and night
        // mode adds a darker foreground over the content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ((View) mContentView.getParent()).setBackgroundColor(Color.parseColor("#4D000000"));
            if (ConfigManager2.getInstance().getBoolean("is_open_night_mode")) {
                mContentView.setForeground(new ColorDrawable(0x99000000));
            }
        }
        
        // The array holds RelativeLayout, so every item view stored in it must be a
        // RelativeLayout.
        mItemViews = new RelativeLayout[mItemIds.length];
        for (int i = 0, length = mItemIds.length; i < length; i++) {
            mItemViews[i] = view.findViewById(mItemIds[i]);
            // An item id missing from the layout is skipped and gets no listener or tag.
            if (mItemViews[i] != null) {
                mItemViews[i].setOnClickListener(this);
                mItemViews[i].setTag(mItemTags[i]);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        // The tag is the int set in initItemsViews and is passed as both position arguments.
        int pos = (Integer) view.getTag();
        closePopupWindowWithoutAnimation();
        if (mPopwindowItemClickListener != null) {
            mPopwindowItemClickListener.onPopupwindowItemClicked(view, pos, pos, 0);
        }
    }
    
    /**
     * 显示popupwindow
     */
    @Override
    public boolean showAsDropDown(final View anchorView, final int offsetX, final int offsetY) {
        if (mPopupWindow == null) {
            return false;
        }
        // Calling show while the window is already showing works as a toggle: it starts the
        // animated close and returns false.
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
            return false;
        }
        
        // Stays hidden until the delayed runnable below makes it visible and slides it in.
        mContentView.setVisibility(View.GONE);
        try {
            if (mActivity != null && !mActivity.isFinishing()) {
                mLayoutBottom.setBackgroundResource(R.color.black_30p_transparent);
                // Before N the window is anchored with showAsDropDown. From N onward the window is
                // placed at the anchor's bottom-left screen point instead, so an anchor at (0,
                // 200) with height 48 opens at (0, 248).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPopupWindow.showAsDropDown(anchorView, offsetX, offsetY);
                } else {
                    int[] xy = new int[2];
                    anchorView.getLocationOnScreen(xy);
                    /**
                     * 解决兼容问题
                     */
                    int xOffset = xy[0];
                    int yOffset = xy[1] + anchorView.getHeight();
                    mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);
                }
            }
        } catch (Exception ignored) {
        }
        // clearAnimation drops any leftover close animation, so the close guard works again for
        // the next close.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.clearAnimation();
                mContentView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils
                        .loadAnimation(mContext, R.anim.slide_from_top_to_down);
                mContentView.setAnimation(animation);
                animation.startNow();
            }
        }, DISMISS_DELAY);
        return true;
    }
    
    /**
     * 在相对于其它view的指定的位置显示
     */
    @Override
    public void showAtLocation(final View anchorView, final int gravity, final int offsetX,
                               final int offsetY) {
        if (mPopupWindow == null) {
            return;
        }
        // Acts as a toggle here too: it closes the window if it is already showing.
        if (mPopupWindow.isShowing()) {
            closePopupWindow();
            return;
        }
        
        try {
            if (mActivity != null && !mActivity.isFinishing()) {
                // Clears a leftover close animation so the next closePopupWindow call is not
                // blocked by its guard.
                mContentView.clearAnimation();
                mPopupWindow.showAtLocation(anchorView, gravity, offsetX, offsetY);
            }
        } catch (Exception ignored) {
        }
    }
}
