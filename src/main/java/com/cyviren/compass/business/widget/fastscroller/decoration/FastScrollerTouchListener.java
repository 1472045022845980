/*
 * Forwards both intercepted and regular touch events from the RecyclerView to the decoration,
 * which decides whether a touch lands on the thumb.
 */
package com.cyviren.compass.business.widget.fastscroller.decoration;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

class FastScrollerTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private FastScrollerDecoration decoration;

    public FastScrollerTouchListener(FastScrollerDecoration scrollBar) {
        this.decoration = scrollBar;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return decoration.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // The handled flag from onTouch is dropped because onTouchEvent returns nothing.
        decoration.onTouch(rv, e);
    }

}
