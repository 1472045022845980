/*
 * A title bar for file lists that keeps GeneralTitleBar's click listener and edit mode but brings
 * its own layout. initViews inflates a separate stub and binds a back button, a left title, a
 * centred title, an avatar, a search container, a decoration image and four right-hand slots. It
 * also sets titleBarRoot, so the inherited edit bar is laid into this bar's root. setAvatarMode
 * switches between an avatar mode and a back mode. Many public setters are other names for the
 * numbered slots, and several GeneralTitleBar setters are overridden to act on these views.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.RedRemindButton;
import com.cyviren.compass.ui.widget.CircleImageView;
import com.cyviren.compass.util.DrawableUtils;

public class FileListTitleBar extends GeneralTitleBar {
    private ImageView backButton;
    private ImageView decorateView;
    private TextView titleName;
    private ImageView rightFour;
    private ImageView rightThree;
    private RedRemindButton rightTwo;
    private ImageView rightOne;
    private VipAvatarIconView avatarView;
    private TextView centerTitleText;
    private ViewGroup searchContainer;
    /** The page mode the host last reported (0 normal, 1 and 2 edit). */
    private int mode;

    /**
     * Builds with no root view, so initViews finds the stub and its views through the activity.
     */
    public FileListTitleBar(Activity activity) {
        super(activity);
    }

    public FileListTitleBar(Activity activity, View rootView) {
        super(activity, rootView);
    }


    /**
     * The two modes exclude each other: true shows avatar, search and decoration and hides the
     * back button and title, and false does the reverse. Setting a back listener, resetting the
     * title and hiding the avatar all pass false, so each of them leaves avatar mode.
     */
    private void setAvatarMode(boolean isVisible) {
        if (isVisible) {
            avatarView.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.VISIBLE);
            decorateView.setVisibility(View.VISIBLE);

            backButton.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.GONE);
            searchContainer.setVisibility(View.GONE);
            decorateView.setVisibility(View.GONE);

            backButton.setVisibility(View.VISIBLE);
            titleName.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getDecorateView() {
        return decorateView;
    }

    /**
     * Returns the round image inside the avatar view, not the avatar view itself.
     */
    public CircleImageView getAvatarView() {
        return avatarView.getAvatarView();
    }

    public RedRemindButton getRightTwoButton() {
        return rightTwo;
    }

    public ViewGroup getSearchContainer() {
        return searchContainer;
    }

    public VipAvatarIconView getAvatarIconView() {
        return avatarView;
    }

    /** The avatar view also shows the vip state and the upgrade notice. */
    public VipAvatarIconView getHeaderLayout() {
        return avatarView;
    }

    public ImageView getDecorationView() {
        return decorateView;
    }

    /** The title bar's own view; it sits in the page's vertical layout. */
    public View getRootView() {
        return titleBarRoot;
    }

    /** The background of the page that holds the title bar. */
    public void setBackgroundResource(int resId) {
        // The root view is null when the bar was built from an activity only, and the call then
        // does nothing.
        if (rootView != null) {
            rootView.setBackgroundResource(resId);
        }
    }

    public void setTitleBackgroundResource(int resId) {
        if (titleBarRoot != null) {
            titleBarRoot.setBackgroundResource(resId);
        }
    }

    /** Back to the plain state before a page sets its buttons: right buttons hidden, no titles. */
    public void resetState() {
        // resetTitle also brings back the back mode; the centred title is hidden but keeps its
        // text.
        resetTitle();
        centerTitleText.setVisibility(View.GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The category button is the first right slot. */
    public void setCategoryButton(int resId, View.OnClickListener listener) {
        setRightOneButton(resId, listener);
    }

    public void setCategoryButtonSelected(boolean selected) {
        rightOne.setSelected(selected);
    }

    /** The transfer button is the second right slot, whose badge shows the transfer counts. */
    public void setTransferButton(int resId, View.OnClickListener listener) {
        setRightTwoButton(resId, listener);
    }

    public void setTransferButtonSelected(boolean selected) {
        rightTwo.setSelected(selected);
    }

    public RedRemindButton getTransferView() {
        return rightTwo;
    }

    public void resetBackButton() {
        setAvatarMode(false);
        // This listener replaces any set through setBackButtonClickListener; it reads
        // clickListener at tap time, so a title bar listener set later still receives back taps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBackButtonClicked();
                }
            }
        });
    }

    public void resetTitle() {
        // All four slots are hidden, including the fourth one used by the sort and extra setters.
        rightOne.setVisibility(View.GONE);
        rightTwo.setVisibility(View.GONE);
        rightThree.setVisibility(View.GONE);
        rightFour.setVisibility(View.GONE);
        titleName.setText("");
        // Because setAvatarMode(false) shows the left title, this also undoes the hiding done by
        // setMiddleTitleText.
        resetBackButton();

    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        if (avatarView != null) {
            avatarView.setOnClickListener(listener);
        }
    }

    public void setRightOneVisible(boolean isVisible) {
        rightOne.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightOneButton(int resId, View.OnClickListener listener) {
        rightOne.setVisibility(View.VISIBLE);
        // Slot images are set as backgrounds built by DrawableUtils with the factor 0.4, as for
        // slot three and setRightOneBackground; the second slot takes a plain image instead.
        Drawable drawable = DrawableUtils.createAlphaDrawable(rightOne.getContext(), resId, 0.4f);
        rightOne.setClickable(true);
        rightOne.setBackgroundDrawable(drawable);
        rightOne.setOnClickListener(listener);
    }

    /**
     * Changes only the image; visibility and the click listener stay as they were.
     */
    public void setRightOneBackground(int res) {
        Drawable drawable = DrawableUtils.createAlphaDrawable(rightOne.getContext(), res, 0.4f);
        rightOne.setClickable(true);
        rightOne.setBackground(drawable);
    }

    public void setRightThreeVisible(boolean isVisible) {
        rightThree.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightThreeButton(int resId, View.OnClickListener listener) {
        rightThree.setVisibility(View.VISIBLE);
        Drawable drawable = DrawableUtils.createAlphaDrawable(rightThree.getContext(), resId, 0.4f);
        rightThree.setClickable(true);
        rightThree.setBackgroundDrawable(drawable);
        rightThree.setOnClickListener(listener);
    }

    public void setRightTwoVisible(boolean isVisible) {
        rightTwo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightTwoButton(int resId, View.OnClickListener listener) {
        rightTwo.setVisibility(View.VISIBLE);
        // The image is set as the source of the badge button, not as a background, and without the
        // 0.4 drawable.
        rightTwo.setImageResource(resId);
        rightTwo.setOnClickListener(listener);
    }

    /** The right button is the first right slot. */
    public void setRightButton(int resId, View.OnClickListener listener) {
        setRightOneButton(resId, listener);
    }

    /**
     * Here the right button is the first slot; GeneralTitleBar's text button is not bound in this
     * layout.
     */
    @Override
    public void setRightVisible(boolean visible) {
        setRightOneVisible(visible);
    }

    public void setRightButtonImage(int resId) {
        setRightOneBackground(resId);
    }

    /** The more button is the third right slot. */
    public void setMoreButton(int resId, View.OnClickListener listener) {
        setRightThreeButton(resId, listener);
    }

    /** Changes the more button's image and keeps its listener; 0 hides it. */
    @Override
    public void setMoreButtonRes(int resId) {
        // For example, setMoreButtonRes(0) hides slot three, and a later non-zero id shows it
        // again with the listener from setMoreButton still attached.
        if (resId == 0) {
            setRightThreeVisible(false);
            return;
        }
        rightThree.setVisibility(View.VISIBLE);
        rightThree.setClickable(true);
        rightThree.setBackground(DrawableUtils.createAlphaDrawable(rightThree.getContext(), resId, 0.4f));
    }

    public void setBackEnabled(boolean enabled) {
        setBackButtonEnabled(enabled);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        setBackButtonClickListener(listener);
    }

    public void setCenterTitle(int resId) {
        setMiddleTitleText(resId);
    }

    public void setExtraResource(int res) {

    }

    public void showAvatar() {
        setAvatarMode(true);
    }

    public void hideAvatar() {
        setAvatarMode(false);
    }

    public void setBackButtonEnabled(boolean isEnabled) {
        // Invisible keeps the button's space, so the title stays in place, and the disabled button
        // ignores taps; setBackVisible(false) removes the space instead.
        backButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        backButton.setEnabled(isEnabled);
    }

    public void setBackButtonClickListener(View.OnClickListener listener) {
        // Leaves avatar mode first so the button is visible, and replaces the forwarding listener
        // from resetBackButton until the next resetTitle or resetState.
        setAvatarMode(false);
        backButton.setOnClickListener(listener);
    }

    @Override
    public void setTitleText(SpannableStringBuilder spannableStringBuilder) {
        if (titleName != null) {
            titleName.setText(spannableStringBuilder);
        }
    }

    @Override
    public void setTitleText(String text) {
        if (titleName != null) {
            titleName.setText(text);
        }
    }

    // The inherited title setters point at GeneralTitleBar's views, which this layout has not;
    // these point them at this layout's title and back button.
    @Override
    public void setTitle(int resId) {
        // Unlike GeneralTitleBar's version, the id is not recorded, so getTitleRes on this bar
        // returns 0.
        if (titleName != null) {
            titleName.setText(resId);
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        if (titleName != null) {
            titleName.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void setMiddleTitleText(int resourceId) {
        // Ids of 0 or below are ignored and leave the current title shown; a positive id moves the
        // title from the left text to the centred text, and the left title stays hidden until
        // resetTitle.
        if (resourceId > 0) {
            if (centerTitleText != null) {
                centerTitleText.setVisibility(View.VISIBLE);
                titleName.setVisibility(View.GONE);
                centerTitleText.setText(resourceId);
            }
        }
    }

    @Override
    public void setMiddleTitleText(String text) {
        // A null text is ignored, while an empty string still hides the left title and shows an
        // empty centred one.
        if (text != null) {
            if (centerTitleText != null) {
                centerTitleText.setVisibility(View.VISIBLE);
                titleName.setVisibility(View.GONE);
                centerTitleText.setText(text);
            }
        }
    }

    /**
     * Runs from the AbstractTitleBar constructor and never calls findViews, so the inherited title
     * text, right button, menu button and other GeneralTitleBar views stay null and the base
     * setters that check them do nothing.
     */
    @Override
    protected void initViews() {
        // The stub must be reachable from the root view or the activity, since the lookup result
        // is used without a check.
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_file_list_title);
        stub.inflate();

        // Set here because AbstractTitleBar builds the edit bar inside getRootViewGroup right
        // after initViews.
        titleBarRoot = (ViewGroup) findViewById(R.id.file_list_title_root);
        backButton = (ImageView) findViewById(R.id.file_list_title_back);
        decorateView = (ImageView) findViewById(R.id.iv_photo_decorate);
        titleName = (TextView) findViewById(R.id.file_list_title_name);
        avatarView = (VipAvatarIconView) findViewById(R.id.civ_photo);
        rightFour = (ImageView) findViewById(R.id.file_list_title_right_four);
        rightThree = (ImageView) findViewById(R.id.file_list_title_right_three);
        rightTwo = (RedRemindButton) findViewById(R.id.file_list_title_right_two);
        rightOne = (ImageView) findViewById(R.id.file_list_title_right_one);
        centerTitleText = (TextView) findViewById(R.id.file_list_title_name_center);
        // The cast means the layout must hold a FrameLayout under this id.
        searchContainer = (FrameLayout) findViewById(R.id.search_container);
        // The bar starts in back mode with the forwarding back listener.
        resetBackButton();
    }

    /** The root shows the avatar mode (avatar, search, decoration), a sub folder the back mode. */
    public void setRootStyle(boolean isRoot) {
        if (avatarView != null) {
            setAvatarMode(isRoot);
        }
    }

    public void setSearchButtonVisible(boolean visible) {
        if (searchContainer != null) {
            // Touches only the search container; the next call to setAvatarMode sets it again.
            searchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The sort button sits in the fourth right slot, which no other setter uses. */
    public void setSortButtonVisible(boolean visible) {
        if (rightFour != null) {
            rightFour.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** As setMiddleTitleText(String), keeping the text's spans. */
    @Override
    public void setCenterTitle(SpannableStringBuilder text) {
        if (text != null && centerTitleText != null) {
            centerTitleText.setVisibility(View.VISIBLE);
            titleName.setVisibility(View.GONE);
            centerTitleText.setText(text);
        }
    }

    /** The right icon is the first right slot, the second and third follow it. */
    public void setRightIcon(int resId, View.OnClickListener listener) {
        setRightOneButton(resId, listener);
    }

    public void setRightIconVisible(boolean visible) {
        setRightOneVisible(visible);
    }

    public void setSecondRightIconVisible(boolean visible) {
        setRightTwoVisible(visible);
    }

    public void setThirdRightIconVisible(boolean visible) {
        setRightThreeVisible(visible);
    }

    /** The extra button sits in the fourth right slot. */
    public void setRightExtraButtonVisible(boolean visible) {
        // Same slot and same effect as setSortButtonVisible.
        if (rightFour != null) {
            rightFour.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
