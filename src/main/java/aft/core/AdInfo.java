package aft.core;

import aft.model.ContentType;

/**
 * One ad slot as AdRequester and AdManager2 hand it out: what was asked for (type, package, ad
 * source, CTA label and flags) and when it was last refreshed.
 */
public class AdInfo {
    private final ContentType type;
    private final String packageName;
    private final String adSource;
    private String ctaButtonLabel;
    private boolean countClick;
    private boolean hideTitle;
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

    public AdInfo setOptions(String ctaButtonLabel, boolean countClick, boolean hideTitle) {
        this.ctaButtonLabel = ctaButtonLabel;
        this.countClick = countClick;
        this.hideTitle = hideTitle;
        return this;
    }

    public String getCtaButtonLabel() {
        return ctaButtonLabel;
    }

    public boolean isCountClick() {
        return countClick;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }
}
