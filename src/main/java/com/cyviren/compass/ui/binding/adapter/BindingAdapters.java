package com.cyviren.compass.ui.binding.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * Binding adapters of the list rows (follow list): visibility and network images.
 */
public final class BindingAdapters {

    private BindingAdapters() {
    }

    /**
     * Shows the view when visible is true; otherwise hides it, GONE when gone is true, else
     * INVISIBLE (it keeps its space). A null visible hides.
     */
    public static void setVisible(View view, @Nullable Boolean visible, @Nullable Boolean gone) {
        if (Boolean.TRUE.equals(visible)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(Boolean.TRUE.equals(gone) ? View.GONE : View.INVISIBLE);
        }
    }

    /** Loads url into the view; the placeholder shows while loading and when url is empty or fails. */
    public static void loadImage(ImageView view, @Nullable String url, @Nullable Drawable placeholder) {
        if (url == null || url.isEmpty()) {
            Glide.with(view).clear(view);
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
