/*
 * Contract for a guide that is shown, dismissed, ranked by priority and given activity results;
 * its listener setter returns the guide.
 */
package com.jaldevel.drive.ui.userguide;

import android.content.Intent;

public interface IUserGuide {

    IUserGuide setResultListener(IGuideResultListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void show();

    void dismiss();

    int getPriority();
}
