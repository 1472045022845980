/*
 * Supplies the built-in popup layout to PromotionPopup as one shared instance. createView inflates
 * the layout and caches its icon, description, install and close views in fields, and the getters
 * hand those cached views back to the base class. The icon, description and close getters first
 * inflate against the current top activity if nothing is cached yet. A click on the install text
 * is reported as a button click, and any other click as a non-button click.
 */
package com.jallevio.promotion.install;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevio.ads.AftActivityLifecycle;
import com.valnetec.drive.R;

/**
 * 描述： 只是包含了对市场推广的默认 Popup 视图。
 */
public class DefaultPromotionPopup extends PromotionPopup {
    /**
     * Created by the first getInstance call; later calls return this same object and ignore their
     * context argument.
     */
    private static DefaultPromotionPopup INSTANCE;
    private Context context;
    private View rootView;
    private ImageView iconView;
    private TextView descView;
    private TextView installView;
    private ImageView closeView;

    private DefaultPromotionPopup(Context context) {
        this.context = context;
    }

    public static DefaultPromotionPopup getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DefaultPromotionPopup.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DefaultPromotionPopup(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call inflates a fresh layout and replaces every cached child view, so the getters point
     * at the most recently inflated tree.
     */
    private View inflateView(Context context) {
        // Inflated with a null parent because PromotionPopup adds the view to its own container
        // afterwards.
        rootView = LayoutInflater.from(context).inflate(R.layout.aft_app_promotion_az_pop_view, null);
        iconView = (ImageView) rootView.findViewById(R.id.app_icon);
        descView = (TextView) rootView.findViewById(R.id.app_desc_text);
        installView = (TextView) rootView.findViewById(R.id.install_text);
        closeView = (ImageView) rootView.findViewById(R.id.install_close);
        return rootView;
    }

    @Override
    public View createView(Context context) {
        return inflateView(context);
    }

    @Override
    protected ImageView getCloseView() {
        if (closeView == null) {
            inflateView(getActivity());
        }
        return closeView;
    }

    @Override
    protected TextView getDescView() {
        if (descView == null) {
            inflateView(getActivity());
        }
        return descView;
    }

    @Override
    protected ImageView getIconView() {
        if (iconView == null) {
            inflateView(getActivity());
        }
        return iconView;
    }


    /**
     * Unlike the other getters this one does not inflate on demand; it returns null until
     * createView or another getter has inflated the layout.
     */
    @Override
    protected TextView getCtaView() {
        return installView;
    }

    /**
     * Both the on-demand inflation above and PromotionPopup.show use this top activity as their
     * context.
     */
    @Override
    protected Activity getActivity() {
        return AftActivityLifecycle.getInstance().getRunningTopActivity();
    }

    @Override
    protected String getClickType(int resId) {
        return resId == R.id.install_text
                ? "button" : "non_button";
    }
}
