/*
 * A settings row view that inflates its layout into itself, binds the child views to fields
 * inherited from its base class plus three of its own, and offers setters that change the
 * visibility or styling of those children. Padding calls are sent to the inflated root view rather
 * than to the outer view. The two statistics hooks pass a non-empty id on to the matching logging
 * class.
 */
package com.cyviren.compass.business.widget.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.valnetec.drive.R;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;

public class SettingsItemView extends BaseSettingsItemView {
    private static final String TAG = "SettingsItemView";

    private TextView mItemDesc;
    private LinearLayout mBottomLine;
    private ImageView mSingleCheck;

    public SettingsItemView(Context context) {
        super(context);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void jaldevelStatisticsLogCountByMobileCount(String id) {
        if (!TextUtils.isEmpty(id)) {
            JaldevelStatisticsLog.countEvent(id);
        }
    }

    @Override
    protected void jaldevelStatisticsLogForMutilFieldsUpdateCount(String id) {
        if (!TextUtils.isEmpty(id)) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(id);
        }
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, which is why the
        // findViewById calls below can find them. A subclass that overrides getLayoutId must keep
        // these ids, or the matching fields end up null.
        inflater.inflate(getLayoutId(), this);
        mRootView = findViewById(R.id.root_view);
        mIcon = findViewById(R.id.item_icon);
        mTitle = findViewById(R.id.item_title);
        mHint = findViewById(R.id.hint);
        mItemDesc = findViewById(R.id.item_desc);
        mInfo = findViewById(R.id.item_info);
        mGuideArrow = (ImageView) findViewById(R.id.guide_arrow);
        mStatusText = (TextView) findViewById(R.id.item_status_text);
        mStatusImage = (ImageView) findViewById(R.id.item_status_img);
        mCheckBox = findViewById(R.id.check_box);
        mCheckBoxLoading = findViewById(R.id.check_box_loading);
        mBottomLine = (LinearLayout) findViewById(R.id.bottom_line);

        mSingleCheck = findViewById(R.id.single_check);

    }

    /**
     * Padding goes to the inner root view, and the call is ignored while mRootView is still null.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mRootView != null) {
            mRootView.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public int getPaddingTop() {
        if (mRootView != null) {
            return mRootView.getPaddingTop();
        }
        // Callers get -1 when there is no root view to read from.
        return -1;
    }

    @Override
    public int getPaddingBottom() {
        if (mRootView != null) {
            return mRootView.getPaddingBottom();
        }
        return -1;
    }

    protected int getLayoutId() {
        return R.layout.item_preference_t;
    }

    public void setTitleBold() {
        mTitle.getPaint().setFakeBoldText(true);
    }

    /**
     * This and the other setters assume initView has already bound the field they use.
     */
    public void setmBottomLineGone() {
        mBottomLine.setVisibility(View.GONE);
    }

    public void setmBottomLineShow() {
        mBottomLine.setVisibility(View.VISIBLE);
    }

    public void setSingleChecked(boolean isChecked) {
        if (isChecked) {
            mSingleCheck.setVisibility(VISIBLE);
        } else {
            mSingleCheck.setVisibility(GONE);
        }
    }
    /**
     * No separate checked flag is kept; the state is read back from the indicator's visibility.
     */
    public boolean isSingleChecked () {
        return mSingleCheck.getVisibility() == VISIBLE;
    }

    public void setCheckButtonSwitch() {
        mCheckBox.setButtonDrawable(R.drawable.checkbox_button_switch);
    }

    public void setBackgroundDark() {
        setBackgroundResource(R.drawable.background_black_corner);
    }
    public void setInfoVisible(final boolean isVisible) {
        mInfo.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * The second argument is used as the gap between the text and its right-hand drawable. The
     * zeros leave the other three sides without a drawable.
     */
    public void setStatusTextRightDrawable(int resId, int intrinsicWidth) {
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        mStatusText.setCompoundDrawablePadding(intrinsicWidth);
    }

    /**
     * Callers set the description text through this view, since the class has no setter for it.
     */
    public TextView getItemDescView() {
        return mItemDesc;
    }
}
