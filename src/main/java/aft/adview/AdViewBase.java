/*
 * Shared base for the ad views. It holds the ad data, callback, style and click listener that
 * subclasses read. Subclasses inflate their layout in createView and react to onShow,
 * showCountdown, showRewardText and release. The subclasses shown return no view from createView
 * unless getAdData already returns data with assets, so the data must be in place before
 * createView. adjustTopMargin is a helper subclasses call on their inflated layout.
 */
package aft.adview;

import aft.data.AdData;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DisplayUtils;
import com.telravo.library.ResourceNameTables;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jallevio.ads.AdStyle;
import com.valnetec.drive.R;
import com.fort.andJni.JniLib1691025539;

public abstract class AdViewBase {
    private AdData adData;
    private AdCallback callback;
    protected AdStyle adStyle;
    /**
     * The image and native views call this from their close button, once onShow has wired it; when
     * it is null, close taps there do nothing.
     */
    protected AdViewBase.ClickListener clickListener;
    private Point adSize;
    private ResourceNameTables adRequest;

    public interface ClickListener {
        void onClick();
    }

    public AdViewBase() {
        JniLib1691025539.cV(this, 467);
    }

    private void initialize() {
        JniLib1691025539.cV(this, 468);
    }

    @Nullable
    public AdCallback getCallback() {
        return this.callback;
    }

    /**
     * Gives a width and height as a Point for a style code: the image view returns one fixed size,
     * the native view picks by style, and RewardVideoView returns null.
     */
    protected abstract Point computeSize(int style);

    public abstract View createView(Context context);

    public void setClickListener(AdViewBase.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bind(AdData adData, AdCallback callback) {
        JniLib1691025539.cV(this, adData, callback, 459);
    }

    protected void applyLayout(Context context, int index) {
        JniLib1691025539.cV(this, context, index, 460);
    }

    public void reportEvent(Context context, String event) {
        JniLib1691025539.cV(this, context, event, 461);
    }

    public void reportEvent(Context context, String event, int metric) {
        JniLib1691025539.cV(this, context, event, metric, 462);
    }

    /**
     * Resizes the layout's top_margin view, when there is one, to the status bar height of the
     * view's context; layouts without that id are left as they are.
     */
    protected void adjustTopMargin(View adView) {
        final View view = adView.findViewById(R.id.top_margin);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = DisplayUtils.getStatusBarHeight(adView.getContext());
            view.setLayoutParams(layoutParams);
        }

    }

    public void setAdStyle(AdStyle adStyle) {
        this.adStyle = adStyle;
    }

    /**
     * The image and native views hide their close button and show this text in the countdown
     * label; RewardVideoView ignores it.
     */
    public abstract void showCountdown(String text);

    public int getLayoutHeight(Context context) {
        return JniLib1691025539.cI(this, context, 463);
    }

    public AdData getAdData() {
        return this.adData;
    }

    public abstract void showRewardText(String text);

    /**
     * The image and native views swap the countdown label for the close button here and wire the
     * close button to clickListener.
     */
    public abstract void onShow();

    public void preload(Context context) {
        JniLib1691025539.cV(this, context, 464);
    }

    public boolean isReady() {
        return JniLib1691025539.cZ(this, 465);
    }

    protected Point getAdSize() {
        return (Point) JniLib1691025539.cL(this, 466);
    }

    public abstract void release();
}
