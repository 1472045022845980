package com.cyviren.compass.home.tips;

import com.jaldevel.drive.kernel.ClientInfo;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

public final class HomeTipsUris {
    /**
     * Must stay declared above the URI fields, which read it while the class initializes.
     */
    @NotNull
    private static final String authority = ClientInfo.AppConstants.PACKAGE_NAME + ".home.tips";

    @NotNull
    private static final String promptUri = "content://" + authority + "/prompt";

    @NotNull
    private static final String popupUri = "content://" + authority + "/popup";

    @NotNull
    private static final String guideUri = "content://" + authority + "/guide";

    @NotNull
    private static final String couponUri = "content://" + authority + "/coupon";

    /**
     * Unlike the other URIs, this is a public non-final field, so an assignment anywhere changes
     * what every later reader sees.
     */
    @JvmField
    @NotNull
    public static String clearDataUri = "content://" + authority + "/clearData";

    public static final String getAuthority() {
        return authority;
    }

    @NotNull
    public static final String getCouponUri() {
        return couponUri;
    }

    @NotNull
    public static final String getPopupUri() {
        return popupUri;
    }

    @NotNull
    public static final String getPromptUri() {
        return promptUri;
    }

    @NotNull
    public static final String getGuideUri() {
        return guideUri;
    }


}
