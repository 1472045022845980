/*
 * Reads a service reply into a Response: it points the Bundle at Response's class loader, then
 * takes the Parcelable under com.torsavio.RESULT, or null if that key is absent.
 */
package com.cyviren.compass.login;

import android.os.Bundle;

import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;

 class ResponseReceiver extends LiveResultReceiver<Response> {
     ResponseReceiver(AccountManager manager){;accountManager = manager;
    }

final AccountManager accountManager;
    @Override
    protected Response getData(Bundle bundle) {
        bundle.setClassLoader(Response.class.getClassLoader());
        return bundle.getParcelable("com.torsavio.RESULT");
    }
}
