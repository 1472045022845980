/*
 * A settings row built on RelativeLayout. A subclass creates the child views in initView, then the
 * base class configures them from the CommonSettingsItemView XML attributes. Each row runs either
 * in checkbox mode, where the checked state can be persisted in AppConfig under an attribute-given
 * key, or in status mode, with a status text, a status icon and a guide arrow. A tap on the row is
 * throttled, reported through the two abstract statistics hooks, and then either starts the
 * activity class named in XML or goes to a manual listener. It also clears the persisted "new" tag
 * flag. The public setters change single child views afterwards.
 */
package com.jaldevel.drive.business.widget.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.drive.app.R;
import com.jaldevel.drive.business.widget.ClickWidgets.ClickThrottle;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

public abstract class BaseSettingsItemView extends RelativeLayout implements
        View.OnClickListener {
    protected RelativeLayout mRootView;
    protected ImageView mIcon;

    protected TextView mTitle;

    protected TextView mInfo;
    protected View mHint;
    protected ImageView mGuideArrow;
    protected ImageView mStatusImage;
    protected TextView mStatusText;
    /**
     * Set from the dbstatusAnim attribute or from setStatusIconAnimation; while it is null,
     * startStatusAnimation and stopStatusAnimation do nothing.
     */
    private Animation mStatusAnimation;

    protected String mEntryClassName;
    protected CheckBox mCheckBox;
    protected ProgressBar mCheckBoxLoading;

    protected String mItemStatisticsString;
    protected String mItemMTJStatisticsString;
    /**
     * When false, a tap starts mEntryClassName; when true, the tap goes to mManualClickListener
     * instead.
     */
    protected boolean mIsManualClick = false;

    private OnCheckBoxChanged mCheckBoxChangedListener;

    /**
     * When isFastClick reports true, onClick drops the whole tap, statistics included.
     */
    private ClickThrottle mButtonClickCtrl = new ClickThrottle();

    /**
     * AppConfig key for the checkbox state; when it is empty, the state is neither loaded nor
     * saved.
     */
    private String mKeyOfCheckBox;

    private String mCheckboxStatisticsString;

    private boolean mCheckBoxDefaultValue = false;

    private OnClickListener mManualClickListener;

    protected String mKeyOfNewTag;
    protected int mNewTagResourceId;
    /**
     * disableNewTag only affects the XML handling if it runs before initParmsAndStatus, for
     * example from a subclass's initView; refreshNewTag does not read this flag.
     */
    private boolean mNewTagCloudSwitch = true;

    private OnClickListener mCheckBoxClickListener;
    private static final String TAG = "BaseSettingsItemView";
    /**
     * This constructor skips initView and attribute parsing, so every child view field stays null
     * and the row does not listen for clicks.
     */
    public BaseSettingsItemView(Context context) {
        super(context);
    }

    public BaseSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first because initParmsAndStatus dereferences the child views that it
        // assigns.
        initView(context);
        initParmsAndStatus(attrs);
        this.setOnClickListener(this);
    }

    /**
     * onClick calls both hooks even when the statistics IDs were never set, so implementations
     * must accept null.
     */
    protected abstract void jaldevelStatisticsLogCountByMobileCount(String logID);

    protected abstract void jaldevelStatisticsLogForMutilFieldsUpdateCount(
            String logID);

    /**
     * Must assign mRootView, mIcon, mTitle, mInfo, mStatusImage, mStatusText, mGuideArrow and
     * mCheckBox, which initParmsAndStatus uses. mHint and mCheckBoxLoading are used only by later
     * setters.
     */
    protected abstract void initView(Context context);

    private void initParmsAndStatus(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.CommonSettingsItemView);

        // An explicit dbminHeight is used as given. Without it, and without an icon, the row gets
        // DEFAULT_MIN_HEIGHT, which is halved on density 1.0 screens: 112 px becomes 56. Rows with
        // an icon but no dbminHeight get no minimum from here.
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbminHeight)) {
            int minHeight = array.getDimensionPixelSize(
                    R.styleable.CommonSettingsItemView_dbminHeight,
                    DEFAULT_MIN_HEIGHT);
            mRootView.setMinimumHeight(minHeight);
        } else if (!array
                .hasValue(R.styleable.CommonSettingsItemView_dbitemIcon)) {
            // The attribute is known to be absent here, so this always yields DEFAULT_MIN_HEIGHT.
            int minHeight = array.getDimensionPixelSize(
                    R.styleable.CommonSettingsItemView_dbminHeight,
                    DEFAULT_MIN_HEIGHT);
            if (DeviceInfoUtils.getDensity() == 1.0f) {
                mRootView.setMinimumHeight(minHeight / 2);
            } else {
                mRootView.setMinimumHeight(minHeight);
            }
        }

        mIsManualClick = array.getBoolean(
                R.styleable.CommonSettingsItemView_dbisManualClick, false);

        if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemIcon)) {
            mIcon.setVisibility(View.VISIBLE);
            int itemIconRes = array.getResourceId(
                    R.styleable.CommonSettingsItemView_dbitemIcon,
                    DEFAULT_RESOURCE);
            mIcon.setImageResource(itemIconRes);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemTitle)) {
            mTitle.setText(array
                    .getText(R.styleable.CommonSettingsItemView_dbitemTitle));
        }
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemInfo)) {
            mInfo.setText(array
                    .getText(R.styleable.CommonSettingsItemView_dbitemInfo));
            mInfo.setVisibility(View.VISIBLE);
        } else {
            mInfo.setVisibility(View.GONE);
        }

        // Checkbox mode hides all three status views and shows the checkbox.
        if (array
                .getBoolean(R.styleable.CommonSettingsItemView_dbisShowCheckBox,
                        false)) {
            mStatusImage.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
            mGuideArrow.setVisibility(View.GONE);

            mCheckBox.setVisibility(View.VISIBLE);

            if (array
                    .hasValue(R.styleable.CommonSettingsItemView_dbcheckBoxKey)) {
                mKeyOfCheckBox = array
                        .getString(R.styleable.CommonSettingsItemView_dbcheckBoxKey);
                // The default applies only when AppConfig has no value stored under the key.
                mCheckBoxDefaultValue = array
                        .getBoolean(
                                R.styleable.CommonSettingsItemView_dbcheckBoxDefaultValue,
                                false);
                // This runs before the change listener is attached below, so loading the initial
                // state neither writes back to AppConfig nor notifies anyone.
                refreshCheckboxStatus();
            }

            mCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // The listener also fires on changes made in code, such as setChecked
                            // or refreshCheckboxStatus, so those changes are persisted and
                            // reported as well.
                            if (!TextUtils.isEmpty(mKeyOfCheckBox)) {
                                AppConfig.getInstance().putBoolean(mKeyOfCheckBox,
                                        isChecked);
                                AppConfig.getInstance().commit();
                            }
                            if (mCheckBoxChangedListener != null) {
                                mCheckBoxChangedListener.onCheckBoxChanged(
                                        BaseSettingsItemView.this, isChecked);
                            }
                        }
                    });
            if (array.hasValue(R.styleable.CommonSettingsItemView_dbcheckboxMTJCountID)) {
                mCheckboxStatisticsString = array.getString(R.styleable.CommonSettingsItemView_dbcheckboxMTJCountID);
            }

            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before the statistics event is logged.
                    if (mCheckBoxClickListener != null) {
                        mCheckBoxClickListener.onClick(v);
                    }
                    if (!TextUtils.isEmpty(mCheckboxStatisticsString)) {
                        jaldevelStatisticsLogCountByMobileCount(mCheckboxStatisticsString);
                    }
                }
            });
        } else {
            mStatusImage.setVisibility(View.VISIBLE);
            mStatusText.setVisibility(View.VISIBLE);
            mGuideArrow.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the checkbox still takes its space in the layout.
            mCheckBox.setVisibility(View.INVISIBLE);

            boolean isShowGuideArrow = array
                    .getBoolean(
                            R.styleable.CommonSettingsItemView_dbIsShowGuideArrow,
                            true);
            // Overrides the VISIBLE set just above; the arrow is shown unless the attribute is
            // false.
            mGuideArrow.setVisibility(isShowGuideArrow ? View.VISIBLE
                    : View.GONE);

            if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemStatus)) {
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setText(array
                        .getText(R.styleable.CommonSettingsItemView_dbitemStatus));
            } else {
                mStatusText.setVisibility(View.GONE);
            }

            if (array
                    .hasValue(R.styleable.CommonSettingsItemView_dbstatusTextStyle)) {
                mStatusText.setTextAppearance(
                        getContext(),
                        array.getResourceId(
                                R.styleable.CommonSettingsItemView_dbstatusTextStyle,
                                0));
            }

            if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemStatusIcon)) {
                mStatusImage.setVisibility(View.VISIBLE);
                int statusIconRes = array
                        .getResourceId(
                                R.styleable.CommonSettingsItemView_dbitemStatusIcon,
                                DEFAULT_RESOURCE);
                mStatusImage.setImageResource(statusIconRes);
            } else {
                mStatusImage.setVisibility(View.GONE);
            }
        }
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbentryClassName)) {
            mEntryClassName = array
                    .getString(R.styleable.CommonSettingsItemView_dbentryClassName);
        }
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemStatisticsID)) {
            mItemStatisticsString = array
                    .getString(R.styleable.CommonSettingsItemView_dbitemStatisticsID);
        }

        if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemMTJCountID)) {
            mItemMTJStatisticsString = array
                    .getString(R.styleable.CommonSettingsItemView_dbitemMTJCountID);
        }
        if (array.hasValue(R.styleable.CommonSettingsItemView_dbstatusAnim)) {
            int statusItemAnimRes = array
                    .getResourceId(
                            R.styleable.CommonSettingsItemView_dbstatusAnim,
                            DEFAULT_RESOURCE);
            mStatusAnimation = AnimationUtils.loadAnimation(getContext(),
                    statusItemAnimRes);
        }
        // The tag is shown only when the switch is on, the key is non-empty, AppConfig holds true
        // for the key (a key never stored counts as true), and an icon attribute exists. In the
        // layout editor the AppConfig check is skipped.
        if (mNewTagCloudSwitch) {
            if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemNewTag)) {
                mKeyOfNewTag = array.getString(R.styleable.CommonSettingsItemView_dbitemNewTag);
                if (TextUtils.isEmpty(mKeyOfNewTag)) {
                    setIsShowNewTag(false);
                } else if (isInEditMode()
                        || AppConfig.getInstance().getBoolean(mKeyOfNewTag, true)) {
                    if (array.hasValue(R.styleable.CommonSettingsItemView_dbitemNewTagIcon)) {
                        mNewTagResourceId = array.getResourceId(R.styleable.CommonSettingsItemView_dbitemNewTagIcon,
                                DEFAULT_RESOURCE);
                        setIsShowNewTag(true);
                    } else {
                        setIsShowNewTag(false);
                    }
                } else {
                    setIsShowNewTag(false);
                }
            } else {
                setIsShowNewTag(false);
            }
        } else {
            setIsShowNewTag(false);
        }
        // The TypedArray must not be used after this.
        array.recycle();
    }

    public void refreshCheckboxStatus() {
        if (!TextUtils.isEmpty(mKeyOfCheckBox)) {
            // In the layout editor the box appears checked and AppConfig is not read.
            mCheckBox.setChecked(isInEditMode() || AppConfig.getInstance().getBoolean(mKeyOfCheckBox,
                    mCheckBoxDefaultValue));
        }
    }

    @Override
    public void onClick(View v) {

        // A throttled tap does nothing at all, including the new-tag clearing below.
        if (mButtonClickCtrl.isFastClick()) {
            return;
        }
        jaldevelStatisticsLogForMutilFieldsUpdateCount(mItemStatisticsString);
        jaldevelStatisticsLogCountByMobileCount(mItemMTJStatisticsString);
        if (!mIsManualClick) {

            onClickEvent(mEntryClassName);
        } else if (null != mManualClickListener) {
            mManualClickListener.onClick(v);
        }

        // Storing false means later inflations, as well as refreshNewTag, keep the tag hidden.
        if (!TextUtils.isEmpty(mKeyOfNewTag)) {
            AppConfig.getInstance().putBoolean(mKeyOfNewTag, false);
            AppConfig.getInstance().commit();
            setIsShowNewTag(false);
        }
    }

    protected void onClickEvent(String entryClassName) {
        // The emptiness check reads the field, while the class that is started comes from the
        // argument.
        if (TextUtils.isEmpty(mEntryClassName)) {
            return;
        }
        Context context = getContext();
        Intent intent;
        Class<?> cls;
        try {
            // A class name that cannot be found is logged and no activity is started.
            cls = Class.forName(entryClassName);
            intent = new Intent(context, cls);
        } catch (ClassNotFoundException e) {
            DebugLog.e(TAG,"类名无法解析", e);
            return;
        }

        if (context != null) {
            context.startActivity(intent);

        }
    }

    /**
     * The tag occupies the right compound drawable of the title, the same slot used by
     * refreshNewTag and showMessageTag; 0 removes it.
     */
    protected void setIsShowNewTag(boolean isShowTag) {
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowTag ? mNewTagResourceId : 0, 0);
    }

    public void disableNewTag() {
        mNewTagCloudSwitch = false;
    }


    /**
     * When no tag icon was read, mNewTagResourceId is 0, which draws nothing; the -1 check covers
     * the case where the attribute was present but yielded the fallback.
     */
    public void refreshNewTag() {
        boolean hasTag = !TextUtils.isEmpty(mKeyOfNewTag) && AppConfig.getInstance().getBoolean(mKeyOfNewTag, true);
        if (mNewTagResourceId == DEFAULT_RESOURCE) {
            hasTag = false;
        }
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasTag ? mNewTagResourceId : 0, 0);
    }

    public void setOnCheckBoxChangedListener(OnCheckBoxChanged l) {
        mCheckBoxChangedListener = l;
    }

    public interface OnCheckBoxChanged {
        public void onCheckBoxChanged(BaseSettingsItemView view,
                boolean isChecked);
    }

    /**
     * The status icon and the status text are shown as alternatives, so setting an icon hides the
     * text.
     */
    public void setStatusIcon(int resId) {
        mStatusText.setVisibility(View.GONE);
        mStatusImage.setImageResource(resId);
        mStatusImage.setVisibility(View.VISIBLE);
    }

    public void setStatusIconShow(boolean show) {
        // Hiding the icon also clears any running animation.
        if (!show) {
            stopStatusAnimation();
        }
        mStatusImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setStatusTextStyle(int resId) {
        mStatusText.setTextAppearance(getContext(), resId);
    }

    public void showStatusText(int resId) {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setText(resId);
    }

    public void showStatusText(CharSequence s) {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setText(s);
    }

    public void hideStatusText() {
        mStatusText.setVisibility(View.GONE);
        // Cleared as well, so getStatusText returns empty text afterwards.
        mStatusText.setText("");
    }

    public void showInfoText(int resId, int color) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(resId);
        // 0 means keep the current color; for example, showInfoText(r, 0) changes only the text.
        if(color != 0)
            mInfo.setTextColor(color);
    }

    public void showInfoText(CharSequence s, int color) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(s);
        if(color != 0)
            mInfo.setTextColor(color);
    }

    public void hideInfoText() {
        mInfo.setVisibility(View.GONE);
        mInfo.setText("");
    }

    /**
     * Replaces the animation without starting it; startStatusAnimation must be called.
     */
    public void setStatusIconAnimation(int animRes) {
        mStatusAnimation = AnimationUtils.loadAnimation(getContext(), animRes);
    }

    public boolean isStatusIconVisible() {
        return mStatusImage.getVisibility() == View.VISIBLE;
    }

    public void startStatusAnimation() {
        if (mStatusAnimation != null) {
            mStatusImage.startAnimation(mStatusAnimation);
        }
    }

    public void stopStatusAnimation() {
        if (mStatusAnimation != null) {
            mStatusImage.clearAnimation();
        }
    }

    public void setIcon(int resId) {
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setHintBackground(int resId) {
        mHint.setBackgroundResource(resId);
    }

    public void showHint(boolean canShow) {
        if (canShow) {
            mHint.setVisibility(View.VISIBLE);
        } else {
            mHint.setVisibility(View.GONE);
        }
    }

    public void setTitleSize(int size) {
        // -1 leaves the size unchanged; other values go to setTextSize, which reads them in sp.
        if (size == -1)
            return;
        mTitle.setTextSize(size);
    }

    public void setTitleBold(boolean isBold) {
        // Only ever makes the title bold; false leaves the current typeface as it is.
        if (isBold)
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void showMessageTag(int id, boolean shouldShow) {
        // Shares the title's right drawable with the new tag, so whichever is set last wins.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, shouldShow ? id : 0, 0);
    }

    public void setOnItemClickListener(OnClickListener l) {
        // Consulted only when mIsManualClick is true.
        mManualClickListener = l;
    }

    public void setOnCheckBoxClickListener(OnClickListener l) {
        mCheckBoxClickListener = l;
    }

    public void switchCheckboxLoadingMode() {
        // The loading spinner takes the checkbox's place; switchCheckboxNormalMode reverses it.
        mCheckBox.setVisibility(View.INVISIBLE);
        mCheckBoxLoading.setVisibility(View.VISIBLE);
    }

    public void switchCheckboxNormalMode() {
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBoxLoading.setVisibility(View.INVISIBLE);
    }

    public void setChecked(boolean checked) {
        // Fires the change listener, which saves to AppConfig when a checkbox key is set.
        mCheckBox.setChecked(checked);
    }

    public void showGuideArrow() {
        mGuideArrow.setVisibility(View.VISIBLE);
    }

    public void hideGuideArrow() {
        mGuideArrow.setVisibility(View.GONE);
    }

    public CharSequence getStatusText() {
        return mStatusText.getText();
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setCheckBoxDrawable(int resId) {
        mCheckBox.setButtonDrawable(resId);
    }

    public void showCheckBox(boolean isShow) {
        mCheckBox.setVisibility(isShow ? VISIBLE : GONE);
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /**
     * Fallback in pixels for the minimum height, halved on density 1.0 screens.
     */
    private static final int DEFAULT_MIN_HEIGHT = 112;
    /**
     * Fallback for resource lookups; refreshNewTag treats it as "no tag icon".
     */
    private static final int DEFAULT_RESOURCE = -1;
}
