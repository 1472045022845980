/*
 * Base class for the in-app install promotion, shown as a PopupWindow placed 50 dp above the
 * bottom of the screen over the current activity. show stores the promotion and takes the
 * subclass's activity as its context. Unless a popup is already displayed, it sizes the window,
 * wraps the subclass view in a new container, wires the click listeners, fills in the text and
 * icon, and shows the popup while reporting the result. Clicks on the icon, description or CTA
 * report a click, and the close view reports a close; both release the popup, which is also
 * released when its activity is destroyed.
 */
package com.jallevio.promotion.install;

import aft.model.DownloadTask;
import aft.stats.SelectableItem;
import aft.utils.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jallevio.ads.AftActivityLifecycle;

public abstract class PromotionPopup extends PopupWindow {
    private final String logTag = "InnerPromotion";
    private DownloadTask promotion;
    private Context context;
    private int xOffset;
    private int yOffset;
    /**
     * Set true after a successful showAtLocation and false after a failed show or a release;
     * canShow reads it together with isShowing.
     */
    private boolean visible;
    private FrameLayout container;
    /**
     * The activity the popup was last shown on; its destruction triggers release.
     */
    private Activity activity;

    {
        // Each instance registers this callback once, when it is constructed.
        AftActivityLifecycle.getInstance().addActivityStatsCallBack(new AftActivityLifecycle.ActivityStatsCallBack() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Only the destruction of the activity the popup was shown on matters; other
                // activities being destroyed leave it in place.
                if (PromotionPopup.this.activity == activity) {
                    release();
                }
            }
        });
    }

    /**
     * For example, if dpToPx(8) is 24 and dpToPx(50) is 150 on a screen 2000 px tall, the popup
     * sits 24 px from the left and 1850 px from the top.
     */
    private void calculateOffsets() {
        xOffset = ScreenUtils.dpToPx(8);
        yOffset = ScreenUtils.getScreenHeight(context) - ScreenUtils.dpToPx(50);
    }

    /**
     * Returns true when the popup is not showing or not marked visible, so a second show while it
     * is displayed does nothing; a null context also blocks showing.
     */
    private boolean canShow() {
        if (context == null) {
            return false;
        }
        if (!isShowing() || !visible) {
            return true;
        }
        return false;
    }

    /**
     * The order matters: the offsets feed the width in buildLayout, and bindAndShow needs the
     * content view already set.
     */
    private void initialize() {
        calculateOffsets();
        buildLayout();
        bindAndShow();
    }

    private void buildLayout() {
        // Leaves xOffset on both sides; for example, a 1080 px screen with an xOffset of 24 gives
        // 1032 px. The height is fixed at 96 dp.
        int popupWidth = ScreenUtils.getScreenWidth(context) - 2 * xOffset;
        int popupHeight = ScreenUtils.dpToPx(96);
        setWidth(popupWidth);
        setHeight(popupHeight);

        container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A new container is built for every show, and the subclass view goes inside it at its own
        // wrap-content size.
        View view = createView(context);
        container.removeAllViews();
        container.addView(view, params);
        setContentView(container);
    }

    private void bindAndShow() {
        ImageView imageView = getIconView();
        TextView descText = getDescView();
        TextView installText = getCtaView();
        ImageView closeImg = getCloseView();

        // Each view is optional; when a subclass getter returns null, that view simply gets no
        // listener.
        if (imageView != null) {
            imageView.setOnClickListener(itemClickListener);
        }
        if (descText != null) {
            descText.setOnClickListener(itemClickListener);
        }
        if (installText != null) {
            installText.setOnClickListener(itemClickListener);
        }
        if (closeImg != null) {
            closeImg.setOnClickListener(closeClickListener);
        }

        try {
            if (descText != null) {
                // Only the description is filled with text; the CTA keeps whatever text its layout
                // gives it.
                String desc = String.format("%1$s has been downloaded, click to install now", promotion.getAppName());
                descText.setText(desc);
            }
            loadIcon(imageView);

            // Stored before showing so that onActivityDestroyed can match the host activity.
            activity = getActivity();
            showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, xOffset, yOffset);
            logEvent(promotion.getPackageName());
            SelectableItem.reportShow("inner_dialog", promotion.getPackageName(), true, null);
            visible = true;
        } catch (Exception e) {
            visible = false;
            SelectableItem.reportShow("inner_dialog", promotion.getPackageName(), false, e.getMessage());
        }
    }

    /**
     * Errors here are dropped, so the click listener still goes on to release the popup.
     */
    private void recordEvent(String type) {
        try {
            PromotionLoader.recordShow(logTag, promotion);
            SelectableItem.reportClick("inner_dialog", promotion.getPackageName(), type);
        } catch (Exception ignored) {
        }
    }

    protected abstract ImageView getIconView();

    protected abstract TextView getDescView();

    protected abstract TextView getCtaView();

    protected abstract ImageView getCloseView();

    protected abstract Activity getActivity();

    /**
     * Maps a clicked view id to the reported click type.
     */
    protected abstract String getClickType(int resId);

    public abstract View createView(Context context);


    public void show(DownloadTask promotion) {
        this.promotion = promotion;
        this.context = getActivity();

        if (!canShow()) {
            return;
        }
        initialize();
    }

    /**
     * Clearing context makes canShow refuse until the next show sets it again; emptying the
     * container detaches the subclass view from it.
     */
    public void release() {
        try {
            context = null;
            if (isShowing()) {
                dismiss();
            }
            if (container != null) {
                container.setVisibility(View.GONE);
                container.removeAllViews();
                container = null;
            }
            visible = false;
        } catch (Exception ignored) {
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The subclass maps the clicked view's id to a click type before the popup is
            // released.
            recordEvent(getClickType(v.getId()));
            release();
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // promotion is null only if show has never been called.
            if (promotion != null) {
                SelectableItem.reportClose("inner_dialog", promotion.getPackageName());
            }
            release();
        }
    };

    private void loadIcon(ImageView imageView) {
        Drawable drawable = PromotionLoader.loadDrawable(context, promotion);
        if (drawable != null && imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    private static void logEvent(String packageName) {
        EventReporter.report(packageName);
    }

}
