/*
 * Contract for one guide step: display, teardown, activity-result forwarding, and a priority used
 * for ordering.
 */
package com.cyviren.compass.ui.userguide;

import android.content.Intent;

public interface IUserGuide {
    IUserGuide setResultListener(IGuideResultListener resultListener);

    void show3();

    void cleanup();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    int getPriority();
}
