/*
 * Stand-in for the app's own ad SDK's call-to-action button (com.jallevio.internal.view.CustomProgressBar),
 * which is not in the tree: a text button that reports its taps for the ad it was registered with.
 */
package com.jallevio.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import aft.data.AdData;

public class CustomProgressBar extends AppCompatTextView {
    /** Told about a tap: whether it came from the card and whether from the button itself. */
    public interface ClickCallback {
        void onNormal(boolean isSuccess, boolean isBackClass);
    }

    private AdData adData;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void registerClick(AdData adData, final ClickCallback callback) {
        this.adData = adData;
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onNormal(false, true);
            }
        });
    }

    public void destroy() {
        setOnClickListener(null);
        adData = null;
    }
}
