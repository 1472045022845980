/*
 * Builds a full-screen native ad. An icon, title, subtitle and call-to-action progress button
 * surround a centred foreground that plays the ad's video or shows its image, all over a full-size
 * background image. createView inflates the layout and finds every view; bindData fills them, and
 * bindClicks sends content taps to preload and card-button taps to a "cardbutton" event. The
 * foreground and background image start invisible. When the background load reports back, the
 * foreground is shown, and on success the bitmap is fetched and the background revealed.
 */
package aft.adview;

import aft.helper.AdTypeUtils;
import aft.data.AdData;
import aft.data.AdField;
import aft.util.AppContextHolder;
import aft.util.SectionItem;
import aft.common.SelectableItem;
import aft.config.FeatureFlags;
import aft.resource.ResourceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevio.ads.AdStyle;
import com.jallevio.ads.AftImageLoader;
import com.jallevio.internal.view.CustomProgressBar;
import com.jallevio.video.view.MediaVideoView;
import com.jallevio.video.view.VideoViewListener;
import com.valnetec.drive.R;

public class FullScreenNativeView extends AdViewBase {
    private View bgContainer;
    private FrameLayout foregroundLayout;
    private ImageView backgroundImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView countdownText;
    private ImageView closeButton;
    private CustomProgressBar ctaProgress;
    private View divider;
    private ImageView volumeIcon;

    /**
     * Looks up a layout named aft_full_screen_native_layout_ex in the app context; a result of 0
     * is treated as not found, and the bundled native layout is used instead.
     */
    public int getLayoutId() {
        int i = ResourceUtils.getResourceId(AppContextHolder.getContext(), "aft_full_screen_native_layout_ex");
        return i == 0 ? R.layout.aft_full_screen_native_layout : i;
    }

    /**
     * Adds a video player for the ad to the foreground and shows the divider and volume icon while
     * the video plays. Window-focus checking stays off until the surface is ready.
     */
    private void addVideoView(FrameLayout parent, Context context) {
        final MediaVideoView videoView = new MediaVideoView(context);
        divider.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.VISIBLE);
        videoView.setBid(getAdData());
        videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoView.setCheckWindowFocus(false);
        videoView.setMediaViewListener(new VideoViewListener() {
            @Override
            public void onSurfaceTextureAvailable() {
                // Playback starts as soon as the surface texture exists, and focus checking is
                // switched on only after that.
                videoView.startPlay();
                videoView.setCheckWindowFocus(true);
            }

            @Override
            public void onComplete() {
                // When the video completes, the divider and volume icon are hidden again.
                FullScreenNativeView.this.divider.setVisibility(View.GONE);
                FullScreenNativeView.this.volumeIcon.setVisibility(View.GONE);
            }
        });
        videoView.setVolumeView(this.volumeIcon, true);
        parent.addView(videoView);
    }

    @Override
    protected Point computeSize(int style) {
        // Styles 173 and 346 get 660 by 346; every other style gets 660 by 371.
        return style == 173 || style == 346 ? new Point(660, 346) : new Point(660, 371);
    }

    @Override
    public View createView(Context context) {
        AdData adData = this.getAdData();
        if (adData != null && adData.getAssets() != null) {
            View inflate = View.inflate(context, getLayoutId(), null);
            bgContainer = inflate.findViewById(R.id.ll_bg);
            foregroundLayout = (FrameLayout) inflate.findViewById(R.id.fl_foreground);
            backgroundImage = (ImageView) inflate.findViewById(R.id.iv_background);
            iconImage = (ImageView) inflate.findViewById(R.id.iv_icon);
            titleText = (TextView) inflate.findViewById(R.id.tv_title);
            subtitleText = (TextView) inflate.findViewById(R.id.tv_sub_title);
            closeButton = (ImageView) inflate.findViewById(R.id.iv_close);
            countdownText = (TextView) inflate.findViewById(R.id.tv_count);
            ctaProgress = (CustomProgressBar) inflate.findViewById(R.id.tp_button);
            divider = inflate.findViewById(R.id.divider);
            volumeIcon = (ImageView) inflate.findViewById(R.id.iv_volume);
            backgroundImage.setDrawingCacheEnabled(true);
            adjustTopMargin(inflate);
            AdField.Value value = adData.getValue(AdField.BACKGROUND);
            // Unlike the image view, applyLayout always runs here, with layout type 0 when the ad
            // has no BACKGROUND value.
            applyLayout(context, value == null ? 0 : value.getLayoutType());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getAdSize().x, getAdSize().y);
            // The foreground is centred at the size from getAdSize.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            foregroundLayout.setLayoutParams(layoutParams);
            // Both stay hidden until the background image load calls onBackgroundLoaded, which
            // shows the foreground; setBackgroundBitmap later shows the background.
            foregroundLayout.setVisibility(View.INVISIBLE);
            backgroundImage.setVisibility(View.INVISIBLE);
            // Children from the inflated layout are removed, so the foreground holds only the
            // video or image that bindData adds.
            foregroundLayout.removeAllViews();
            bindData(context, adData);
            bindClicks(context);
            return inflate;
        }
        return null;
    }

    /**
     * Icon, title, subtitle, foreground and background image share one listener that calls
     * preload. The CTA progress button reports on its own through onCardClick, with one flag for a
     * card click and one for a button click.
     */
    private void bindClicks(final Context context) {
        View.OnClickListener onClickListener = v -> FullScreenNativeView.this.onCtaClick(context, v);
        iconImage.setOnClickListener(onClickListener);
        titleText.setOnClickListener(onClickListener);
        subtitleText.setOnClickListener(onClickListener);
        foregroundLayout.setOnClickListener(onClickListener);
        backgroundImage.setOnClickListener(onClickListener);
        ctaProgress.registerClick(getAdData(), (fromCard, fromButton) -> onCardClick(context, fromCard, fromButton));
        // The outer container gets the shared listener only when the background click mode is 0;
        // any other value leaves it without this listener.
        if (FeatureFlags.getBackgroundClickMode() == 0) {
            bgContainer.setOnClickListener(onClickListener);
        }
    }

    /**
     * Sends a "cardbutton" event whose metric is SelectableItem.getClickType of the two flags.
     */
    private void onCardClick(Context context, boolean cardClicked, boolean ctaClicked) {
        reportEvent(context, "cardbutton", SelectableItem.getClickType(cardClicked, ctaClicked));
    }

    /**
     * The tapped view is ignored; only the context captured by bindClicks reaches preload.
     */
    private void onCtaClick(Context context, View view) {
        preload(context);
    }

    private void onBackgroundClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick();
        }

    }

    @Override
    public void showCountdown(String content) {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }

        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText(content);
    }

    @Override
    public void showRewardText(String content) {
        Context context = countdownText.getContext();
        // Uses the same two string resources as the image view, chosen by whether adStyle is
        // REWARDED_AD.
        String val = adStyle == AdStyle.REWARDED_AD ? context.getString(2132279385, new Object[]{content}) : context.getString(2132279386, new Object[]{content});
        countdownText.setText(val);
    }

    @Override
    public void onShow() {
        countdownText.setVisibility(View.GONE);
        // A missing close button is allowed: the countdown is still hidden, but no close listener
        // is set.
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> onBackgroundClick(v));
        }

    }

    /**
     * Title, subtitle and CTA text come straight from the ad data, and the icon loads from the
     * ICON value's URL, or from an empty URL when there is none. Video ads, as judged by
     * AdTypeUtils.isVideoAd, get a player in the foreground; other ads get the BACKGROUND image
     * there. Either way, the BACKGROUND URL is then also loaded into the full-size background
     * image with a completion callback.
     */
    private void bindData(Context context, AdData adData) {
        boolean isVideoAd = AdTypeUtils.isVideoAd(adData);
        titleText.setText(adData.getTitle());
        subtitleText.setText(adData.getText(AdField.SUBTITLE));
        ctaProgress.setText(adData.getText(AdField.CTA));
        AdField.Value value = adData.getValue(AdField.ICON);
        AftImageLoader.getInstance().loadUri(context, value == null ? "" : value.getUrl(), iconImage);
        if (isVideoAd) {
            FrameLayout foreground = this.foregroundLayout;
            this.addVideoView(foreground, foreground.getContext());
        } else {
            FrameLayout foreground = this.foregroundLayout;
            this.addBackgroundImage(foreground, foreground.getContext());
        }

        value = adData.getValue(AdField.BACKGROUND);
        // With no background image, no load starts, onBackgroundLoaded never runs, and nothing in
        // this class makes the foreground visible.
        if (backgroundImage == null) {
            return;
        }
        AftImageLoader imageLoader = AftImageLoader.getInstance();
        String url = value != null ? value.getUrl() : "";
        imageLoader.loadUri(context, url, backgroundImage, loaded -> onBackgroundLoaded(loaded));
    }

    /**
     * The foreground is shown whether or not the load succeeded; the background bitmap is fetched
     * only on success.
     */
    private void onBackgroundLoaded(boolean success) {
        if (success) {
            if (backgroundImage != null) {
                // Posting to the image view runs loadBackground later on that view's message
                // queue, after the current work finishes.
                backgroundImage.post(() -> loadBackground());
            }
        }
        foregroundLayout.setVisibility(View.VISIBLE);
    }

    private void loadBackground() {
        SectionItem.loadBitmap(backgroundImage, bitmap -> setBackgroundBitmap(bitmap));
    }

    /**
     * Checked because release may have set the image view to null by the time the bitmap arrives;
     * the image becomes visible only here.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (this.backgroundImage != null) {
            backgroundImage.setImageBitmap(bitmap);
            backgroundImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inserted at index 0 beneath any other children, filling the parent. An
     * empty URL is passed when there is no background value.
     */
    private void addBackgroundImage(FrameLayout parent, Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AdField.Value value = this.getAdData().getValue(AdField.BACKGROUND);
        AftImageLoader.getInstance().loadUri(context.getApplicationContext(), value == null ? "" : value.getUrl(), imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(imageView, 0, layoutParams);
    }

    /**
     * Destroys the CTA button and drops the background image and close button; afterwards onShow
     * skips the close button and setBackgroundBitmap skips the image.
     */
    @Override
    public void release() {
        if (ctaProgress != null) {
            ctaProgress.destroy();
        }

        if (backgroundImage != null) {
            backgroundImage.setBackground(null);
            backgroundImage = null;
        }

        if (closeButton != null) {
            closeButton.setBackground(null);
            closeButton = null;
        }

    }
}
