/*
 * Opens the app's video tab through a deep-link intent. A JSON action payload naming the channel
 * is built with Gson, then wrapped with routing and account query parameters into a moder-scheme
 * URI. That URI is parsed into an Intent pinned to the host package and started from the given
 * context. The class also exposes a CDN URL for a guide background image, built from the
 * configured base path.
 */
package com.cyviren.compass.shareresource.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.google.gson.Gson;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class ExploreTabLauncher {

    /**
     * Computed once at class load from AppConfig.getBasePath(), so a base path that changes later
     * is not reflected here.
     */
    @NotNull
    private static final String cdnBackgroundUrl =
            AppConfig.getBasePath() + "/SyneTor_cdn_resource/explore_tab_guide_bg.webp";

    public static final void openVideoTab(long channelId, Context context) {
        launchVideoTab(channelId, context);
    }

    @NotNull
    public static final String getCdnBackgroundUrl() {
        return cdnBackgroundUrl;
    }

    private static final void launchVideoTab(long channelId, Context context) {
        try {
            // Build the nested map({"op": "switchTab", "channel": channelId}) and serialize to JSON
            Map<String, Object> innerMap = MapsKt.mapOf(TuplesKt.to("op", "switchTab"),
                                        TuplesKt.to("channel", channelId));
            Gson gson = new Gson();
            // Gson writes the long channel as a JSON number, so channel 42 gives
            // {"op":"switchTab","channel":42}.
            String json = gson.toJson(innerMap);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("moder");
            builder.path("tab/video");
            builder.appendQueryParameter("route_type", "cooperation");
            builder.appendQueryParameter("package_name",
                                         BaseShellApplication.getInstance().getPackageName());
            // The user_id parameter carries the account's access token, not a numeric id.
            builder.appendQueryParameter("user_id", Account.INSTANCE.getAccessToken());
            builder.appendQueryParameter("route_to", "TAB_VIDEO");
            builder.appendQueryParameter("action", "action/resource");
            // appendQueryParameter percent-encodes the JSON, so its braces, quotes and colons
            // survive inside the URI.
            builder.appendQueryParameter("action_params", json);
            String uriString = builder.build().toString();

            // The scheme is not intent:, so parseUri returns a view intent whose data is this URI.
            // A malformed string throws, and the catch below rethrows that failure.
            Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Pinning the package resolves the intent only within this app, not in any other
                // app that handles the scheme.
                intent.setPackage(BaseShellApplication.getInstance().getPackageName());
            }
            // If no activity matches, startActivity throws ActivityNotFoundException, which
            // reaches the caller through the catch.
            context.startActivity(intent);
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves this method unchanged and undeclared; nothing is
            // swallowed or wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type is never produced but lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
