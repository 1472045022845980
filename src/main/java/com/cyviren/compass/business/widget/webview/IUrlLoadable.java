package com.cyviren.compass.business.widget.webview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Loads a url into the web view of the given fragment.
 */
public interface IUrlLoadable {
    /**
     * url may be null or empty; implementations choose what an empty address shows.
     */
    void loadUrl2(@NonNull BaseWebViewFragment webViewFragment, @Nullable String url);

    /** The same as {@link #loadUrl2}, under the name the web screens call. */
    default void loadUrl(@NonNull BaseWebViewFragment webViewFragment, @Nullable String url) {
        loadUrl2(webViewFragment, url);
    }
}
