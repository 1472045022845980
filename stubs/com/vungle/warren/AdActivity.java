// Stand-in for the Vungle SDK's ad activity (com.vungle:publisher-sdk-android is not served).
// There is no ad to show here, so the activity closes as soon as it is created.
package com.vungle.warren;

import android.app.Activity;
import android.os.Bundle;

public abstract class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    protected boolean canRotate() {
        return false;
    }
}
