/*
 * Stand-in for the app's own ad SDK's error value (com.jallevio.ads.AdError), which is not in the
 * tree: a code and a message, with the errors that the aft loaders report.
 */
package com.jallevio.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError PARAMETER_ERROR = new AdError(1002, "Parameter Error");
    public static final AdError DIS_CONDITION_ERROR = new AdError(1003, "Condition Not Met");
    public static final AdError NO_VAST_CONTENT_ERROR = new AdError(1004, "No Vast Content");
    public static final AdError DOWNLOAD_VAST_ERROR = new AdError(1005, "Download Vast Error");
    public static final AdError DOWNLOAD_VIDEO_ERROR = new AdError(1006, "Download Video Error");
    public static final AdError UNKNOWN_ERROR = new AdError(2000, "Unknown Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + errorMessage + "}";
    }
}
