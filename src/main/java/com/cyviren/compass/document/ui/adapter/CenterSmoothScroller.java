package com.cyviren.compass.document.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {


    public CenterSmoothScroller(Context context) {
        super(context);
    }


    // Scrolls so that the center of the view lands on the center of the box
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: box 0..1000 and view 100..300 give 500 - 200 = 300; snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }


}
