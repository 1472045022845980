package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The ring that shows how far a transfer has come. Its look (a ring drawn as the progress
 * drawable) comes from the layout; the adapters set the value with setProgress(progress, false).
 */
public class RotateProgress extends ProgressBar {

    public RotateProgress(Context context) {
        super(context);
    }

    public RotateProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
