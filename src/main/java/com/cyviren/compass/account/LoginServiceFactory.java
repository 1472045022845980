/*
 * Maps a login type to a provider: 1 gives Facebook, 3 Google, 4 and 5 null, and any other value
 * the default service.
 */
package com.cyviren.compass.account;

import android.content.Context;

import androidx.annotation.Nullable;

public class LoginServiceFactory {

    @Nullable
    public static AbstractLoginService create(int loginType, Context context) {
        AbstractLoginService service;
        switch (loginType) {
            case 1:
                //facebook
                service = new FacebookLoginService();
                break;
            case 3:
                //google
                service = new GoogleLoginService(context);
                break;
            // Case 4 falls through to case 5 and returns null, which LoginController treats as not
            // installed.
            case 4:
                //kakao
            case 5:
                //line
                service = null;
                break;
            default:
                service = new DefaultLoginService();
        }
        return service;
    }
}
