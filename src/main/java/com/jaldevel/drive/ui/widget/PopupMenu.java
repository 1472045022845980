/*
 * Builds and shows a floating menu anchored to a view, backed by a PopupWindow whose content is
 * inflated once in the constructor. The constructor reads screen-size margins, inflates the
 * content layout and only then creates the PopupWindow, because the window wraps the inflated
 * content view. Callers configure styling, add items (each inflated, styled and inserted into
 * menuContainer) and then call showAt, which measures the content, picks a screen position above
 * or below the anchor and may shrink the scroll area to fit. Item clicks report the item id to the
 * listener and dismiss the window.
 */
package com.jaldevel.drive.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.dialog.IconPressedListener;

public class PopupMenu {

    protected OnMenuItemClickListener onItemClickListener;
    protected final Context mContext;
    protected ViewGroup contentView;
    private final WindowManager mWindowManager;
    protected ImageView arrowUp;
    protected ImageView arrowDown;
    protected ViewGroup menuContainer;

    private ScrollView scrollView;
    /**
     * Layout height of the scroll view as inflated; showAt restores it before every measurement
     * because showAt itself may shrink it.
     */
    private int scrollViewHeight;
    protected int mGravity = Gravity.CENTER;
    protected int minHeight;
    protected int minWidth;
    private int paddingLeft;
    private int paddingRight;
    protected int textAppearance;
    /**
     * Insertion index into menuContainer, counting both items and dividers, so new views keep
     * their order.
     */
    protected int itemCount;
    private boolean showDivider;
    private int dividerColor, itemMargin, dividerMargin;
    private int mOffsetX;
    private int mOffsetY;
    protected final LayoutInflater mInflater;
    protected PopupWindow mPopupWindow;
    private boolean mShowArrow;
    private int itemBackground;
    /**
     * -1 means "no override": items then keep the color from textAppearance; any other value is
     * treated as a color resource id.
     */
    protected int textColor = -1;
    /**
     * Forwarded to each item's IconPressedListener; only items added after a change see the new
     * value.
     */
    private boolean revert = false;

    /**
     * Order matters: initPopupWindow wraps contentView, which initLayout creates, so swapping them
     * would hand the window a null view.
     */
    public PopupMenu(Context context) {
        mContext = context;
        dividerColor = ContextCompat.getColor(mContext, R.color.list_divider);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initSizes(context);
        initLayout();
        initPopupWindow();
        textAppearance = R.style.pop_menu_text;
        itemBackground = R.drawable.menu_background;
    }

    /**
     * Larger screens (height at least 800 and width at least 480, in DeviceInfoUtils' units) get a
     * 6dp item margin, others 4dp.
     */
    protected void initSizes(Context context) {
        int height = DeviceInfoUtils.getScreenHeight();
        int width = DeviceInfoUtils.getScreenWidth();
        if (height >= 800 && width >= 480) {
            itemMargin = DeviceInfoUtils.dip2px(context, 6);
        } else {
            itemMargin = DeviceInfoUtils.dip2px(context, 4);
        }
        dividerMargin = DeviceInfoUtils.dip2px(context, 0);
    }

    protected void initPopupWindow() {
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one does not dismiss on outside touches or the back key.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    protected void initLayout() {
        inflateLayout(R.layout.popup_menu);
    }

    /**
     * Subclasses can pass their own layout, but it must contain a scroll_view with layout params,
     * or reading its height throws.
     */
    protected void inflateLayout(int layoutId) {
        contentView = (ViewGroup) mInflater.inflate(layoutId, null);
        menuContainer = contentView.findViewById(R.id.menu_container);
        arrowUp = contentView.findViewById(R.id.arrow_up);
        arrowDown = contentView.findViewById(R.id.arrow_down);
        scrollView = contentView.findViewById(R.id.scroll_view);
        scrollViewHeight = scrollView.getLayoutParams().height;
    }

    public void setScrollBackground(int drawableId) {
        scrollView.setBackgroundResource(drawableId);
    }

    public void setScrollMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        setViewMargins(scrollView, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Margins are applied only when the view's params support margins; otherwise the call silently
     * does nothing.
     */
    private void setViewMargins(View itemLayout,
                                int left, int top, int right, int bottom) {
        if (itemLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams()).setMargins(left, top, right, bottom);
            itemLayout.requestLayout();
        }

    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Like the color and background setters, this affects only items added afterwards, since the
     * value is read while each item is built.
     */
    public void setTextAppearance(int textAppearence) {
        textAppearance = textAppearence;
    }

    public void setItemBackgroundResource(int resId) {
        itemBackground = resId;
    }

    /**
     * Adds an enabled item using the default item layout.
     */
    public void addItem(final MenuItem item) {
        addItemEnabled(item, true);
    }

    public void addItemEnabled(final MenuItem item, boolean enabled) {
        addItemView(item, R.layout.pop_menu_item, enabled, false);
    }

    public void addItemSelected(final MenuItem item, boolean isEnabled, boolean isSelected) {
        addItemView(item, R.layout.pop_menu_item, isEnabled, isSelected);
    }

    /**
     * The item's id is captured by the click handler, which notifies the listener before closing
     * the menu. A null icon, content or rightIcon hides that view, so an item may show only text
     * or only an icon.
     */
    protected void addItemView(final MenuItem item, final int layoutId, boolean isEnabled, boolean isSelected) {
        LinearLayout itemLayout = createItemLayout(layoutId);
        itemLayout.setEnabled(isEnabled);
        ImageView iconView = itemLayout.findViewById(R.id.pop_menu_item_image);
        TextView textView = itemLayout.findViewById(R.id.pop_menu_item_text);
        ImageView rightIv = itemLayout.findViewById(R.id.pop_menu_item_button);
        View divider = itemLayout.findViewById(R.id.divider);
        textView.setTextAppearance(mContext, textAppearance);
        if (textColor != -1) {
            textView.setTextColor(mContext.getResources().getColor(textColor));
        }
        itemLayout.setBackgroundResource(itemBackground);
        final IconPressedListener listener = new IconPressedListener(iconView, textView, rightIv);
        listener.setRevert(revert);
        if (item.icon != null) {
            iconView.setImageDrawable(item.icon);
            iconView.setEnabled(isEnabled);
            iconView.setSelected(isSelected);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (item.content != null) {
            textView.setText(item.content);
            textView.setEnabled(isEnabled);
            textView.setSelected(isSelected);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (item.rightIcon != null) {
            rightIv.setImageDrawable(item.rightIcon);
            rightIv.setEnabled(isEnabled);
            rightIv.setSelected(isSelected);
        } else {
            rightIv.setVisibility(View.GONE);
        }

        itemLayout.setOnTouchListener(listener);
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item.id);
                }
                dismiss();
            }
        });
        // The divider must be added before the item, so it lands between the previous item and
        // this one at the current itemCount index.
        addDivider();

        menuContainer.addView(itemLayout, itemCount);
        itemCount++;
        // This toggles a divider built into the item layout, separate from the divider views
        // addDivider inserts; layouts without a divider view are skipped.
        if (item.showBottomDivider) {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Margins are taken out of the minimum sizes so the item plus its margins reaches the
     * requested minimum; e.g. minWidth 200 with itemMargin 12 gives a minimum width of 176.
     */
    protected LinearLayout createItemLayout(final int layoutId) {

        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(layoutId, null);
        itemLayout.setGravity(mGravity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = itemMargin;
        lp.rightMargin = itemMargin;
        lp.topMargin = itemMargin;
        lp.bottomMargin = itemMargin;
        if (minWidth > 0) {
            itemLayout.setMinimumWidth(minWidth - itemMargin * 2);
        }
        if (minHeight > 0) {
            itemLayout.setMinimumHeight(minHeight - itemMargin * 2);
        }
        itemLayout.setLayoutParams(lp);
        itemLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        return itemLayout;
    }

    protected void addDivider() {
        // Dividers are enabled only by setDividerColor and never precede the first entry; each one
        // is 1px tall and takes a slot in itemCount.
        if (showDivider && itemCount != 0) {
            ImageView divider = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = dividerMargin;
            lp.rightMargin = dividerMargin;
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(dividerColor);
            menuContainer.addView(divider, itemCount);
            itemCount++;
        }
    }

    public void setDividerColor(int color) {
        showDivider = true;
        dividerColor = color;
    }

    /**
     * 展示菜单
     */
    public void showAt(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // The scroll height is reset and the content measured with UNSPECIFIED specs to get its
        // natural size, undoing any shrink from a previous showAt.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.getLayoutParams().height = scrollViewHeight;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        // get width and height of screen
        int windowWidth = mWindowManager.getDefaultDisplay().getWidth();
        int windowHeight = mWindowManager.getDefaultDisplay().getHeight();

        // calculate the x offset of the popup menu
        int xOffset;
        // When the popup would run past the right edge it is shifted left. E.g. left 900, anchor
        // width 100, popup 300, screen 1080: 900+300 > 1080, so xOffset = 900 - 200 + 100 = 800.
        // Both branches clamp to 0 at the left edge.
        if (anchorRect.left + popupWidth > windowWidth) {
            xOffset = anchorRect.left - (popupWidth - anchor.getWidth()) + (popupWidth - anchor.getWidth()) / 2;
            if (xOffset < 0) {
                xOffset = 0;
            }
        } else {
            // show centered
            xOffset = anchorRect.left + (anchor.getWidth() - popupWidth) / 2;
            if (xOffset < 0) {
                xOffset = 0;
            }
        }

        // calculate the offset of arrow
        int arrowOffset = anchorRect.centerX() - xOffset;

        // calculate the y offset of the popup menu
        // show above or below anchor depending on the display area
        int yOffset;
        boolean isAbove = true;
        int spaceAbove = anchorRect.top;
        int spaceBelow = windowHeight - anchorRect.bottom;
        // The side with more room wins, and a tie goes below.
        isAbove = spaceAbove > spaceBelow;
        if (isAbove) {
            // When too tall, the scroll area is cut to the space minus 50dp. E.g. spaceAbove 1000,
            // popup 1200, 50dp = 150px: height becomes 850 and yOffset 150. Only the scroll height
            // is used here, not any arrow or padding around it.
            if (popupHeight > spaceAbove) {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = spaceAbove - DeviceInfoUtils.dpToPx(50);
                yOffset = spaceAbove - params.height;
            } else {
                yOffset = spaceAbove - popupHeight;
            }
        } else {
            if (popupHeight > spaceBelow) {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = spaceBelow - DeviceInfoUtils.dpToPx(50);
            }
            // Below the anchor the popup always starts at the anchor's bottom edge; only the
            // scroll height changes when space is short.
            yOffset = anchorRect.bottom;
        }

        // show arrow
        if (mShowArrow) {
            setArrowPosition(arrowOffset, isAbove);
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }
        if (mPopupWindow != null) {
            mPopupWindow.setAnimationStyle(R.style.top_menu);
            try {
                // Showing over a finishing Activity is skipped, and any exception from
                // showAtLocation is logged, not thrown.
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                                xOffset + mOffsetX,
                                yOffset + mOffsetY);
                    }
                } else {
                    mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                            xOffset + mOffsetX,
                            yOffset + mOffsetY);
                }
            } catch (Exception e) {
                DebugLog.e("PopupMenu", "", e);
            }
        }
    }

    /**
     * The arrow is centered on arrowOffset using the width from showAt's earlier measure pass; a
     * down arrow is used when the menu sits above the anchor. The cast assumes the arrow's parent
     * gives it margin params.
     */
    private void setArrowPosition(final int arrowOffset, final boolean isAbove) {

        // adjust arrow position
        View arrow = null;
        if (isAbove) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            arrow = arrowDown;
        } else {
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            arrow = arrowUp;
        }
        int arrowWidth = arrow.getMeasuredWidth();
        ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin = arrowOffset - arrowWidth / 2;

    }

    /**
     * 取消菜单
     */
    public void dismiss() {
        // Calling this when the menu is not showing does nothing; failures during dismissal are
        // logged.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                DebugLog.e("PopupMenu", "", e);
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setRevert(boolean revert) {
        this.revert = revert;
    }

    /**
     * Receives the id of the clicked MenuItem, called just before the menu dismisses itself.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int popMenuId);
    }
}
