/*
 * Adapts a caller-supplied ProInstallBuilder to PromotionPopup as one shared instance. The
 * constructor asks the builder once for a root view and a view holder. Every getter returns a view
 * from that holder, or null when there is no holder. The popup anchors to the context it was
 * created with while that context is an unfinished activity, and otherwise to the current top
 * activity.
 */
package com.jallevio.promotion.install;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallevio.ads.AftActivityLifecycle;
import com.jallevio.api.ProInstallBuilder;

public class ProInstallPopup extends PromotionPopup {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context and
     * builder arguments.
     */
    private static ProInstallPopup INSTANCE;
    private Context context;
    private ProInstallBuilder builder;
    private ProInstallBuilder.AzViewHolder holder;

    private ProInstallPopup(Context context, ProInstallBuilder builder) {
        this.context = context;
        this.builder = builder;
        // The view tree is built once here, so createView returns the same layout on every show.
        this.holder = builder.renderViewHolder(builder.createRootView(context));
    }

    public static ProInstallPopup getInstance(Context context, ProInstallBuilder builder) {
        if (INSTANCE == null) {
            synchronized (ProInstallPopup.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProInstallPopup(context, builder);
                }
            }
        }
        return INSTANCE;
    }


    @Override
    protected Activity getActivity() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        return AftActivityLifecycle.getInstance().getRunningTopActivity();
    }

    @Nullable
    @Override
    protected TextView getCtaView() {
        return holder != null ? holder.ctaText : null;
    }

    @Nullable
    @Override
    protected ImageView getCloseView() {
        return holder != null ? holder.closeImage : null;
    }

    @Nullable
    @Override
    protected TextView getDescView() {
        return holder != null ? holder.descText : null;
    }

    @Nullable
    @Override
    protected ImageView getIconView() {
        return holder != null ? holder.iconImage : null;
    }

    @Nullable
    @Override
    public View createView(Context context) {
        return holder != null ? holder.layoutView : null;
    }

    @Override
    protected String getClickType(int resId) {
        // A click counts as "button" only when its view id equals the builder's CTA text id; with
        // no builder, the id is compared with 0.
        return resId == (builder != null ? builder.getCtaTextId() : 0)
                ? "button" : "non_button";
    }
}
