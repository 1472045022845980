/*
 * Wires a video player's playback-speed panel to a SpeedUpPresenter, and shows a short-lived hint
 * when the speed changes. addSpeedView must run first: it looks up the panel widgets, installs one
 * touch listener on the rate buttons and the open-SVIP text, and creates and registers the
 * presenter. Touches that pass the guards go to the presenter, and the presenter's callbacks
 * (setSpeedRate, showPlayingSpeed, showLimitSpeed, showSpeedOverride) are posted to the main
 * looper to update the toolbar label, the radio group and the hint layout. Rate changes stay
 * blocked until refreshRewardEntry, run from setEnabledState or after a rewarded ad, sets
 * speedUpEnabled from the reward-ad state.
 */
package com.cyviren.compass.ui.preview.video.view;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.embedded.player.ui.view.TextGradientHelper;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.preview.common.IActivtyViewPresent;
import com.cyviren.compass.ui.preview.common.PresentRegistry;
import com.cyviren.compass.ui.preview.common.speedup.ISpeedUpView;
import com.cyviren.compass.ui.preview.common.speedup.SpeedUpPresenter;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.ui.VipWebActivity;

/**
 * 视频加速的view
 */
public class VideoSpeedUpView implements ISpeedUpView {

    /**
     * Every view field stays null until addSpeedView looks it up from the toolbar view, except
     * speedButton, which detachView sets.
     */
    protected View speedFullBar;
    protected RadioGroup speedRadioGroup;
    protected LinearLayout speedBottomLayout;
    protected RadioButton radioRate075;
    protected RadioButton radioRateNormal;
    protected RadioButton radioRate125;
    protected RadioButton radioRate150;
    protected RadioButton radioRate200;
    protected TextView chanceText;
    protected TextView openSvipText;
    protected View rewardEntryLayout;
    protected TextView rewardEntryText;
    protected TextView hintPromptText;
    protected LinearLayout hintLayout;
    protected TextView speedButton;
    /**
     * Cached lazily by getActivityPresenter, so read it only after that getter returns non-null.
     */
    private IActivtyViewPresent activityPresenter;
    protected FragmentActivity hostActivity;
    /**
     * Holds the handler from the latest scheduleHintHide call, so reset can cancel that pending
     * hide before a new hint is shown.
     */
    private Handler hideHandler;
    /**
     * showSpeedHint sets this to true when playback can't go on. showSpeedChanged then does
     * nothing until a later showSpeedHint with canPlay true clears it.
     */
    private boolean hintSuppressed;
    protected SpeedUpPresenter speedUpPresenter;
    /**
     * Starts false, so every touch on an unchecked option is refused until refreshRewardEntry runs
     * and sets it from the reward-ad state.
     */
    private boolean speedUpEnabled = false;

    public VideoSpeedUpView(FragmentActivity activity) {
        this.hostActivity = activity;
    }

    /**
     * 设置点击事件
     */
    protected View.OnTouchListener speedTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled. Every other action returns false, so the widget's
            // default handling still runs for it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching the button that is already checked only hides the activity views and
                // returns false, letting the RadioButton handle the event itself with no new rate
                // sent.
                if (speedRadioGroup.getCheckedRadioButtonId() == v.getId()) {
                    // 如现在有全屏、半屏痕迹需要隐藏
                    if (getActivityPresenter() != null) {
                        activityPresenter.hideAllActivityView();
                    }
                    return false;
                }
                // 广告未观看，不可以加速...
                if (!speedUpEnabled) {
                    // Returning true consumes the touch, so the radio group's checked button
                    // doesn't move while speed-up is locked.
                    ToastUtils.showToast(2132283052);
                    return true;
                }

                // 取消上一条的渐变色效果
                TextGradientHelper
                        .applyWhiteGradient((TextView) speedRadioGroup.findViewById(speedRadioGroup.getCheckedRadioButtonId()));
                // 设置此条的渐变色效果
                TextGradientHelper.applyBlueGreenGradient((RadioButton) v);

                // Maps the touched view's id to a rate for the presenter, plus a matching
                // statistics event. The open-SVIP text goes to the VIP page instead.
                if (v.getId() == R.id.video_sp_zero_sevenfive) {
                    // 0.75倍
                    speedUpPresenter.onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE);
                    // 上报统计
                    StatisticsReporter.reportEvent("click_video_player_speedup_075");

                } else if (v.getId() == R.id.video_sp_normal) {
                    // 正常
                    speedUpPresenter.onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate.NORMAL);
                    StatisticsReporter.reportEvent("click_video_player_speedup_100");

                } else if (v.getId() == R.id.video_sp_fast_onetwofive) {
                    // 1.25
                    speedUpPresenter.onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE);
                    StatisticsReporter.reportEvent("click_video_player_speedup_125");

                } else if (v.getId() == R.id.video_sp_fast_onefive) {
                    speedUpPresenter.onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE);
                    StatisticsReporter.reportEvent("click_video_player_speedup_150");

                } else if (v.getId() == R.id.video_sp_fast_double) {
                    speedUpPresenter.onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate.DOUBLE);
                    StatisticsReporter.reportEvent("click_video_player_speedup_200");

                } else if (v.getId() == R.id.speed_btm_open_svip_tv) {
                    openVipPage();

                }
                // Whatever was touched, any activity views are hidden once the selection has been
                // handled.
                if (getActivityPresenter() != null) {
                    activityPresenter.hideAllActivityView();
                }
                // The touch is consumed, so the group's checked state isn't changed by the touch.
                // It changes only when setSpeedRate calls check.
                return true;
            }
            return false;
        }
    };

    protected void openVipPage() {
        // Starts VipWebActivity with the intent built by its companion, then records a
        // purchase-click event.
        hostActivity.startActivity(VipWebActivity.Companion.getStartIntent(hostActivity, 5));
        // 点击加速
        StatisticsReporter.reportEvent("click_video_player_speedup_purchase");
    }


    protected void reportSpeedUpStats() {
        // Each call passes a pair of event names, and VipInfoManager decides which of the two is
        // reported.
        VipInfoManager.reportVipEvent("click_video_player_speedup_btn",
                "click_video_player_speedup_btn_premium");
        VipInfoManager.reportVipEvent("show_video_player_speedup_dialog",
                "show_video_player_speedup_dialog_premium");
    }


    /**
     * Hides the bottom layout and the open-SVIP text, then paints the rate buttons with the VIP
     * colour list. showVipTip hides the same views but uses the normal colour list.
     */
    @Override
    public void showSpeedList() {
        hideSpeedViews(false);
        updateTextColors(true);
    }

    @Override
    public void showVipTip() {
        hideSpeedViews(true);
        updateTextColors(false);
    }


    @Override
    public void addSpeedView(View toolbarSpeedView) {
        // Must be called before any method that touches the panel fields. The normal-rate button
        // gets the blue-green gradient because it is the starting selection.
        speedFullBar = toolbarSpeedView.findViewById(R.id.video_full_bar_speed);
        speedRadioGroup = (RadioGroup) toolbarSpeedView.findViewById(R.id.video_right_rg_speed);
        speedBottomLayout = (LinearLayout) toolbarSpeedView.findViewById(R.id.spped_btm_layout);
        radioRate075 = (RadioButton) toolbarSpeedView.findViewById(R.id.video_sp_zero_sevenfive);
        radioRateNormal = (RadioButton) toolbarSpeedView.findViewById(R.id.video_sp_normal);
        TextGradientHelper.applyBlueGreenGradient(radioRateNormal);
        radioRate125 = (RadioButton) toolbarSpeedView.findViewById(R.id.video_sp_fast_onetwofive);
        radioRate150 = (RadioButton) toolbarSpeedView.findViewById(R.id.video_sp_fast_onefive);
        radioRate200 = (RadioButton) toolbarSpeedView.findViewById(R.id.video_sp_fast_double);
        chanceText = (TextView) toolbarSpeedView.findViewById(R.id.speed_btm_chance_tv);
        openSvipText = (TextView) toolbarSpeedView.findViewById(R.id.speed_btm_open_svip_tv);

        hintLayout = (LinearLayout) toolbarSpeedView.findViewById(R.id.videoplayer_speed_hint_layout);
        hintPromptText = (TextView) toolbarSpeedView.findViewById(R.id.videoplayer_speed_hint_prompt);
        rewardEntryLayout = toolbarSpeedView.findViewById(R.id.ll_speed_play_reward_entry);
        rewardEntryText = (TextView) toolbarSpeedView.findViewById(R.id.tv_speed_play_reward_entry);

        radioRate075.setOnTouchListener(speedTouchListener);
        radioRateNormal.setOnTouchListener(speedTouchListener);
        radioRate125.setOnTouchListener(speedTouchListener);
        radioRate150.setOnTouchListener(speedTouchListener);
        radioRate200.setOnTouchListener(speedTouchListener);
        openSvipText.setOnTouchListener(speedTouchListener);

        // The presenter keeps this view as its callback target. Registering it under the host
        // activity lets other code look it up by activity.
        speedUpPresenter = new SpeedUpPresenter(this, hostActivity, "0");
        PresentRegistry.setSpeedUpPresent(hostActivity, speedUpPresenter);

        // Tapping the reward entry runs the rewarded-ad flow, which can unlock speed-up through
        // refreshRewardEntry.
        rewardEntryLayout.setOnClickListener(v -> {
            showRewardAd(hostActivity);
        });
    }

    @Override
    public void reset() {
        // Cancels any pending auto-hide before hiding the hint at once. Every hint method calls
        // this first so an older timer can't cut a new hint short.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        toggleVisibility(hintLayout, false);
    }


    @Override
    public boolean isVisible() {
        // Reports false before addSpeedView has run, because speedFullBar is still null then.
        return speedFullBar != null && speedFullBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setSpeedRate(final VideoPlayerConstants.SpeedUpRate speedRate) {
        // Posts to the main looper, so the presenter may call this from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Before detachView has found speedButton, the whole update is skipped, including
                // the radio-group check.
                if (speedButton == null) {
                    return;
                }
                // A null rate sets the same label as NORMAL.
                if (speedRate == null) {
                    speedButton.setText(2132282494);
                } else {
                    switch (speedRate) {
                        case ZERO_POINT_SEVEN_FIVE:
                            speedButton.setText(2132282501);
                            break;
                        case NORMAL:
                            speedButton.setText(2132282494);
                            break;
                        case ONE_POINT_TWO_FIVE:
                            speedButton.setText(2132282493);
                            break;
                        case ONE_POINT_FIVE:
                            speedButton.setText(2132282492);
                            break;
                        case DOUBLE:
                            speedButton.setText(2132282491);
                            break;
                    }
                }

                // Any rate not matched here, null included, checks the normal-rate button, which
                // keeps the group in step with the label.
                if (speedRate == VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE) {
                    speedRadioGroup.check(R.id.video_sp_zero_sevenfive);
                } else if (speedRate == VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE) {
                    speedRadioGroup.check(R.id.video_sp_fast_onetwofive);
                } else if (speedRate == VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE) {
                    speedRadioGroup.check(R.id.video_sp_fast_onefive);
                } else if (speedRate == VideoPlayerConstants.SpeedUpRate.DOUBLE) {
                    speedRadioGroup.check(R.id.video_sp_fast_double);
                } else {
                    speedRadioGroup.check(R.id.video_sp_normal);
                }
            }
        });
    }

    @Override
    public void detachView(View toolbarSpeedView) {
        // Binds the toolbar's speed button: a click asks the activity presenter to show the speed
        // content and reports the click events.
        speedButton = (TextView) toolbarSpeedView.findViewById(R.id.speed_btn);
        if (speedButton != null) {
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivityPresenter() != null) {
                        activityPresenter.showSpeedUpContent(true);
                    }
                    reportSpeedUpStats();
                }
            });
        }
        // Sets the label and the radio group to the normal rate.
        setSpeedRate(null);
    }


    @Override
    public void showPlayingSpeed(final int speed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // speed is in hundredths: 125 gives 125/100f = 1.25, so the text is "1.25", while
                // 100 gives "1.0". The hint stays for 3000 ms.
                showSpeedChanged(speedUpPresenter.getRequestCode(), String.valueOf(speed / 100f), 3000);
            }
        });
    }

    @Override
    public void showLimitSpeed(final int speed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the same hundredths conversion as showPlayingSpeed and passes the
                // presenter's playing state, which picks the hint branch in showSpeedHint.
                showSpeedHint(speedUpPresenter.getRequestCode(), speedUpPresenter.isPlaying(), String.valueOf(speed / 100f)
                );
            }
        });
    }

    /**
     * @param visiable 是否可点击
     */
    @Override
    public void setPanelVisible(boolean visiable) {
        // Requires speedButton to be set by detachView first. A clickable button gets the
        // blue-white reverse state list, and a non-clickable one a flat gray colour.
        speedButton.setClickable(visiable);
        if (visiable) {
            speedButton.setTextColor(getColorStateList2(R.drawable.blue_white_reverse_drawable));
        } else {
            speedButton.setTextColor(getColor3(R.color.gray_999999));
        }
    }


    @Override
    public void showSpeedOverride(final int speed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shows the fixed pending hint for 3000 ms, using the presenter's request code as
                // the colour argument.
                showSpeedPending(speedUpPresenter.getRequestCode(), 3000);
            }
        });
    }


    /**
     * 设置点击事件的样色
     *
     * @param isvip
     */
    private void updateTextColors(boolean isvip) {
        // All five rate buttons get one colour list, from getVipColorResId or getNormalColorResId,
        // which subclasses can override.
        if (isvip) {
            radioRate075.setTextColor(getColorStateList2(getVipColorResId()));
            radioRateNormal.setTextColor(getColorStateList2(getVipColorResId()));
            radioRate125.setTextColor(getColorStateList2(getVipColorResId()));
            radioRate150.setTextColor(getColorStateList2(getVipColorResId()));
            radioRate200.setTextColor(getColorStateList2(getVipColorResId()));
        } else {
            radioRate075.setTextColor(getColorStateList2(getNormalColorResId()));
            radioRateNormal.setTextColor(getColorStateList2(getNormalColorResId()));
            radioRate125.setTextColor(getColorStateList2(getNormalColorResId()));
            radioRate150.setTextColor(getColorStateList2(getNormalColorResId()));
            radioRate200.setTextColor(getColorStateList2(getNormalColorResId()));
        }
    }

    private void resetHintState(final int color) {
    }

    /**
     * @param text  文字
     * @param code  关键字
     */
    private SpannableStringBuilder highlightText(String text, String code, int color) {
        // Only the first occurrence of code is coloured. If text doesn't contain code, start is -1
        // and the text comes back with no span.
        int color1 = getColor3(R.color.speed_normal_hint_color);
        int start = text.indexOf(code);
        int end = start + code.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Example: for text "x 1.25 y" and code "1.25", start is 2 and end is 6, so those four
        // characters take the hint colour.
        if (start >= 0) {
            style.setSpan(new ForegroundColorSpan(color1), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return style;
    }


    private void showHintTextWhite(final int color) {
        resetHintState(color);
        // Sets the hint prompt to the white hint colour resource.
        hintPromptText.setTextColor(getColor3(R.color.speed_hint_color_white));
    }

    private void resetHintText() {
        hintPromptText.setText(2132282498);
    }

    private String formatString(int format, String args) {
        // Substitutes args into the format string resource through Resources.getString with format
        // arguments.
        return hostActivity.getResources().getString(format, args);
    }

    /**
     * 切换提示
     */
    private void showSwitchHint(String text) {
        // The rate is formatted into the resource, and then the same rate string is highlighted
        // inside the result.
        String format = formatString(2132282497, text);
        SpannableStringBuilder spannable = highlightText(format, text, 1002);
        setHintText(spannable);
    }

    private void showSwitchSuccessToast(String text) {
        // The format resource comes from getSpeedHintResId, so a subclass can supply different
        // wording while the rate highlighting still works.
        int toastString = getSpeedHintResId();
        String format = formatString(toastString, text);
        SpannableStringBuilder spannable = highlightText(format, text, 1002);
        setHintText(spannable);
        // Reports a show event every time the success hint is set.
        StatisticsReporter.reportShowEvent("show_video_speed_switch_success_toast");
    }

    private void setHintText(SpannableStringBuilder spannable) {
        // Does nothing before addSpeedView or when the formatted text is empty.
        if (hintPromptText == null || TextUtils.isEmpty(spannable)) {
            return;
        }
        hintPromptText.setText(spannable);
    }

    protected int getSpeedHintResId() {
        return 2132282499;
    }


    private void showSpeedPending(final int color, final int delayMs) {
        // Cancels any earlier auto-hide, shows the layout with white text and a fixed message,
        // then starts a new timer.
        reset();
        showHintLayout();
        showHintTextWhite(color);
        resetHintState(1003);
        hintPromptText.setText(2132282500);
        scheduleHintHide(delayMs);
    }

    private void showSpeedChanged(final int color, String rate, final int delayMs) {
        // While a limit hint has suppressed hints, speed-change notices are dropped entirely, with
        // no layout shown and no timer started.
        if (hintSuppressed) {
            return;
        }
        reset();
        showHintLayout();
        resetHintState(color);
        // White text is set before showSwitchSuccessToast, so only the highlighted rate takes the
        // hint colour.
        hintPromptText.setTextColor(getColor3(R.color.white));
        showSwitchSuccessToast(rate);
        scheduleHintHide(delayMs);
    }


    protected int getNormalColorResId() {
        return R.drawable.blue_white_reverse_drawable;
    }


    protected int getVipColorResId() {
        return R.drawable.gold_white_reverse_drawable;
    }

    protected int getColor3(int colorID) {
        // Uses the single-argument Resources.getColor with the host activity's resources.
        return hostActivity.getResources().getColor(colorID);
    }

    private ColorStateList getColorStateList2(int colorID) {
        return hostActivity.getResources().getColorStateList(colorID);
    }


    /**
     * 隐藏加速界面的view
     *
     * @param isSvip
     */
    protected void hideSpeedViews(boolean isSvip) {
        // Hides the bottom layout and the open-SVIP text.
        speedBottomLayout.setVisibility(View.GONE);
        openSvipText.setVisibility(View.GONE);
    }


    private void showHintLayout() {
        toggleVisibility(hintLayout, true);
    }

    private void toggleVisibility(View view, boolean visible) {
        // Guards against calls made before addSpeedView has set hintLayout.
        if (view == null) {
            return;
        }
        // Only switches between GONE and VISIBLE. A view that is INVISIBLE is left unchanged in
        // both directions.
        if (visible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void showRewardAd(FragmentActivity activity) {
        // When no ad is ready, this starts a load, shows a toast and returns, so the user must tap
        // again once loading finishes.
        if (!AdManager.instance.getVideoSpeedUpRewardAd().getRewardAd().isAdReady()) {
            AdManager.instance.getVideoSpeedUpRewardAd().getRewardAd().loadAd(activity, null);
            ToastUtils.showToast(2132282068);
            return;
        }
        if (activity != null) {
            // A new LiveData for each showing, observed under the activity's lifecycle. A
            // "Rewarded" result re-checks the gate so rate changes can unlock.
            MutableLiveData<String> liveData = new MutableLiveData<>();
            liveData.observe(activity, (String result) -> {
                if (result == "Rewarded") {
                    refreshRewardEntry();
                }
            });
            AdManager.instance.getVideoSpeedUpRewardAd().showAd(activity, liveData);
        }
    }

    protected void showSpeedHint(int code, boolean canPlay, String rate) {
        reset();
        showHintLayout();
        // canPlay true clears suppression and shows the fixed hint in white. Otherwise it sets
        // suppression and shows the formatted rate with the rate highlighted.
        if (canPlay) {
            hintSuppressed = false;
            showHintTextWhite(code);
            resetHintText();
        } else {
            hintSuppressed = true;
            hintPromptText.setTextColor(getColor3(R.color.white));
            showSwitchHint(rate);
        }
        // Either branch auto-hides the hint after 3000 ms.
        scheduleHintHide(3000);
    }

    private void refreshRewardEntry() {
        // Sets the gate in four cases. Reward ads disabled: unlocked, with the entry and text
        // hidden. Reward earned: unlocked, entry hidden, text shown. Ad ready but not earned:
        // locked, entry shown. Otherwise: unlocked, and a load starts while the views are left as
        // they are.
        if (AdManager.instance.getVideoSpeedUpRewardAd().getRewardAd().isEnabled()) {
            if (AdManager.instance.getVideoSpeedUpRewardAd().isRewardUnlocked()) {
                speedUpEnabled = true;
                rewardEntryLayout.setVisibility(View.GONE);
                rewardEntryText.setText(2132283051);
                rewardEntryText.setVisibility(View.VISIBLE);
            } else if (AdManager.instance.getVideoSpeedUpRewardAd().getRewardAd().isAdReady()) {
                speedUpEnabled = false;
                rewardEntryLayout.setVisibility(View.VISIBLE);
                rewardEntryText.setText(2132283052);
                rewardEntryText.setVisibility(View.VISIBLE);
            } else {
                speedUpEnabled = true;
                AdManager.instance.getVideoSpeedUpRewardAd().getRewardAd().loadAd(hostActivity, null);
            }
        } else {
            speedUpEnabled = true;
            rewardEntryLayout.setVisibility(View.GONE);
            rewardEntryText.setVisibility(View.GONE);
        }
    }

    private void scheduleHintHide(int delayMs) {
        // Replaces hideHandler with a new one, so the next reset cancels this hide if it hasn't
        // run yet.
        hideHandler = new Handler();
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleVisibility(hintLayout, false);
            }
        }, delayMs);
    }

    @Override
    public void setEnabledState(boolean isEnabled) {
        // Requires addSpeedView first. Besides showing or hiding the bar, it re-evaluates the
        // reward gate, and this is where speedUpEnabled is first set outside the reward callback.
        speedFullBar.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        refreshRewardEntry();
    }


    IActivtyViewPresent getActivityPresenter() {
        // A null lookup result isn't cached, so the next call tries the registry again.
        if (activityPresenter == null) {
            activityPresenter = PresentRegistry.getActivityPresent(hostActivity);
        }
        return activityPresenter;
    }
}
