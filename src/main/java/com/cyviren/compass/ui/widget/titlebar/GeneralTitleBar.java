/*
 * The default title bar and the base of the other bars here. initViews inflates its stub and, only
 * when the stub is found, findViews binds the title texts, a text right button with a small tag
 * image, a back image, a menu button, an optional second right button and a middle icon. Taps
 * reach an ICommonTitleBarClickListener: the back image calls onBackButtonClicked, while the right
 * button and the menu button both call onRightButtonClicked with the tapped view. Most setters
 * check their view for null, so they do nothing when the stub was absent or a subclass bound other
 * views. The long tail of methods gives other names to these same setters.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.valnetec.drive.R;

public class GeneralTitleBar extends AbstractTitleBar {
    protected TextView titleText;
    protected Button leftPlaceHolder;
    protected Button rightButton;
    protected ImageView rightButtonTag;
    /**
     * May be missing from the layout, so each setter that uses it checks it first.
     */
    @Nullable
    protected ImageButton rightSecondButton;
    protected ImageView leftButton;

    protected ImageButton rightMenuButton;
    protected ViewGroup titleBarRoot;

    /**
     * Read at tap time by the listeners set in findViews, so it can be set after construction;
     * clearViews drops it.
     */
    protected ICommonTitleBarClickListener clickListener;

    protected TextView middleTitleText;

    protected TextView leftTitleText;

    protected ImageView middleIcon;

    public GeneralTitleBar(Activity activity) {
        // A null root view makes every lookup go through the activity.
        this(activity, null);
    }

    public GeneralTitleBar(Activity activity, View rootView) {
        super(activity, rootView);
    }

    /** The same text by resource id, under the name some screens call. */
    public void setRightButtonTextRes(int resourceId) {
        setRightButtonText(resourceId);
    }

    /**
     * 设置右边按钮为可见状态，并设置文字
     * @param resourceId
     */
    public void setRightButtonText(int resourceId) {
        setRightButtonVisible(true);
        if (rightButton != null) {
            rightButton.setText(resourceId);
        }
        // The left placeholder button gets the same text.
        if (leftPlaceHolder != null) {
            leftPlaceHolder.setText(resourceId);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        if (rightButton != null) {
            // Hidden means invisible, so the button keeps its space.
            rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightButtonTag != null) {
            // Showing the button keeps the tag as it was, and hiding it forces the tag gone. For
            // example, with the tag visible, hiding the button makes the tag gone, and showing the
            // button again leaves the tag gone until setRightButtonTagVisible(true).
            rightButtonTag.setVisibility(visible ? rightButtonTag.getVisibility() : View.GONE);
        }
    }

    public void setRightMenuButtonVisible(boolean visible) {
        if (rightMenuButton == null) {
            return;
        }
        if (visible) {
            rightMenuButton.setVisibility(View.VISIBLE);
        } else {
            // Invisible, not gone, so the layout around it keeps its place.
            rightMenuButton.setVisibility(View.INVISIBLE);
        }

    }

    public void setRightSecondButtonClickListener(View.OnClickListener clickListener) {
        if (rightSecondButton != null) {
            rightSecondButton.setOnClickListener(clickListener);
        }

    }

    public void setRightSecondButtonImage(@DrawableRes int resId) {
        if (rightSecondButton != null) {
            rightSecondButton.setImageResource(resId);
        }

    }

    public void setTitleBarRootVisible(boolean visible) {
        if (titleBarRoot == null) {
            return;
        }
        if (visible) {
            titleBarRoot.setVisibility(View.VISIBLE);
        } else {
            // Gone collapses the whole bar, including the edit bar laid inside this root;
            // exitEditMode makes it visible again.
            titleBarRoot.setVisibility(View.GONE);
        }

    }

    public void setTitleBarClickListener(ICommonTitleBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setBackgroundColorRes(int colorResId) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // Takes a colour resource id and does nothing once the activity is gone.
            titleBarRoot.setBackgroundColor(activity.getResources().getColor(colorResId));
        }
    }

    public void setTitleText(SpannableStringBuilder spannableStringBuilder) {
        if (titleText != null) {
            titleText.setText(spannableStringBuilder);
        }
    }

    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setMiddleTitleText(int resourceId){
        if(middleTitleText != null){
            middleTitleText.setText(resourceId);
        }
    }



    @Override
    protected void clearViews() {
        // Called from release, which has already cleared the activity reference. Nulling these
        // views makes their null-checking setters do nothing, while the menu button, second right
        // button, tag image, middle title and middle icon keep their references.
        activityRef.clear();
        titleText = null;
        leftPlaceHolder = null;
        rightButton = null;
        leftButton = null;
        titleBarRoot = null;
        clickListener = null;
        leftTitleText = null;
    }

    @Override
    public ViewGroup getRootViewGroup() {
        // AbstractTitleBar lays the edit bar into this group right after initViews, so initViews
        // has to set it first.
        return titleBarRoot;
    }

    @Override
    protected void initViews() {
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_general_title);
        // Without this stub nothing is bound, titleBarRoot stays null and the null-checking
        // setters have no effect.
        if (stub != null) {
            stub.inflate();
            findViews();
        }

    }

    public void setRightMenuButtonBackground(@DrawableRes int resId) {
        if (rightMenuButton != null) {
            rightMenuButton.setVisibility(View.VISIBLE);
            rightMenuButton.setBackgroundResource(resId);
        }
    }

    @Override
    public void setBackgroundRes(int resId) {
        if (titleBarRoot != null) {
            titleBarRoot.setBackgroundResource(resId);
        }
        super.setBackgroundRes(resId);
    }

    public void setExtraVisible(boolean visible) {

    }

    public void setMiddleTitleText(String text){
        if(middleTitleText != null){
            middleTitleText.setText(text);
        }
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public TextView getMiddleTitleText() {
        return middleTitleText;
    }

    public View getRightButton() {
        return rightButton;
    }

    @Nullable
    public View getRightSecondButton() {
        return rightSecondButton;
    }

    public void setRightButtonTagVisible(boolean visible) {
        if (rightButtonTag != null) {
            rightButtonTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }
    }

    protected void findViews() {
        // The title texts and placeholder may be null, but the tag, right button, back image and
        // menu button are used right away, so the layout must hold them.
        titleBarRoot = (ViewGroup) findViewById(R.id.title_bar_root_view);
        //标题
        titleText = (TextView) findViewById(R.id.title_text);
        leftTitleText = (TextView) findViewById(R.id.left_title_text);
        middleTitleText = (TextView) findViewById(R.id.middle_title_text);

        leftPlaceHolder = (Button) findViewById(R.id.left_place_holder);
        //右侧按钮标签
        rightButtonTag = (ImageView) findViewById(R.id.right_button_tag);
        // The tag starts gone and is shown only through setRightButtonTagVisible.
        rightButtonTag.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears the tag before the listener runs, so the tag marks the button only
                // until the first tap.
                rightButtonTag.setVisibility(View.GONE);
                if (clickListener != null) {
                    clickListener.onRightButtonClicked(v);
                }
            }
        });
        // Needs the tag found above, since it sets the tag's visibility too; the button stays
        // invisible until a text or background is set.
        setRightButtonVisible(false);

        leftButton = (ImageView) findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBackButtonClicked();
                }
            }
        });
        rightMenuButton = (ImageButton) findViewById(R.id.right_menu_button);
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Same callback as the text button; the view passed in tells which button was
                    // tapped.
                    clickListener.onRightButtonClicked(v);
                }
            }
        });

        rightSecondButton = (ImageButton) findViewById(R.id.right_second_button);
        middleIcon = (ImageView) findViewById(R.id.middle_icon);
    }

    public void setLeftTitleTextRes(int resId) {
        if (leftTitleText != null) {
            // Setting the text also shows the left title.
            leftTitleText.setVisibility(View.VISIBLE);
            leftTitleText.setText(resId);
        }
    }

    public void setLeftTitleTextVisible(boolean visible) {
        if(leftTitleText != null){
            leftTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftButtonVisible(boolean visible) {
        if (leftButton != null) {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // The calls below are the ones that callers make under other names; each acts on the views
    // found in findViews().

    @StringRes
    private int titleRes;

    public void setBackVisible(boolean visible) {
        setLeftButtonVisible(visible);
    }

    public void setBackButtonVisible(boolean visible) {
        setLeftButtonVisible(visible);
    }

    /** The share-link page calls {@link #setSelectedCount} under this name. */
    public void setSelectedNum(int selectCount, int selectAllCount) {
        setSelectedCount(selectCount, selectAllCount);
    }

    public void setRightLabel(@StringRes int resId) {
        setRightButtonText(resId);
    }

    public void setBackLayoutVisible(boolean visible) {
        setLeftButtonVisible(visible);
    }

    public void setBackButtonImage(@DrawableRes int resId) {
        setLeftButtonRes(resId);
    }

    public void setLeftButtonIcon(@DrawableRes int resId) {
        setLeftButtonRes(resId);
    }

    public void setLeftButtonImage(@DrawableRes int resId) {
        setLeftButtonRes(resId);
    }

    /** Text on the left of the bar, in the left title. */
    public void setLeftButtonText(@StringRes int resId) {
        setLeftTitleTextRes(resId);
    }

    public void setTitleBarVisible(boolean visible) {
        setTitleBarRootVisible(visible);
    }

    public void setBottomDividerVisible(boolean visible) {
        // Looked up on every call rather than kept in a field; a layout without the divider makes
        // this a no-op.
        View divider = findViewById(R.id.title_bar_bottom_divider);
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMiddleTitle(@StringRes int resId) {
        setMiddleTitleText(resId);
    }

    public void setTitleText(@StringRes int resId) {
        // Unlike setTitle(int), this does not record the id: after setTitle(a) and then
        // setTitleText(b), the bar shows b and getTitleRes still returns a.
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    /** At the root of a list there is nothing to go back to, so the back button shows only below it. */
    public void setRootMode(boolean isRoot) {
        setBackVisible(!isRoot);
    }

    public void setRightVisible(boolean visible) {
        setRightButtonVisible(visible);
    }

    public void setRootDirMode(boolean isRoot) {
        setRootMode(isRoot);
    }

    /** Selecting items shows the edit bar; leaving selection hides it again. */
    public void setSelectedMode(boolean selected) {
        // enterEditMode and exitEditMode ignore repeated calls, so calling this twice with true
        // animates and notifies once.
        if (selected) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    public void setSelectedTitleVisible(boolean visible) {
        setSelectedMode(visible);
    }

    public void setLeftButtonRes(@DrawableRes int resId) {
        if (leftButton != null) {
            leftButton.setImageResource(resId);
        }
    }

    public ImageView getBackImageView() {
        return leftButton;
    }

    /** Shows the second right button with the image. */
    public void setSecondRightIcon(@DrawableRes int resId) {
        // Only setRightLayoutVisible(false) hides this button again.
        if (rightSecondButton != null) {
            rightSecondButton.setVisibility(View.VISIBLE);
            rightSecondButton.setImageResource(resId);
        }
    }

    public void setSecondRightClickListener(View.OnClickListener clickListener) {
        setRightSecondButtonClickListener(clickListener);
    }

    public void setTopTitleBarClickListener(ICommonTitleBarClickListener listener) {
        setTitleBarClickListener(listener);
    }

    public void setOnTitleBarClickListener(ICommonTitleBarClickListener listener) {
        setTitleBarClickListener(listener);
    }

    public void setTitleClickListener(ICommonTitleBarClickListener listener) {
        setTitleBarClickListener(listener);
    }

    public void setClickListener(ICommonTitleBarClickListener listener) {
        setTitleBarClickListener(listener);
    }

    public void setTitle(String text) {
        setTitleText(text);
    }

    public void setTitle(SpannableStringBuilder text) {
        setTitleText(text);
    }

    /** Shows the more (menu) button with the given image; 0 hides it. */
    public void setMoreButtonRes(@DrawableRes int resId) {
        if (resId == 0) {
            // Non-zero ids set the menu button's background, whereas setRightButtonIcon sets its
            // image source; FileListTitleBar uses its third slot instead.
            setRightMenuButtonVisible(false);
        } else {
            setRightMenuButtonBackground(resId);
        }
    }

    public void setTitle(@StringRes int resId) {
        // Recorded even when the title view is missing.
        titleRes = resId;
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(@StringRes int resId) {
        setTitle(resId);
    }

    /** Sets the title and shows the bar. */
    public void show(String title) {
        // Also undoes earlier calls that hid the title or the whole bar; edit mode is left as it
        // is.
        setTitleText(title);
        setTitleVisible(true);
        setTitleBarRootVisible(true);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public void setTitleVisible(boolean visible) {
        if (titleText != null) {
            titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMiddleTitle(String text) {
        setMiddleTitleText(text);
    }

    public void setCenterTitle(String text) {
        setMiddleTitleText(text);
    }

    /** The right button as an image: the menu button, shown with the image. */
    public void setRightButtonIcon(@DrawableRes int resId) {
        if (rightMenuButton != null) {
            rightMenuButton.setVisibility(View.VISIBLE);
            rightMenuButton.setImageResource(resId);
        }
    }

    public ImageView getRightImageView() {
        return rightMenuButton;
    }

    /** Shows the right button with the background. */
    public void setRightButtonBackground(@DrawableRes int resId) {
        setRightButtonVisible(true);
        if (rightButton != null) {
            rightButton.setBackgroundResource(resId);
        }
    }

    public View getRightButtonView() {
        return rightButton;
    }

    public void setTitleBarEnabled(boolean enabled) {
        if (titleBarRoot != null) {
            // Only the root's own enabled state changes; Android does not pass it on to child
            // views, so the buttons keep theirs.
            titleBarRoot.setEnabled(enabled);
        }
    }

    /** Shows or hides the right side: the right button and the menu button (and hides the second one). */
    public void setRightLayoutVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
        if (rightMenuButton != null) {
            rightMenuButton.setVisibility(visibility);
        }
        // Showing again brings back only the right and menu buttons; the second button stays gone
        // until setSecondRightIcon shows it.
        if (!visible && rightSecondButton != null) {
            rightSecondButton.setVisibility(View.GONE);
        }
    }

    /** The right side as one image: the menu button, shown with the image. */
    public void setRightIcon(@DrawableRes int resId) {
        setRightButtonIcon(resId);
    }

    /** The image beside the title. */
    public void setMiddleIcon(@DrawableRes int resId) {
        if (middleIcon != null) {
            middleIcon.setImageResource(resId);
        }
    }

    public void setMiddleIconVisible(boolean visible) {
        if (middleIcon != null) {
            middleIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    public ImageView getMiddleIconView() {
        return middleIcon;
    }

    public void setCenterLabel(@StringRes int resId) {
        setTitle(resId);
    }

    public void setCenterLabel(String text) {
        setTitleText(text);
    }

    public void switchToEditMode() {
        enterEditMode();
    }

    public void switchToNormalMode() {
        exitEditMode();
    }

    // More calls of the file and folder pickers under other names.

    public void setCenterTitle(SpannableStringBuilder text) {
        // FileListTitleBar overrides this to show its centred title instead.
        if (middleTitleText != null) {
            middleTitleText.setText(text);
        }
    }

    public void setMiddleTitle(SpannableStringBuilder text) {
        setCenterTitle(text);
    }

    public void setLeftIconRes(@DrawableRes int resId) {
        setLeftButtonRes(resId);
    }

    /** The whole bar. */
    public void setNavigationVisible(boolean visible) {
        setTitleBarRootVisible(visible);
    }

    /** The right (select) button. */
    public void setSelectEnabled(boolean enabled) {
        setRightButtonEnabled(enabled);
    }

    /** The guide mark on the right button. */
    public void setRightGuideVisible(boolean visible) {
        setRightButtonTagVisible(visible);
    }
}
