// Stand-in for the Mintegral (mbridge) ad SDK's click controller (the SDK is not served): a click
// on the video's play control goes to onPlayClick; there is no ad network behind it.
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class ExitAdController implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onPlayClick(view);
    }

    protected void onPlayClick(View view) {
    }
}
