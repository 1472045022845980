/*
 * Builds an image banner inside a banner container. After binding the ad data to the listener, it
 * rejects a null ad. Otherwise it clears the container and adds a center-cropped ImageView sized
 * from the AdSize and filled from the ad's image URL. It then puts a small ad logo at the
 * top-right and reports the image view as loaded. A click on the image goes through handleClick to
 * the base class's onAdClicked.
 */
package aft.banner;

import com.cyviren.compass.util.DensityUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallevio.ads.AdError;
import com.jallevio.ads.AdSize;
import com.jallevio.ads.AftImageLoader;
import com.jallevio.internal.banner.BannerLoadListener;
import com.valnetec.drive.R;

import aft.data.AdData;
import aft.data.AdField;

public class ImageBannerLoader extends com.jallevio.internal.banner.BaseBannerLoader {
    @Override
    public void loadBanner(Context context, AdSize adSize, com.jallevio.internal.banner.BannerContainer container,
                                  AdData adData, BannerLoadListener statusListener) {
        // bindAd gets the ad data even when it is null, because the null check comes after it.
        bindAd(adData, statusListener);
        if (adData == null) {
            statusListener.onError(AdError.DIS_CONDITION_ERROR);
            return;
        }

        if (isSupportedSize(adSize, adData)) {
            container.removeAllViews();
            ImageView imgBanner = new ImageView(context);
            // The width and height are the AdSize's values in dp, converted to pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(adSize.getWidth()),
                    DensityUtils.dpToPx(adSize.getHeight()));

            imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgBanner.setLayoutParams(params);
            // The container gets the same params, so it takes the exact size of the banner image.
            container.setLayoutParams(params);
            AftImageLoader.getInstance().loadUri(context, adData.getUrl(AdField.IMAGE_URL),
                    imgBanner);
            imgBanner.setOnClickListener(this::handleClick);

            // Index 0 puts the image below every later child, so the logo added afterwards draws
            // on top of it.
            container.addView(imgBanner, 0);

            // top-right ad logo
            ImageView adLogo = new ImageView(context);
            // The logo is a fixed 18 by 12 dp whatever the banner size.
            params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(18.0F),
                    DensityUtils.dpToPx(12.0F));

            params.gravity = Gravity.TOP | Gravity.RIGHT;
            adLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adLogo.setLayoutParams(params);
            adLogo.setImageResource(R.drawable.aft_ad_logo);
            container.addView(adLogo);

            // The listener gets the image view, not the container.
            statusListener.onLoaded(imgBanner);
        } else {
            statusListener.onError(AdError.DIS_CONDITION_ERROR);
        }
    }

    /**
     * Uses the clicked view's context, so no Context needs to be kept from loadBanner.
     */
    private void handleClick(View v) {
        onAdClicked(v.getContext());
    }

    /**
     * This accepts every size and ad, so a non-null ad always reaches the building branch of
     * loadBanner.
     */
    @Override
    protected boolean isSupportedSize(AdSize adSize, AdData adData) {
        // image，以image的大小为准
        return true;
    }
}
