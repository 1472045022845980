package aft.core;

import aft.model.ContentType;

/**
 * One ad slot as AdRequester and AdManager2 hand it out: what was asked for (type, package, ad
 * source) and when it was last refreshed.
 */
public class AdInfo {
    private final ContentType type;
    private final String packageName;
    private final String adSource;
    private long refreshTime;

    public AdInfo(ContentType type, String packageName, String adSource) {
        this.type = type;
        this.packageName = packageName;
        this.adSource = adSource;
    }

    public ContentType getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdSource() {
        return adSource;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }
}
