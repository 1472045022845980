/*
 * Delivers a service reply as the String under com.torsavio.RESULT. Unlike the Parcelable
 * receivers it sets no class loader, since plain strings need none.
 */
package com.cyviren.compass.login;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;

 class StringResultReceiver extends LiveResultReceiver<String> {
     StringResultReceiver(AccountManager manager){;
        accountManager = manager;
    }

final AccountManager accountManager;
    @Override
    protected String getData(Bundle bundle) {
        // getString returns null when the reply has no com.torsavio.RESULT.
        return bundle.getString("com.torsavio.RESULT");
    }
}
