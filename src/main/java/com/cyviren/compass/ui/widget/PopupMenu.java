/*
 * Builds and shows a popup menu: rows inflated from layouts are stacked in a container inside a
 * scroll view, and the whole content view is shown in a PopupWindow next to an anchor view. The
 * constructor inflates the content view and wraps it in the window. The addItem variants then
 * append rows, with optional dividers between them, using whatever style fields are set at that
 * moment. showAtView measures the content and picks the side of the anchor with more room. It
 * shrinks the scroll area when the menu does not fit, places an optional arrow and shows the
 * window. Clicking a row reports its id to the listener and dismisses the menu.
 */
package com.cyviren.compass.ui.widget;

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

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.ui.widget.dialog.IconPressedListener;

/***
 * popwindow菜单
 */
public class PopupMenu {

    protected final Context context;
    protected int gravity = Gravity.CENTER;
    protected int itemTextAppearance;
    protected final WindowManager windowManager;
    //colors
    @ColorInt
    private int dividerColor;
    // color resource id, -1 keeps the text appearance's color
    protected int itemTextColor = -1;

    //item background
    private int itemBackground;
    /**
     * Turned on only by setDividerColor; while false, addDivider adds nothing.
     */
    private boolean dividerEnabled;
    /**
     * Read when each row's IconPressedListener is built, so changing it affects only rows added
     * afterwards.
     */
    private boolean iconRevert = false;


    //inflate views
    protected final LayoutInflater inflater;
    protected PopupWindow popupWindow;
    protected ViewGroup contentView;
    protected ViewGroup parentView;
    protected ImageView arrowUp;
    protected ImageView arrowDown;
    private ScrollView scrollView;
    /**
     * Scroll area height as declared in the layout, kept so showAtView can restore it before each
     * measure after an earlier show shrank it; it may be a WRAP_CONTENT or MATCH_PARENT constant
     * rather than pixels.
     */
    private int scrollViewHeight;

    //dimensions
    private int itemMargin;
    private int dividerMargin;
    private int paddingLeft;
    private int paddingRight;
    /**
     * When positive, each row's minimum size is this value minus both margins, so the row plus its
     * margins reaches it.
     */
    protected int minWidth;
    protected int minHeight;
    private OnMenuItemClickListener itemClickListener;

    /**
     * Number of children added to parentView, dividers included; it doubles as the insert index,
     * so each new view lands after the earlier ones.
     */
    protected int itemCount;
    private int offsetX;
    private int offsetY;

    private boolean showArrow;

    public PopupMenu(Context context) {
        this.context = context;

        dividerColor = ContextCompat.getColor(context, R.color.popmenu_divider_color);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Dimensions come first, and the content view must exist before initPopupWindow wraps it;
        // text appearance and background are only read when items are added, so setting them last
        // is fine.
        initDimensions(context);
        initContentView();
        initPopupWindow();

        itemTextAppearance = R.style.Moder_TextAppearance_Small_LighterBlack_Bold;
        itemBackground = R.drawable.popup_menu_item_background;
    }

    private void setViewMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * isUp means the popup sits above the anchor, so the downward arrow at its bottom is shown and
     * the other is hidden. The left margin centres the arrow on centerX, which is measured from
     * the popup's left edge; getMeasuredWidth relies on the measure pass done in showAtView.
     */
    private void setArrowPosition(int centerX, boolean isUp) {
        View arrow;
        if (isUp) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            arrow = arrowDown;
        } else {
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            arrow = arrowUp;
        }

        int halfWidth = arrow.getMeasuredWidth() / 2;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        lp.leftMargin = centerX - halfWidth;
    }

    protected void addDivider() {
        // Skipped for the first row, so dividers only ever sit between rows; each divider is a 1px
        // full-width line inset by dividerMargin.
        if (dividerEnabled && itemCount != 0) {
            ImageView divider = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = lp.rightMargin = dividerMargin;
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(dividerColor);
            parentView.addView(divider, itemCount);
            itemCount++;
        }
    }

    public void addItem(final MenuItem item) {
        addItemEnabled(item, true);
    }

    protected void addItemView(final MenuItem item, int resId, boolean showIcon, boolean showContent) {

        LinearLayout layout = inflateItemLayout(resId);
        // showIcon drives the enabled state of the row and of its icon, text and trailing icon,
        // while showContent drives their selected state.
        layout.setEnabled(showIcon);

        ImageView vIcon = (ImageView) layout.findViewById(R.id.popup_menu_item_icon);
        TextView vContent = (TextView) layout.findViewById(R.id.popup_menu_item_content);
        ImageView vArrow = (ImageView) layout.findViewById(R.id.popup_menu_item_aftericon);

        View vNewFuncBadge = layout.findViewById(R.id.badge_new_func);

        vContent.setTextAppearance(context, itemTextAppearance);
        if (itemTextColor != -1) {
            vContent.setTextColor(context.getResources().getColor(itemTextColor));
        }

        layout.setBackgroundResource(itemBackground);

        // Gets the three child views and the current iconRevert value; a later setIconRevert does
        // not reach rows already built.
        IconPressedListener listener = new IconPressedListener(vIcon, vContent, vArrow);
        listener.setRevert(iconRevert);

        // 添加图标
        if (item.icon != null) {
            vIcon.setImageDrawable(item.icon);
            vIcon.setEnabled(showIcon);
            vIcon.setSelected(showContent);
        } else {
            // Missing parts are set to GONE so they take no space in the row.
            vIcon.setVisibility(View.GONE);
        }

        // 添加文本
        if (item.text != null) {
            vContent.setText(item.text);
            vContent.setEnabled(showIcon);
            vContent.setSelected(showContent);
        } else {
            vContent.setVisibility(View.GONE);
        }

        // 添加后置图标
        if (item.afterIcon != null) {
            vArrow.setImageDrawable(item.afterIcon);
            vArrow.setEnabled(showIcon);
            vArrow.setSelected(showContent);
        } else {
            vArrow.setVisibility(View.GONE);
        }

        layout.setOnTouchListener(listener);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the menu dismisses on any row click either way.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item.id);
                }
                dismiss();
            }
        });

        // add divider
        addDivider();

        // add item
        parentView.addView(layout, itemCount);
        // The count includes the divider just added. For the second row with dividers on, the
        // order is row (0), divider (1), row (2), and itemCount ends at 3.
        itemCount++;

        // The badge view is optional in the item layout, hence the null check.
        if (item.showBadge && vNewFuncBadge != null) {
            vNewFuncBadge.setVisibility(View.VISIBLE);
        }
    }

    public void addItemEnabled(final MenuItem item, boolean enable) {
        // Rows added this way are never shown as selected.
        addItemView(item, R.layout.popup_menu_item, enable, false);
    }

    public void addItemWithState(MenuItem item, boolean showIcon, boolean showContent) {
        addItemView(item, R.layout.popup_menu_item, showIcon, showContent);
    }

    public void dismiss() {
        // Dismissing is skipped when the window is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                // Any exception thrown here is ignored.
                popupWindow.dismiss();
            } catch (Exception error) {

            }
        }
    }

    // ======================================================== Assisting methods

    protected LinearLayout inflateItemLayout(int resId) {
        // Inflated without a parent, so the XML root's layout params are dropped and replaced
        // below.
        LinearLayout layout = (LinearLayout) inflater.inflate(resId, null);
        layout.setGravity(gravity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = itemMargin;
        lp.rightMargin = itemMargin;
        lp.topMargin = itemMargin;
        lp.bottomMargin = itemMargin;

        // Example: minWidth 200 with 6px margins gives a 188px minimum, which reaches 200 once the
        // margins are added.
        if (minWidth > 0) layout.setMinimumWidth(minWidth - itemMargin * 2);
        if (minHeight > 0) layout.setMinimumHeight(minHeight - itemMargin * 2);
        layout.setLayoutParams(lp);

        layout.setPadding(paddingLeft, 0, paddingRight, 0);
        return layout;
    }

    protected void initDimensions(Context context) {
        final int screenWidth = DeviceInfoUtils.getScreenWidth();
        final int screenHeight = DeviceInfoUtils.getScreenHeight();
        // Screens at least 800 by 480 get 6dp margins around each row; smaller ones get 4dp.
        if (screenWidth >= 800 && screenHeight >= 480) {
            itemMargin = DeviceInfoUtils.dip2px(context, 6.0F);
        } else {
            itemMargin = DeviceInfoUtils.dip2px(context, 4.0F);
        }
        dividerMargin = DeviceInfoUtils.dip2px(context, 0.0F);
    }

    protected void initPopupWindow() {
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside the window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    // =============================================================== Interface
    public void setScrollBackground(@DrawableRes int resId) {
        // Needs the scroll view, which the constructor inflates.
        scrollView.setBackgroundResource(resId);
    }

    public void setDividerColor(@ColorInt int color) {
        // Setting a color is also what turns dividers on; it affects only rows added afterwards.
        dividerEnabled = true;
        dividerColor = color;
    }

    /**
     * Background, gravity, text color, text appearance and minWidth are all read when a row is
     * built, so they must be set before adding items.
     */
    public void setItemBackground(int backgound) {
        this.itemBackground = backgound;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Takes a color resource id, not a color int; -1 keeps the text appearance's color.
     */
    public void setItemTextColor(int color) {
        this.itemTextColor = color;
    }

    public void setItemTextAppearance(int textAppearance) {
        this.itemTextAppearance = textAppearance;
    }

    public void setMinWidth(int w) {
        minWidth = w;
    }

    public void setScrollMargins(int l, int t, int r, int b) {
        // Has no effect if the scroll view's layout params do not support margins.
        setViewMargins(scrollView, l, t, r, b);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setIconRevert(boolean revert) {
        this.iconRevert = revert;
    }

    /**
     * menu item click listener
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int id);
    }

    protected void initContentView() {
        inflateContentView(R.layout.popup_menu);
    }

    protected void inflateContentView(int resId) {
        contentView = (ViewGroup) inflater.inflate(resId, null);
        parentView = (ViewGroup) contentView.findViewById(R.id.popup_menu_parent_view);
        arrowUp = (ImageView) contentView.findViewById(R.id.popup_menu_arrow_up);
        arrowDown = (ImageView) contentView.findViewById(R.id.popup_menu_arrow_down);
        scrollView = (ScrollView) contentView.findViewById(R.id.scroller);
        scrollViewHeight = scrollView.getLayoutParams().height;
    }

    public void showAtView(View view) {
        int[] location = new int[2];
        // Anchor bounds in screen coordinates, the same space that showAtLocation with NO_GRAVITY
        // uses.
        view.getLocationOnScreen(location);

        final Rect anchorRect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Undoes any shrink from a previous show, then measures with no limits to get the menu's
        // natural size.
        scrollView.getLayoutParams().height = scrollViewHeight;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos;
        // not enough room to the right of the anchor: shift left
        if (anchorRect.left + rootWidth > screenWidth) {
            // Aligns the popup's right edge with the anchor's right edge. With left 900, width 100
            // and popup 300 this gives 900 - 200 = 700. It is clamped to 0 so the popup never
            // starts off the left edge.
            xPos = anchorRect.left - (rootWidth - view.getWidth());
            xPos = xPos < 0 ? 0 : xPos;
        }
        // center on the anchor
        else {
            // Centres the popup on the anchor: left 100, width 80 and popup 200 give 100 +
            // (-120)/2 = 40, clamped at 0.
            xPos = anchorRect.left + (view.getWidth() - rootWidth) / 2;
            xPos = xPos < 0 ? 0 : xPos;
        }
        // Anchor centre measured from the popup's left edge; in the right-shift example, 950 - 700
        // = 250.
        int arrowPos = anchorRect.centerX() - xPos;

        int yPos;
        final int topOff = anchorRect.top;
        final int bottomOff = screenHeight - anchorRect.bottom;
        // The popup goes to whichever side of the anchor has more room; ties go below.
        boolean isUp = topOff > bottomOff;

        // on top
        if (isUp) {
            // Only the scroll view shrinks, leaving 50dp spare. rootHeight then takes that height
            // for positioning, so content outside the scroll view is not counted.
            if (rootHeight > topOff) {
                ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                lp.height = topOff - DeviceInfoUtils.dp2px(50);
                rootHeight = lp.height;
            }
            yPos = anchorRect.top - rootHeight;
        }
        // on bottom
        else {
            if (rootHeight > bottomOff)
                scrollView.getLayoutParams().height = bottomOff - DeviceInfoUtils.dp2px(50);
            // The popup's top meets the anchor's bottom; rootHeight is not needed here, so it is
            // left unchanged.
            yPos = anchorRect.top + anchorRect.height();
        }

        //set arrow position
        if (showArrow) {
            setArrowPosition(arrowPos, isUp);
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }

        if (popupWindow != null) {
            popupWindow.setAnimationStyle(R.style.Moder_Animation_PopDownMenu);
            try {
                // Showing is skipped for a finishing activity, and any exception from
                // showAtLocation is swallowed so this call never throws; offsetX and offsetY shift
                // the final position.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing())
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos + offsetX, yPos + offsetY);
                } else {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos + offsetX, yPos + offsetY);
                }
            } catch (Exception e) {

            }
        }
    }
}
