/*
 * Builds a native-style banner by inflating a layout. It uses the app's own
 * "aft_banner_native_image_ex" when the resource lookup finds it, and the bundled layout when it
 * does not. It then fills in the icon, the title, an optional description and the button text. The
 * view is added to the container and reported as loaded before click handling is attached. The
 * icon, title and description share one clickListener, while the button registers its own callback
 * along with the ad data. The size check, the listener bodies and destroy are each a single call
 * to JniLib1691025539.
 */
package aft.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevio.ads.AdError;
import com.jallevio.ads.AdSize;
import com.jallevio.ads.AftImageLoader;
import com.jallevio.internal.banner.BannerLoadListener;
import com.jallevio.internal.view.CustomProgressBar;
import com.valnetec.drive.R;
import com.fort.andJni.JniLib1691025539;

import aft.data.AdData;
import aft.data.AdField;
import aft.resource.ResourceUtils;

public class NativeImageBannerLoader extends com.jallevio.internal.banner.BaseBannerLoader {
    /**
     * This is the button view from the most recent load; each loadBanner call replaces it.
     */
    private CustomProgressBar progressBar;

    @SuppressLint("InflateParams")
    @Override
    public void loadBanner(Context context, AdSize adSize, com.jallevio.internal.banner.BannerContainer container,
                                  AdData adData, BannerLoadListener statusListener) {
        bindAd(adData, statusListener);
        if (adData == null) {
            statusListener.onError(AdError.DIS_CONDITION_ERROR);
            return;
        }

        if (isSupportedSize(adSize, adData)) {
            container.removeAllViews();

            // A custom layout overrides the bundled one when present
            int layoutId = ResourceUtils.getLayoutId(context, "aft_banner_native_image_ex");
            // A layout id of 0 counts as "no custom layout", so the bundled layout is used.
            if (layoutId == 0) {
                layoutId = R.layout.aft_banner_native_image;
            }
            // Inflating with a null parent means the root's layout_* attributes are ignored, and
            // SuppressLint silences that warning.
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            // The icon and title ids come from androidx.media.R, while message and the button come
            // from the app's R. Any layout used must define all four ids, or findViewById returns
            // null and the calls below throw.
            ImageView imgThumb = view.findViewById(androidx.media.R.id.icon);
            TextView tvTitle = view.findViewById(androidx.media.R.id.title);
            TextView tvDesc = view.findViewById(R.id.message);

            progressBar = view.findViewById(R.id.btn_stereo_progress);

            // The icon loads with R.drawable.aft_icon_bg and a size in pixels read from the
            // aft_common_dimens_7dp dimension resource.
            AftImageLoader.getInstance().loadLandingRoundCornerUrl(context,
                    adData.getUrl(AdField.ICON_URL), imgThumb, R.drawable.aft_icon_bg,
                    context.getResources().getDimensionPixelSize(R.dimen.aft_common_dimens_7dp));
            tvTitle.setText(adData.getTitle());
            // A null or empty description hides the view with GONE, so it takes no space. Setting
            // VISIBLE otherwise means a description shows even if the layout hides the view by
            // default.
            if (TextUtils.isEmpty(adData.getText(AdField.DESCRIPTION))) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setText(adData.getText(AdField.DESCRIPTION));
                tvDesc.setVisibility(View.VISIBLE);
            }
            progressBar.setText(adData.getText(AdField.BUTTON_TEXT));

            // Index 0 keeps the banner beneath any other children the container already holds.
            container.addView(view, 0);
            // Loaded is reported before the click listeners are attached below.
            statusListener.onLoaded(view);

            // The icon, title and description share the one clickListener field instead of each
            // getting a new listener.
            imgThumb.setOnClickListener(clickListener);
            tvTitle.setOnClickListener(clickListener);
            tvDesc.setOnClickListener(clickListener);

            // 设置按钮监听事件
            progressBar.registerClick(adData, new CustomProgressBar.ClickCallback() {
                {
                    JniLib1691025539.cV(this, NativeImageBannerLoader.this, context, 395);
                }

                @Override
                public void onNormal(boolean isSuccess, boolean isBackClass) {
                    JniLib1691025539.cV(this, isSuccess, isBackClass, 394);
                }
            });
        } else {
            statusListener.onError(AdError.DIS_CONDITION_ERROR);
        }
    }

    @Override
    protected boolean isSupportedSize(AdSize adSize, AdData adData) {
        return JniLib1691025539.cZ(this, adSize, adData, 398);
    }

    /**
     * A field initializer runs when the loader is constructed, so every load reuses this one
     * listener instance.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        {
            JniLib1691025539.cV(this, NativeImageBannerLoader.this, 397);
        }

        @Override
        public void onClick(View view) {
            JniLib1691025539.cV(this, view, 396);
        }
    };

    @Override
    public void destroy() {
        JniLib1691025539.cV(this, 399);
    }
}
