/*
 * Holds the base OkHttpClient that wires in AdDns and AdEventListener; AdClientFactory makes each
 * per-host client from it, so they inherit both. getInstance returns whatever JniLib1691025539
 * supplies for its call.
 */
package app.ad.net;

import com.fort.andJni.JniLib1691025539;

import okhttp3.OkHttpClient;

public class AdHttpClient {
    public final OkHttpClient client;

    private AdHttpClient() {
        client = new OkHttpClient.Builder()
                .dns(new AdDns())
                .eventListener(new AdEventListener())
                .build();
    }

    private static class InstanceHolder {
        private static final AdHttpClient instance = new AdHttpClient();
    }

    public static AdHttpClient getInstance() {
        return (AdHttpClient) JniLib1691025539.cL(500);
    }
}
