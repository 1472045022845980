package com.jallevio.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The host app's own look for the install promotion popup: its layout and the ids of the icon,
 * description, install (call-to-action) and close views in it.
 */
public class ProInstallBuilder {

    private final int layoutId;
    private final int iconImageId;
    private final int descTextId;
    private final int ctaTextId;
    private final int closeImageId;

    public ProInstallBuilder(int layoutId, int iconImageId, int descTextId, int ctaTextId, int closeImageId) {
        this.layoutId = layoutId;
        this.iconImageId = iconImageId;
        this.descTextId = descTextId;
        this.ctaTextId = ctaTextId;
        this.closeImageId = closeImageId;
    }

    public int getCtaTextId() {
        return ctaTextId;
    }

    /** Inflates the layout without a parent. */
    public View createRootView(Context context) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Looks the promotion's views up in root; a view the layout lacks stays null. */
    public AzViewHolder renderViewHolder(View root) {
        AzViewHolder holder = new AzViewHolder();
        holder.layoutView = root;
        if (root != null) {
            holder.iconImage = root.findViewById(iconImageId);
            holder.descText = root.findViewById(descTextId);
            holder.ctaText = root.findViewById(ctaTextId);
            holder.closeImage = root.findViewById(closeImageId);
        }
        return holder;
    }

    public static class AzViewHolder {
        public View layoutView;
        public ImageView iconImage;
        public TextView descText;
        public TextView ctaText;
        public ImageView closeImage;
    }
}
