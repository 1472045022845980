/*
 * Builds and caches one OkHttpClient per host key, each made from the shared AdHttpClient base
 * client so it keeps that client's DNS resolver and event listener while setting its own timeouts,
 * retry and redirect policy. Later calls for a cached host get the existing client, so their
 * timeout, retry and poolKey arguments have no effect. Connection pools are either private to one
 * client or shared through poolCache by poolKey. All lookup and creation runs under the class
 * lock.
 */
package app.ad.net;

import aft.util.AppContextHolder;
import aft.util.Prefs;

import android.text.TextUtils;

import com.fort.andJni.JniLib1691025539;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class AdClientFactory {
    /**
     * Keyed by host, not by poolKey or settings, so two callers passing the same host with
     * different timeouts both receive whichever client was built first.
     */
    private static final ConcurrentHashMap<String, OkHttpClient> clientCache = new ConcurrentHashMap<>();


    /**
     * Filled only for hosts without a private pool; different hosts given the same poolKey share
     * connections from one pool.
     */
    private static final ConcurrentHashMap<String,ConnectionPool> poolCache = new ConcurrentHashMap<>();
    private static final List<String> specialHosts = Arrays.asList(
            "TrackHelper","multi_download"
    );

    public static OkHttpClient getOrCreateClient(String host, String poolKey
            , boolean retryOnConnectionFailure, int connectTimeout, int timeout) {
        // The lock makes check-then-create atomic, so two threads asking for the same host never
        // build two clients, and one poolKey never gets two pools; the concurrent maps alone would
        // not prevent either.
        synchronized (AdClientFactory.class) {
            OkHttpClient client = clientCache.get(host);
            if (client != null) return client;

            AdHttpClient instance = AdHttpClient.getInstance();
            // Timeouts are in milliseconds, so connectTimeout 3000 gives a three second connect
            // limit; the write and read limits both use timeout.
            OkHttpClient.Builder builder = instance.client.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    ;
            // The "TrackHelper" key never follows HTTP or HTTPS redirects, so its callers see the
            // 3xx response itself.
            if(TextUtils.equals(host,"TrackHelper")){
                builder.followRedirects(false)
                        .followSslRedirects(false);
            }
            else {
                boolean redirect = allowsRedirects(host);
                builder.followRedirects(redirect)
                        .followSslRedirects(redirect);
            }
            if(isPrivatePoolHost(host)){
                // A fresh pool with OkHttp's default sizing, so this host shares no connections
                // with any other client.
                builder.connectionPool(new ConnectionPool());
            }else {
                ConnectionPool connectionPool = poolCache.get(poolKey);
                if(connectionPool == null){
                    // Keeps up to the "ad_conn_pool_size" preference idle connections (5 when
                    // unset), each for at most five minutes.
                    connectionPool = new ConnectionPool(Prefs.getInt(AppContextHolder.getContext(), "ad_conn_pool_size",5), 5, TimeUnit.MINUTES);
                    poolCache.put(poolKey,connectionPool);
                }
                builder.connectionPool(connectionPool);
            }

            OkHttpClient subClient = builder.build();
            clientCache.put(host, subClient);
            return clientCache.get(host);
        }
    }
    private static boolean isPrivatePoolHost(String host){
        return JniLib1691025539.cZ(host, 555);
    }
    private static boolean allowsRedirects(String host){
        return JniLib1691025539.cZ(host, 556);
    }
}
