package com.cyviren.compass.ui;

/**
 * The home screen's callback for the deferred deep link of a first launch: the
 * {@link BanAdultDeepLinkHandler} for that activity.
 */
class MainDeepLinkCallback extends BanAdultDeepLinkHandler {
    MainDeepLinkCallback(MainActivity activity) {
        super(new MainActivityCallback(activity));
    }
}
