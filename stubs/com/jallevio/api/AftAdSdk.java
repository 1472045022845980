/*
 * Stand-in for the app's own ad SDK entry point (com.jallevio.api.AftAdSdk), which is not in the
 * tree and no registry serves. It keeps the settings and the GDPR status it is given and sets the
 * SDK's application context (aft.util.AppContextHolder); it requests, loads and reports no ad, and
 * never calls the bid host.
 */
package com.jallevio.api;

import android.content.Context;

import com.jallevio.request.CustomBidRequest;

import aft.util.AppContextHolder;

import java.util.HashMap;

public final class AftAdSdk {

    /** Receives the SDK's analysis events. */
    public interface AnalysisListener {
        void onEvent(Context context, String eventId, HashMap<?, ?> infoHashMap);
    }

    public static final class AdSettings {
        public final String appId;
        public final String appKey;
        public final CustomBidRequest.App app;
        public final CustomBidRequest.DeviceInfo deviceInfo;
        public final AnalysisListener analysis;
        public final String bidHost;

        AdSettings(Builder b) {
            appId = b.appId;
            appKey = b.appKey;
            app = b.app;
            deviceInfo = b.deviceInfo;
            analysis = b.analysis;
            bidHost = b.bidHost;
        }
    }

    public static final class Builder {
        private String appId;
        private String appKey;
        private CustomBidRequest.App app;
        private CustomBidRequest.DeviceInfo deviceInfo;
        private AnalysisListener analysis;
        private String bidHost;

        public Builder setAppId(String appId) { this.appId = appId; return this; }

        public Builder setAppKey(String appKey) { this.appKey = appKey; return this; }

        public Builder setApp(CustomBidRequest.App app) { this.app = app; return this; }

        public Builder setDeviceInfo(CustomBidRequest.DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; return this; }

        public Builder setAnalysis(AnalysisListener analysis) { this.analysis = analysis; return this; }

        public Builder setBidHost(String bidHost) { this.bidHost = bidHost; return this; }

        public AdSettings build() { return new AdSettings(this); }
    }

    private static volatile AdSettings settings;
    private static volatile boolean gdprConsent;

    private AftAdSdk() {
    }

    public static Builder getDefaultAdSettingsBuilder() {
        return new Builder();
    }

    public static void setGDPRStatus(Context context, boolean consent) {
        gdprConsent = consent;
    }

    public static boolean getGDPRStatus() {
        return gdprConsent;
    }

    /** Keeps the settings and the context; the stand-in starts no ad request. */
    public static void init(Context context, AdSettings adSettings) {
        AppContextHolder.init(context);
        settings = adSettings;
    }

    public static AdSettings getSettings() {
        return settings;
    }
}
