/*
 * Reads a service reply the same way as ResponseReceiver: Response's class loader is set on the
 * Bundle before the Parcelable under com.torsavio.RESULT is taken.
 */
package com.cyviren.compass.login;

import android.os.Bundle;

import com.jaldevel.drive.network.base.Response;
import com.torsavio.kotlin.service.LiveResultReceiver;

 class ResponseReceiverAlt extends LiveResultReceiver<Response> {
     ResponseReceiverAlt(AccountManager manager){;accountManager = manager;
    }

final AccountManager accountManager;
    @Override
    protected Response getData(Bundle bundle) {
        bundle.setClassLoader(Response.class.getClassLoader());
        return bundle.getParcelable("com.torsavio.RESULT");
    }
}
