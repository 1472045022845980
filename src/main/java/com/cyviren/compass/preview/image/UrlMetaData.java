/*
 * Holds an image URL built by P2pQualityHelper, either from an id with the account's secret key or
 * from signed request parts, both at getQuality(true).
 */
package com.cyviren.compass.preview.image;

import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.P2pQualityHelper;

public class UrlMetaData implements IMetaData {
    private String url;

    public UrlMetaData(String id) {
        initUrl(id);
    }

    private void initUrl(String id) {
        this.url = P2pQualityHelper.buildUrl(
                Account.INSTANCE.getSecretKey(),
                id,
                P2pQualityHelper.getQuality(true));
    }

    public UrlMetaData(String origin, String server, String user, String ktm, String ps, String ssig) {
        this.url = P2pQualityHelper.buildSignedUrl(origin, server, user, ktm, ps, ssig, P2pQualityHelper.getQuality(true));
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public void setUrl(String url) {
        // Stored as given, without resizing.
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
