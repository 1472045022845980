package com.cyviren.compass.login;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.login.job.server.response.LoginHistoryResponse;

import java.util.List;

 /**
  * Reads the history list under com.torsavio.RESULT; getParcelableArrayList returns null when the key
  * is absent.
  */
 class LoginHistoryReceiver extends LiveResultReceiver<List<LoginHistoryResponse>> {

     LoginHistoryReceiver(AccountManager manager){;
        accountManager = manager;
    }

final AccountManager accountManager;
    @Override
    protected List<LoginHistoryResponse> getData(Bundle bundle) {
        return bundle.getParcelableArrayList("com.torsavio.RESULT");
    }
}
