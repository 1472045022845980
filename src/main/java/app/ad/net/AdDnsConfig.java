/*
 * Static helpers for the ad DNS configuration: reading the spliced config, checking whether a host
 * is blocked, recording which source answered a lookup, and logging. Every public method hands its
 * arguments to JniLib1691025539 and returns its result; removeAdDnsHost is the one method whose
 * logic is written here in Java.
 */
package app.ad.net;

import android.text.TextUtils;

import com.fort.andJni.JniLib1691025539;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDnsConfig {

    private final static AtomicBoolean initialized = new AtomicBoolean(false);
    private static boolean enabled = true;
    private static String cachedConfig = "";
    static String logTag = "fhdi";
    private final static Map<String, Long> hostTimestamps =new ConcurrentHashMap<>();
    private final static Map<String, String> hostIpCache = new ConcurrentHashMap<>();


    static String getConfig() {
        // Holds the class lock for the whole call, so concurrent getConfig calls run one at a
        // time.
        synchronized (AdDnsConfig.class) {
			return (String) JniLib1691025539.cL(501);
		}
    }

    public static boolean isActive() {
        return JniLib1691025539.cZ(506);
    }


    public static void logError(String bundle, CallRecord.Stage stage, int errCode, Exception cause) {
        JniLib1691025539.cV(bundle, stage, errCode, cause, 502);
    }

    public static void recordDnsSource(String host, String source) {
        JniLib1691025539.cV(host, source, 503);
    }

    public static boolean isHostBlocked(String host) {
        return JniLib1691025539.cZ(host, 504);
    }

    /**
     * Returns cfg with each "ad_dns_list" entry whose host equals bundle removed, e.g. hosts a, b,
     * a with bundle "a" leave only b. The match is case-sensitive, unlike the lookup in AdDns. An
     * empty cfg or bundle, or a cfg without the list, comes back unchanged; unparsable JSON gives
     * "".
     */
    private static String removeAdDnsHost(String cfg, String bundle) {
        if (TextUtils.isEmpty(cfg) || TextUtils.isEmpty(bundle)) return cfg;
        try {
            JSONObject root = new JSONObject(cfg);
            if (root.has("ad_dns_list")) {
                JSONArray narrowList = new JSONArray(), temp = root.getJSONArray("ad_dns_list");
                for (int p = 0; p < temp.length(); p++) {
                    if (!TextUtils.equals(temp.getJSONObject(p).optString("host"), bundle)) {
                        narrowList.put(temp.getJSONObject(p));
                    }
                }
                root.put("ad_dns_list", narrowList);
                return root.toString();
            }
        } catch (Exception ignored) {
            cfg = "";
        }
        return cfg;
    }


    public static void logDebug(String msg) {
        JniLib1691025539.cV(msg, 505);
    }

    public static void logInfo(String msg) {
        JniLib1691025539.cV(msg, 507);
    }

    private static void logWarn(String msg) {
        JniLib1691025539.cV(msg, 508);
    }

}
