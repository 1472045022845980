/*
 * Fallback provider of type 2 whose login and activity-result hooks do nothing; sign-out uses the
 * inherited server logout.
 */
package com.cyviren.compass.account;

import android.app.Activity;
import android.content.Intent;

public class DefaultLoginService extends AbstractLoginService{
    @Override
    public void login(Activity activity, IThirdLoginResultListener listener) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int getLoginType() {
        return 2;
    }
}
