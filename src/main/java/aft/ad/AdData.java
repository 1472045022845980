package aft.ad;

/**
 * An ad as the landing pages see it: the link of its action, the link of its detail page and how
 * its landing page is shown.
 */
public class AdData {

    /** How the ad's landing page is shown; "8" is the SDK's own landing page. */
    public static class LandingInfo {
        public String landingType;

        public LandingInfo(String landingType) {
            this.landingType = landingType;
        }
    }

    private final String actionData;
    private final String detailActionData;
    private final LandingInfo landingInfo;

    public AdData(String actionData, String detailActionData, LandingInfo landingInfo) {
        this.actionData = actionData;
        this.detailActionData = detailActionData;
        this.landingInfo = landingInfo;
    }

    public String getActionData() {
        return actionData;
    }

    public String getDetailActionData() {
        return detailActionData;
    }

    public LandingInfo getLandingInfo() {
        return landingInfo;
    }
}
