/*
 * A pre-draw listener that calls its tracker's checkViews before each draw and returns true, so
 * drawing always proceeds.
 */
package aft.impression;

import android.view.ViewTreeObserver;

import com.fort.andJni.JniLib1691025539;

class ViewImpressionTracker$1 implements ViewTreeObserver.OnPreDrawListener {
    ViewImpressionTracker tracker;

    @Override
    public boolean onPreDraw() {
        tracker.checkViews();
        return true;
    }

    ViewImpressionTracker$1(ViewImpressionTracker owner) {
        JniLib1691025539.cV(this, owner, 422);
    }
}
