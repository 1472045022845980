/*
 * A settings row whose subclasses build the child views in initView; the base class then
 * configures them from the CommonSettingsItemView XML attributes. The attributes pick one of two
 * modes: a checkbox whose state can be mirrored into a ConfigManager3 boolean key, or a status
 * area with text, image and guide arrow. A tap on the row is debounced and reported through the
 * two abstract statistics hooks. It then either starts the activity named in an attribute or goes
 * to a listener set by the caller, and it clears a one-time "new" tag drawn to the right of the
 * title.
 */
package com.cyviren.compass.business.widget.common;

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

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.renbevo.app.R;

/**
 * 设置项Item基类,统一规范样式
 * 各属性含义请查看attrs.xml里的CommonSettingsItemView中的声明
 */
public abstract class BaseSettingsItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Fallback resource id; refreshNewTag treats this value as "no new-tag drawable".
     */
    private static final int DEFAULT_RESOURCE = -1;
    /**
     * Fallback minimum height in pixels when no item_min_height attribute is given.
     */
    private static final int DEFAULT_MIN_HEIGHT = 112;
    private static final String TAG = "BaseSettingsItemView";
    protected RelativeLayout mRootView;
    protected ImageView mIcon;
    protected TextView mTitle;
    protected TextView mInfo;
    protected TextView mStatusText;
    protected ImageView mStatusImage;
    protected CheckBox mCheckBox;
    protected ImageView mGuideArrow;
    protected View mHint;
    /**
     * Fully qualified class name that onClickEvent loads with Class.forName and starts as an
     * activity.
     */
    protected String mEntryClassName;
    // 统计使用
    protected String mItemStatisticsString;
    protected String mItemMTJStatisticsString;
    /**
     * Config key whose stored boolean (default true) means the new tag has not been seen yet;
     * onClick writes false.
     */
    protected String mKeyOfNewTag;
    /**
     * Drawable shown to the right of the title as the new tag; stays 0 unless the newtag_resource
     * attribute is read.
     */
    protected int mNewTagResourceId;
    protected ProgressBar mCheckBoxLoading;

    private OnCheckBoxChanged mCheckBoxChangedListener;
    private View.OnClickListener mManualClickListener;
    private Animation mStatusAnimation;
    /**
     * Config key that the checkbox state is loaded from and saved to; empty or null means no
     * persistence.
     */
    private String mKeyOfCheckBox;
    private boolean mCheckBoxDefaultValue = false;
    /**
     * isFastClick lets onClick drop a tap that follows the previous one too quickly.
     */
    private DoubleClickController mButtonClickCtrl = new DoubleClickController();
    // Check box 的额外的点击操作
    private View.OnClickListener mCheckBoxClickListener;
    // Check box 的统计项
    private String mCheckboxStatisticsString;
    // New tag 云控功能关闭开关
    private boolean mNewTagCloudSwitch = true;

    /**
     * Chooses what onClick does after logging: false starts mEntryClassName, true forwards to
     * mManualClickListener.
     */
    protected boolean mIsManualClick = false;

    /**
     * Calls neither initView nor initParmsAndStatus and registers no click listener, so the child
     * view fields stay null.
     */
    public BaseSettingsItemView(Context context) {
        super(context);
    }

    public BaseSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView has to run first, because initParmsAndStatus dereferences the child views it
        // assigns.
        initView(context);
        initParmsAndStatus(attrs);
        setOnClickListener(this);
    }

    public interface OnCheckBoxChanged {
        void onCheckBoxChanged(BaseSettingsItemView v, boolean isChecked);
    }

    /**
     * Must assign mRootView, mIcon, mTitle, mInfo, mStatusText, mStatusImage, mCheckBox and
     * mGuideArrow, which initParmsAndStatus uses right away. mHint and mCheckBoxLoading are used
     * later by showHint, setHintBackground and the checkbox mode switches.
     */
    abstract protected void initView(Context context);

    /**
     * onClick passes mItemStatisticsString, which stays null when its attribute is absent.
     */
    abstract protected void jaldevelStatisticsLogForMutilFieldsUpdateCount(String statName);

    /**
     * Receives mItemMTJStatisticsString from onClick, which may be null, and the checkbox
     * statistics string on checkbox clicks.
     */
    abstract protected void jaldevelStatisticsLogCountByMobileCount(String statName);

    private void initParmsAndStatus(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CommonSettingsItemView);
        // An explicit height always wins. Without one, only icon-less rows get a minimum height:
        // 112 px, halved to 56 px when the screen density is exactly 1.0. Rows with an icon and no
        // explicit height keep the layout's own minimum.
        if (a.hasValue(R.styleable.CommonSettingsItemView_item_min_height)) {
            int height = a.getDimensionPixelSize(R.styleable.CommonSettingsItemView_item_min_height, DEFAULT_MIN_HEIGHT);
            mRootView.setMinimumHeight(height);
        } else if (!a.hasValue(R.styleable.CommonSettingsItemView_icon)) {
            int baseHeight = a.getDimensionPixelSize(R.styleable.CommonSettingsItemView_item_min_height, DEFAULT_MIN_HEIGHT);
            if (DeviceInfoUtils.getDensity() == 1.0f) {
                mRootView.setMinimumHeight(baseHeight / 2);
            } else {
                mRootView.setMinimumHeight(baseHeight);
            }
        }

        mIsManualClick = a.getBoolean(R.styleable.CommonSettingsItemView_is_manual_click, false);

        if (a.hasValue(R.styleable.CommonSettingsItemView_icon)) {
            mIcon.setVisibility(VISIBLE);
            final int resourceId = a.getResourceId(R.styleable.CommonSettingsItemView_icon, DEFAULT_RESOURCE);
            mIcon.setImageResource(resourceId);
        } else {
            mIcon.setVisibility(GONE);
        }
        if (a.hasValue(R.styleable.CommonSettingsItemView_title)) {
            mTitle.setText(a.getText(R.styleable.CommonSettingsItemView_title));
        }
        if (a.hasValue(R.styleable.CommonSettingsItemView_info)) {
            mInfo.setText(a.getText(R.styleable.CommonSettingsItemView_info));
            mInfo.setVisibility(VISIBLE);
        } else {
            mInfo.setVisibility(GONE);
        }
        // 显示的逻辑,
        // 1. show checkbox<-->hide status icon, text view
        // 2. show status image, text<-->hide check box
        // is show checkbox?
        if (a.getBoolean(R.styleable.CommonSettingsItemView_is_show_checkbox, false)) {
            mStatusImage.setVisibility(GONE);
            mStatusText.setVisibility(GONE);
            mGuideArrow.setVisibility(GONE);
            mCheckBox.setVisibility(View.VISIBLE);
            if (a.hasValue(R.styleable.CommonSettingsItemView_keyOfCheckBox)) {
                mKeyOfCheckBox = a.getString(R.styleable.CommonSettingsItemView_keyOfCheckBox);
                mCheckBoxDefaultValue = a.getBoolean(R.styleable.CommonSettingsItemView_defValueOfCheckBox, false);
                // Runs before the change listener is registered below, so restoring the saved
                // state neither writes back to config nor notifies mCheckBoxChangedListener.
                refreshCheckboxStatus();
            }
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves on every state change, including programmatic setChecked and later
                    // refreshCheckboxStatus calls, then notifies the external listener.
                    if (!TextUtils.isEmpty(mKeyOfCheckBox)) {
                        ConfigManager3.getInstance().putBoolean(mKeyOfCheckBox, isChecked);
                        ConfigManager3.getInstance().commit();
                    }

                    if (mCheckBoxChangedListener != null) {
                        mCheckBoxChangedListener.onCheckBoxChanged(BaseSettingsItemView.this, isChecked);
                    }
                }
            });

            if (a.hasValue(R.styleable.CommonSettingsItemView_checkbox_statistics)) {
                mCheckboxStatisticsString = a.getString(R.styleable.CommonSettingsItemView_checkbox_statistics);
            }
            mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra click action runs before the checkbox statistics string is logged.
                    if (mCheckBoxClickListener != null) {
                        mCheckBoxClickListener.onClick(v);
                    }
                    if (!TextUtils.isEmpty(mCheckboxStatisticsString)) {
                        jaldevelStatisticsLogCountByMobileCount(mCheckboxStatisticsString);
                    }
                }
            });
        } else {
            mStatusImage.setVisibility(VISIBLE);
            mStatusText.setVisibility(VISIBLE);
            mGuideArrow.setVisibility(VISIBLE);
            mCheckBox.setVisibility(INVISIBLE);

            // 根据 is_has_arrow 决定是否显示箭头
            boolean hasArrow = a.getBoolean(R.styleable.CommonSettingsItemView_is_has_arrow, true);
            mGuideArrow.setVisibility(hasArrow ? VISIBLE : GONE);

            if (a.hasValue(R.styleable.CommonSettingsItemView_status_text)) {
                mStatusText.setVisibility(VISIBLE);
                mStatusText.setText(a.getText(R.styleable.CommonSettingsItemView_status_text));
            } else {
                mStatusText.setVisibility(View.GONE);
            }

            if (a.hasValue(R.styleable.CommonSettingsItemView_status_text_appearance)) {
                mStatusText.setTextAppearance(getContext(), a.getResourceId(R.styleable.CommonSettingsItemView_status_text_appearance, 0));
            }

            if (a.hasValue(R.styleable.CommonSettingsItemView_status_image)) {
                mStatusImage.setVisibility(VISIBLE);
                mStatusImage.setImageResource(a.getResourceId(R.styleable.CommonSettingsItemView_status_image, DEFAULT_RESOURCE));
            } else {
                mStatusImage.setVisibility(View.GONE);
            }
        }

        if (a.hasValue(R.styleable.CommonSettingsItemView_entry_classname)) {
            mEntryClassName = a.getString(R.styleable.CommonSettingsItemView_entry_classname);
        }

        if (a.hasValue(R.styleable.CommonSettingsItemView_item_statistics_string)) {
            mItemStatisticsString = a.getString(R.styleable.CommonSettingsItemView_item_statistics_string);
        }

        if (a.hasValue(R.styleable.CommonSettingsItemView_item_mtj_statistics_string)) {
            mItemMTJStatisticsString = a.getString(R.styleable.CommonSettingsItemView_item_mtj_statistics_string);
        }

        if (a.hasValue(R.styleable.CommonSettingsItemView_statusAnimation)) {
            mStatusAnimation = AnimationUtils.loadAnimation(getContext(),
                    a.getResourceId(R.styleable.CommonSettingsItemView_statusAnimation, DEFAULT_RESOURCE));
        }
        // The tag is shown only if the switch is on, the key is non-empty, the stored value for
        // the key is true (true when never stored) and newtag_resource is given. In the layout
        // editor the config store is not read, so the stored-value test is skipped.
        if (mNewTagCloudSwitch && a.hasValue(R.styleable.CommonSettingsItemView_key_of_newtag)) {// 如果新标签功能打开的话
            mKeyOfNewTag = a.getString(R.styleable.CommonSettingsItemView_key_of_newtag);
            if (TextUtils.isEmpty(mKeyOfNewTag) || !isInEditMode() && !ConfigManager3.getInstance().getBoolean(mKeyOfNewTag, true)) {
                setIsShowNewTag(false);
            } else if (a.hasValue(R.styleable.CommonSettingsItemView_newtag_resource)) {
                mNewTagResourceId = a.getResourceId(R.styleable.CommonSettingsItemView_newtag_resource, DEFAULT_RESOURCE);
                setIsShowNewTag(true);
            } else {
                setIsShowNewTag(false);
            }
        } else {
            setIsShowNewTag(false);
        }

        // Every attribute read must happen before this; the TypedArray is returned to the pool and
        // must not be touched afterwards.
        a.recycle();
    }

    /**
     * 禁止新标签功能
     */
    public void disableNewTag() {
        // Takes effect only for setup that has not run yet; a constructed item keeps whatever tag
        // initParmsAndStatus already set.
        mNewTagCloudSwitch = false;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public CharSequence getStatusText() {
        return mStatusText.getText();
    }

    public void hideGuideArrow() {
        mGuideArrow.setVisibility(GONE);
    }

    public void hideInfoText() {
        mInfo.setVisibility(GONE);
        mInfo.setText("");
    }

    public void hideStatusText() {
        mStatusText.setVisibility(GONE);
        mStatusText.setText("");
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public boolean isStatusIconVisible() {
        return mStatusImage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // A debounced tap returns before any logging or navigation.
        if (mButtonClickCtrl.isFastClick()) {
            return;
        }
        //第一字段累加
        jaldevelStatisticsLogForMutilFieldsUpdateCount(mItemStatisticsString);
        jaldevelStatisticsLogCountByMobileCount(mItemMTJStatisticsString);

        // Exactly one action runs: either the entry activity or the manual listener, never both.
        if (!mIsManualClick) {
            onClickEvent(mEntryClassName);
        } else {
            if (mManualClickListener != null) {
                mManualClickListener.onClick(v);
            }
        }

        // Storing false keeps the tag hidden on later constructions and refreshNewTag calls for
        // every item that shares this key.
        if (!TextUtils.isEmpty(mKeyOfNewTag)) {
            ConfigManager3.getInstance().putBoolean(mKeyOfNewTag, false);
            ConfigManager3.getInstance().commit();
            setIsShowNewTag(false);
        }
    }


    /**
     * The emptiness check reads the field, not the parameter; onClick passes that same field, so
     * the two agree there. An unknown class name returns quietly without starting anything.
     */
    protected void onClickEvent(String entryClassName) {
        if (TextUtils.isEmpty(mEntryClassName)) {
            return;
        }
        final Context context = getContext();
        Intent intent;
        try {
            intent = new Intent(context, Class.forName(entryClassName));
            if (context == null) {
                return;
            }
        } catch (ClassNotFoundException c) {
            return;
        }
        context.startActivity(intent);
    }

    public void refreshCheckboxStatus() {
        if (!TextUtils.isEmpty(mKeyOfCheckBox)) {
            // In the layout editor the box always shows checked. Otherwise the stored value is
            // used, or the XML default when none is stored. After setup, a state change here fires
            // the change listener, which saves the value again.
            mCheckBox.setChecked(isInEditMode() ? true : ConfigManager3.getInstance().getBoolean(mKeyOfCheckBox, mCheckBoxDefaultValue));
        }
    }

    public void refreshNewTag() {
        // Unlike initial setup, this ignores mNewTagCloudSwitch and edit mode and also hides the
        // tag when the resource id is -1. With a key but no resource attribute, the id is 0, so
        // showNewTag is true but no drawable is set.
        boolean showNewTag = !(TextUtils.isEmpty(mKeyOfNewTag) || !ConfigManager3.getInstance().getBoolean(mKeyOfNewTag, true) || mNewTagResourceId == -1);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, showNewTag ? mNewTagResourceId : 0, 0);
    }

    public void setCheckBoxDrawable(int id) {
        mCheckBox.setButtonDrawable(id);
    }

    public void setChecked(boolean status) {
        mCheckBox.setChecked(status);
    }

    /**
     * 提示背景色
     */
    public void setHintBackground(int color) {
        // The value is applied as a background resource id, not as a color int.
        mHint.setBackgroundResource(color);
    }

    public void setIcon(int resId) {
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageResource(resId);
    }

    protected void setIsShowNewTag(boolean b) {
        // Uses the same right-hand title drawable slot as showMessageTag and refreshNewTag, so the
        // last call wins; 0 clears it.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, b ? mNewTagResourceId : 0, 0);
    }

    public void setOnCheckBoxChangedListener(OnCheckBoxChanged listener) {
        mCheckBoxChangedListener = listener;
    }

    public void setOnCheckBoxClickListener(View.OnClickListener listener) {
        mCheckBoxClickListener = listener;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mManualClickListener = listener;
    }

    public void setStatusIcon(int resID) {
        // The status image and the status text are treated as alternatives: showing the icon hides
        // the text.
        mStatusText.setVisibility(GONE);
        mStatusImage.setImageResource(resID);
        mStatusImage.setVisibility(VISIBLE);
    }

    /**
     * statusIcon 动画
     */
    public void setStatusIconAnimation(int animResID) {
        mStatusAnimation = AnimationUtils.loadAnimation(getContext(), animResID);
    }

    /**
     * 是否显示statusIcon
     */
    public void setStatusIconShow(boolean show) {
        if (!show) {
            // Stopping first keeps a hidden icon from going on running its animation.
            stopStatusAnimation();
        }
        mStatusImage.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置statusText style
     */
    public void setStatusTextStyle(int resID) {
        mStatusText.setTextAppearance(getContext(), resID);
    }

    public void setTitle(int resID) {
        mTitle.setText(resID);
    }

    public void setTitle(String Title) {
        mTitle.setText(Title);
    }

    public void setTitleBold(boolean isBold) {
        // Only turns bold on; passing false leaves the current typeface as it is.
        if (isBold) {
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * 修改标题大小
     */
    public void setTitleSize(int titleSize) {
        // -1 means keep the current size; other values go to TextView.setTextSize, which reads
        // them as scaled pixels.
        if (titleSize != -1) {
            mTitle.setTextSize(titleSize);
        }
    }

    public void showCheckBox(boolean show) {
        mCheckBox.setVisibility(show ? VISIBLE : GONE);
    }

    public void showGuideArrow() {
        mGuideArrow.setVisibility(VISIBLE);
    }

    public void showHint(boolean isShowing) {
        if (isShowing) {
            mHint.setVisibility(VISIBLE);
        } else {
            mHint.setVisibility(GONE);
        }
    }

    public void showInfoText(int resID, int colorID) {
        mInfo.setVisibility(VISIBLE);
        mInfo.setText(resID);
        // colorID is applied as a color value, not a resource id; 0 keeps the current color, so
        // fully transparent black can't be requested here.
        if (colorID != 0) {
            mInfo.setTextColor(colorID);
        }
    }

    /**
     * 设置标题右侧的消息提示
     *
     * @param messageTag   显示的图标
     * @param isShowing    true表示显示 false表示隐藏
     */
    public void showMessageTag(int messageTag, boolean isShowing) {
        // Shares the title's right drawable slot with the new tag, so each call replaces the
        // other.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShowing ? messageTag : 0, 0);
    }

    public void showInfoText(CharSequence resText, int colorID) {
        mInfo.setVisibility(VISIBLE);
        mInfo.setText(resText);
        if (colorID != 0) {
            mInfo.setTextColor(colorID);
        }
    }

    public void showStatusText(int resID) {
        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(resID);
    }

    public void showStatusText(CharSequence resID) {
        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(resID);
    }

    /**
     * 开始statusIcon动画
     */
    public void startStatusAnimation() {
        // Does nothing unless an animation was loaded from the statusAnimation attribute or
        // setStatusIconAnimation.
        if (mStatusAnimation != null) {
            mStatusImage.startAnimation(mStatusAnimation);
        }
    }

    /**
     * 停止statusIcon动画
     */
    public void stopStatusAnimation() {
        // Clears only when an animation is set.
        if (mStatusAnimation != null) {
            mStatusImage.clearAnimation();
        }
    }

    public void switchCheckboxLoadingMode() {
        // INVISIBLE rather than GONE keeps the checkbox's space, so the spinner swaps in without
        // moving the row's layout.
        mCheckBox.setVisibility(INVISIBLE);
        mCheckBoxLoading.setVisibility(VISIBLE);
    }

    public void switchCheckboxNormalMode() {
        mCheckBox.setVisibility(VISIBLE);
        mCheckBoxLoading.setVisibility(INVISIBLE);
    }
}
