package com.cyviren.compass.ui;

/**
 * Hands the home screen to the helpers that act on it once its start-up work is done (e.g. the
 * ban-adult choice after a deferred deep link).
 */
class MainActivityCallback {
    final MainActivity mainActivity;

    MainActivityCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
