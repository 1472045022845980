/*
 * Handles an incoming deep link for the main screen. A share-resource detail link only marks the
 * scheme tag on the adult-content choice dialog. Any other link, or one with a null URI, shows
 * that dialog through the owner's activity, but only when the dialog reports that it should be
 * shown.
 */
package com.cyviren.compass.ui;

import android.net.Uri;

import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLinkParams;
import com.cyviren.compass.shareresource.ui.BanAdultChoiceDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class BanAdultDeepLinkHandler implements Function1<MetaDeepLinkParams, Unit> {
    final MainActivityCallback owner;

    BanAdultDeepLinkHandler(MainActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public Unit invoke(MetaDeepLinkParams params) {
        Uri uri = params.getUri();
        if (uri != null && uri.toString().startsWith("moder://resource/detail?shareId=")) {
            BanAdultChoiceDialog.Companion.markSchemeTag();
        } else if (BanAdultChoiceDialog.Companion.shouldShowChoice()) {
            BanAdultChoiceDialog.Companion.show(owner.mainActivity, false, owner.mainActivity.banAdultDialogListener);
        }

        return null;
    }
}
