/*
 * Shows an ad as one full-screen background image with a close button and a countdown label.
 * createView inflates the layout, puts the BACKGROUND image under the foreground frame's content,
 * and makes the frame call preload on tap. While the countdown runs, showCountdown hides the close
 * button; onShow brings it back and routes its taps to the click listener. createView must have
 * returned a view before showCountdown, showRewardText or onShow, which use the labels it looks
 * up.
 */
package aft.adview;

import aft.data.AdData;
import aft.data.AdField;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevio.ads.AdStyle;
import com.jallevio.ads.AftImageLoader;
import com.valnetec.drive.R;

public class FullScreenImageView extends AdViewBase {
    private ImageView closeButton;
    private TextView countdownText;

    public int getLayoutId() {
        return R.layout.aft_full_screen_layout;
    }

    @Override
    protected Point computeSize(int style) {
        // The same size for every style; the style argument is not read.
        return new Point(720, 1067);
    }

    @Override
    public View createView(Context context) {
        AdData adData = this.getAdData();
        // With no ad data or no assets there is nothing to draw, so null comes back instead of a
        // view.
        if (adData != null && adData.getAssets() != null) {
            View view = View.inflate(context, this.getLayoutId(), null);
            FrameLayout foreground = (FrameLayout)view.findViewById(R.id.fl_foreground);
            this.closeButton = (ImageView)view.findViewById(R.id.iv_close);
            this.countdownText = (TextView)view.findViewById(R.id.tv_count);
            this.adjustTopMargin(view);
            AdField.Value value = adData.getValue(AdField.BACKGROUND);
            // applyLayout runs only when a BACKGROUND value exists, using that value's layout
            // type; otherwise no layout is applied.
            if (value != null) {
                this.applyLayout(context, value == null ? 0 : value.getLayoutType());
            }

            // The foreground fills its parent and is centred.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            foreground.setLayoutParams(layoutParams);
            // Any tap on the foreground, which holds the background image, calls preload with the
            // context of the tapped view.
            foreground.setOnClickListener((clicked) -> {
                this.onImageClick(clicked);
            });
            // The image goes in at index 0, under anything the layout already placed in the
            // foreground.
            this.addBackgroundImage(foreground, foreground.getContext());
            return view;
        } else {
            return null;
        }
    }

    private void onImageClick(View view) {
        this.preload(view.getContext());
    }

    @Override
    public void showCountdown(String text) {
        // The close button is checked because release sets it to null; the countdown label is used
        // directly.
        if (this.closeButton != null) {
            this.closeButton.setVisibility(View.GONE);
        }
        this.countdownText.setVisibility(View.VISIBLE);
        this.countdownText.setText(text);
    }

    @Override
    public void showRewardText(String text) {
        Context context = this.countdownText.getContext();
        // Picks one of two string resources, one for the REWARDED_AD style and one for every other
        // style, and formats text into it as the only argument.
        String rewardText = this.adStyle == AdStyle.REWARDED_AD ? context.getString(2132279385, new Object[]{text}) : context.getString(2132279386, new Object[]{text});
        this.countdownText.setText(rewardText);
    }

    @Override
    public void onShow() {
        this.closeButton.setVisibility(View.VISIBLE);
        this.countdownText.setVisibility(View.GONE);
        // The close button gets its listener only here, so it does nothing before the ad is shown;
        // a tap reaches clickListener only if one is set.
        this.closeButton.setOnClickListener((view) -> {
            this.onBackgroundClick(view);
        });
    }

    private void onBackgroundClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick();
        }

    }

    private void addBackgroundImage(FrameLayout parent, Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The URL is the BACKGROUND asset; CENTER_CROP fills the whole frame and cuts off any
        // edges that do not fit.
        AftImageLoader.getInstance().loadUri(context, this.getAdData().getAssetUrl(AdField.BACKGROUND), imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(imageView, 0, layoutParams);
    }

    @Override
    public void release() {
        // Clears the close button's background and drops the reference, so a later showCountdown
        // skips the button.
        if (this.closeButton != null) {
            this.closeButton.setBackground(null);
            this.closeButton = null;
        }

    }
}
