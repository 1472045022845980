/*
 * Signs in with Google Sign-In and passes the account's ID token to the listener. The constructor
 * builds a client that requests an ID token for the configured client id plus the email; login
 * launches the sign-in activity with request code 1000, and onActivityResult, forwarded by
 * LoginController, parses only results with that code. Each outcome is reported once and the
 * listener is then nulled.
 */
package com.cyviren.compass.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valnetec.drive.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cyviren.compass.account.listener.SignOutSDKListener;

public class GoogleLoginService extends AbstractLoginService {

    private GoogleSignInClient client;
    private IThirdLoginResultListener listener;

    /**
     * Passed to requestIdToken as the server client id.
     */
    private String clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    public GoogleLoginService(Context context) {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(context, gso);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (listener != null) {
                String idToken = account.getIdToken();
                // A missing ID token is still reported as success, with an empty string.
                listener.onSuccess(idToken == null ? "" : idToken);
                listener = null;
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            String commLog = "signInResult:failed code=" + e.getStatusCode();
            // On failure the LoginController logout listener is cleared before the caller is told.
            clearListener();
            if (listener != null) {
                listener.onFailed("GooglePlay Error ApiException" + e.getMessage());
                listener = null;
            }
        }
    }

    private void startSignInIntent(Activity activity) {
        try {
            Intent signInIntent = client.getSignInIntent();
            // Request code 1000 must match the check in onActivityResult, or the result is
            // ignored.
            activity.startActivityForResult(signInIntent, 1000);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
            // With no activity to handle sign-in, the user gets a toast and the caller a failure;
            // unlike the ApiException path, the logout listener is kept.
            Toast.makeText(activity, R.string.no_googleplay_installed,
                    Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailed("GooglePlay Error ActivityNotFoundException99001");
                listener = null;
            }
        }
    }

    @Override
    public void login(Activity activity, IThirdLoginResultListener listener) {
        this.listener = listener;
        startSignInIntent(activity);
    }

    @Override
    public void signOut(final SignOutSDKListener listener, String ndus) {
        // The Google client sign-out is started but not awaited before the server logout.
        client.signOut();
        super.signOut(listener, ndus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public int getLoginType() {
        return 3;
    }
}
