package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The page shown in place of an empty, loading or failed list: an image, a main text and a
 * description, and three optional buttons (refresh, upload, forward). setLoading shows a spinner
 * with its text; setLoadNoData and setLoadError show the image and text, the error with the
 * refresh button.
 */
public class EmptyView extends LinearLayout {
    private final LottieAnimationView imageView;
    private final ProgressBar progressBar;
    private final TextView emptyText;
    private final TextView descText;
    private final TextView vipDescText;
    private final TextView uploadText;
    private final Button refreshButton;
    private final Button uploadButton;
    private final Button forwardButton;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        imageView = new LottieAnimationView(context);
        addView(imageView, new LayoutParams(dp(120), dp(120)));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, wrap());
        emptyText = text(context, 16, 0xFF333333);
        descText = text(context, 13, 0xFF888888);
        descText.setVisibility(GONE);
        vipDescText = text(context, 13, 0xFFB8860B);
        vipDescText.setVisibility(GONE);
        uploadText = text(context, 13, 0xFF888888);
        uploadText.setVisibility(GONE);
        refreshButton = button(context, android.R.string.ok);
        uploadButton = button(context, android.R.string.ok);
        forwardButton = button(context, android.R.string.ok);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private LayoutParams wrap() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        return params;
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        addView(view, wrap());
        return view;
    }

    private Button button(Context context, @StringRes int text) {
        Button view = new Button(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3366CC);
        view.setVisibility(GONE);
        addView(view, wrap());
        return view;
    }

    private void showState(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        imageView.setVisibility(loading || imageView.getDrawable() == null ? GONE : VISIBLE);
        emptyText.setVisibility(TextUtils.isEmpty(emptyText.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    /** The spinner with [textRes]; the image and the buttons hide. */
    public void setLoading(@StringRes int textRes) {
        emptyText.setText(textRes);
        refreshButton.setVisibility(GONE);
        uploadButton.setVisibility(GONE);
        forwardButton.setVisibility(GONE);
        showState(true);
    }

    public void setLoadNoData(@StringRes int textRes) {
        setLoadNoData(getResources().getString(textRes));
    }

    public void setLoadNoData(@Nullable String text) {
        emptyText.setText(text);
        refreshButton.setVisibility(GONE);
        showState(false);
    }

    public void setLoadNoData(@StringRes int textRes, @DrawableRes int imageRes) {
        setLoadNoData(getResources().getString(textRes), imageRes);
    }

    public void setLoadNoData(@Nullable String text, @DrawableRes int imageRes) {
        imageView.setImageResource(imageRes);
        setLoadNoData(text);
    }

    /** The error text with the refresh button. */
    public void setLoadError(@StringRes int textRes) {
        emptyText.setText(textRes);
        refreshButton.setVisibility(VISIBLE);
        showState(false);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setEmptyImage(@DrawableRes int imageRes) {
        imageView.setImageResource(imageRes);
        imageView.setVisibility(VISIBLE);
    }

    public void setEmptyImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    /** The gap above the image, in pixels. */
    public void setEmptyImageMarginTop(int px) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.topMargin = px;
        imageView.setLayoutParams(params);
    }

    public LottieAnimationView getmLottieAnimationView() {
        return imageView;
    }

    /** Stops the image's animation and puts it back to its start. */
    public void resetLottieDrawable() {
        imageView.cancelAnimation();
        imageView.setProgress(0f);
    }

    public void setEmptyText(@StringRes int textRes) {
        setEmptyText(getResources().getString(textRes));
    }

    public void setEmptyText(@Nullable CharSequence text) {
        emptyText.setText(text);
        emptyText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setEmptyTextSize(float sp) {
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setEmptyTextColor(int color) {
        emptyText.setTextColor(color);
    }

    /** The gap above the main text, in pixels. */
    public void setEmptyTextMarginTop(int px) {
        LayoutParams params = (LayoutParams) emptyText.getLayoutParams();
        params.topMargin = px;
        emptyText.setLayoutParams(params);
    }

    public void setEmptyTextVisibility(int visibility) {
        emptyText.setVisibility(visibility);
    }

    public void setDescText(@StringRes int textRes) {
        setDescText(getResources().getString(textRes));
    }

    public void setDescText(@Nullable CharSequence text) {
        descText.setText(text);
        descText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setDescVisibility(int visibility) {
        descText.setVisibility(visibility);
    }

    public void showVipRecycleEmptyDesc(@Nullable CharSequence text) {
        vipDescText.setText(text);
        vipDescText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void hideVipRecycleEmptyDesc() {
        vipDescText.setVisibility(GONE);
    }

    public void setRefreshListener(@Nullable OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setRefreshVisibility(int visibility) {
        refreshButton.setVisibility(visibility);
    }

    public void setRefreshButtonText(@StringRes int textRes) {
        refreshButton.setText(textRes);
    }

    public void setRefreshButtonBg(@DrawableRes int resId) {
        refreshButton.setBackgroundResource(resId);
    }

    public void setRefreshButtonTextColor(int color) {
        refreshButton.setTextColor(color);
    }

    public void setRefreshButtonPadding(int left, int top, int right, int bottom) {
        refreshButton.setPadding(left, top, right, bottom);
    }

    /** Stops the image's animation and the loading spinner. */
    public void stopAnimation() {
        imageView.cancelAnimation();
        progressBar.setVisibility(GONE);
    }

    public Button getRefreshButton() {
        return refreshButton;
    }

    public void setUploadListener(@Nullable OnClickListener listener) {
        uploadButton.setOnClickListener(listener);
    }

    public void setUploadVisibility(int visibility) {
        uploadButton.setVisibility(visibility);
        uploadText.setVisibility(visibility == VISIBLE && !TextUtils.isEmpty(uploadText.getText())
                ? VISIBLE : GONE);
    }

    public void setUploadButtonText(@StringRes int textRes) {
        uploadButton.setText(textRes);
    }

    /** The hint shown above the upload button while that button shows. */
    public void setUploadText(@StringRes int textRes) {
        uploadText.setText(textRes);
        uploadText.setVisibility(uploadButton.getVisibility());
    }

    public Button getUploadButton() {
        return uploadButton;
    }

    /** The forward button shows once it has a listener. */
    public void setForwardListener(@Nullable OnClickListener listener) {
        forwardButton.setOnClickListener(listener);
        forwardButton.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
