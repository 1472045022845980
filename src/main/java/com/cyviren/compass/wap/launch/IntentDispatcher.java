/*
 * Decides how an incoming Intent should open the app and then launches it. The checks run in a
 * fixed order: the share-file extra first, then the wrap scheme, then a whitelisted app link. An
 * intent that matches more than one check takes only the first matching branch. That branch
 * rewrites the intent and records a statistics event. The result goes to IntentLauncher, and an
 * intent that matches nothing is passed on unchanged.
 */
package com.cyviren.compass.wap.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.launch.DeeplinkLauncher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.ReceiveShareFileActivity;

public class IntentDispatcher {
    /**
     * Reuses the caller's Intent, so its extras and data stay and only the target class changes.
     */
    private Intent routeToShareReceiver(@NonNull Activity activity, @NonNull Intent intent) {
        intent.setClass(activity, ReceiveShareFileActivity.class);
        return intent;
    }
    
    /**
     * Returns null when the intent has no data URI, and dispatch then stops at its final null
     * check.
     */
    private Intent createWrapIntent(@NonNull Activity activity, @NonNull Intent intent) {
        Uri originUri = intent.getData();
        if (originUri == null) {
            return null;
        }
        
        // An absent "from" extra defaults to 0.
        int from = intent.getIntExtra("from", 0);
        return new DeeplinkLauncher().createIntent(originUri, activity, from);
    }
    
    /**
     * Uses the same three checks as dispatch, so true means dispatch will rewrite this intent.
     */
    public boolean isLaunchIntent(Intent intent) {
        return isShareFile(intent) || isWrapScheme(intent) || isAppLink(intent);
    }
    
    public boolean isShareFile(Intent intent) {
        return intent.getBooleanExtra("com.jaldevel.drive.extra.IS_SHARE_FILE", false);
    }
    
    public boolean isAppLink(Intent intent) {
        return ShareLinkLauncher.isDomainWhitelisted(intent.getData());
    }
    
    /**
     * 是否为wrap协议的scheme
     */
    public boolean isWrapScheme(Intent intent) {
        String scheme = intent.getScheme();
        // TextUtils.equals accepts null, so an intent without a scheme is compared without
        // throwing.
        return TextUtils.equals(AppConstants.getWrapScheme(), scheme);
    }
    
    public void dispatch(@NonNull Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        
        if (isShareFile(intent)) {
            Intent appIntent = routeToShareReceiver(activity, intent);
            StatisticsLogForMutilFields.getInstance().logEvent("launch_app_from_message");
            intent = appIntent;
        } else if (isWrapScheme(intent)) {
            Intent wrapIntent = createWrapIntent(activity, intent);
            EventTracker.onEvent("launch_from_wrap");
            // The detailed report needs both extras and data. The caller package defaults to
            // "browser", and each missing URI part becomes "" so the reporter never gets null.
            if (intent.getExtras() != null && intent.getData() != null) {
                String callPackage = intent.getExtras().getString("com.android.browser.application_id", "browser");
                StatisticsReporter.reportEventWithParams(
                        "launch_from_wrap",
                        callPackage,
                        intent.getData().getScheme() != null ? intent.getData().getScheme() : "",
                        intent.getData().getEncodedAuthority() != null ? intent.getData().getEncodedAuthority() : "",
                        intent.getData().getEncodedPath() != null ? intent.getData().getEncodedPath() : "",
                        intent.getData().getQueryParameter("source") != null ? intent.getData()
                                .getQueryParameter("source") : "");
            } else {
                StatisticsReporter.reportEvent("launch_from_wrap");
            }
            
            // Can be null when the intent had no data, and the check below then ends dispatch.
            intent = wrapIntent;
        } else if (isAppLink(intent)) {
            String chainShareFrom = intent.getStringExtra("chain_share_from");
            // Intents that do not say where the share came from are tagged as coming from outside.
            if (chainShareFrom == null) {
                chainShareFrom = "chain_from_outside";
            }
            Intent wrapIntent = ShareLinkLauncher.buildLaunchIntent(activity, intent.getData(), chainShareFrom);
            // Falls back to MainActivity, so a whitelisted link still opens the app when no
            // specific target can be built.
            if (wrapIntent == null) {
                wrapIntent = new Intent(activity, MainActivity.class);
            }
            StatisticsReporter.reportEventWithParams("launch_app_from_applink",
                    ShareLinkLauncher.getShareType(intent.getData()));
            intent = wrapIntent;
        }
        
        if (intent == null) {
            return;
        }
        // Reached for every non-null intent, including ones that matched no branch.
        new IntentLauncher().launch(activity, intent);
    }
}
