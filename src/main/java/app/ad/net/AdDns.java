/*
 * Resolves host names for the ad HTTP client from a configured host-to-IP list, falling back to
 * the system resolver when the host is blocked, no list is available, the host has no usable
 * entry, or resolution throws. The list comes from the "aft_config" preference (tagged "cloud")
 * or, when that is empty, from AdDnsConfig.getConfig() (tagged "def"), and is parsed again on
 * every lookup. Each outcome goes to reportLookup with a success flag and message; a success also
 * passes the entry's source to AdDnsConfig.recordDnsSource.
 */
package app.ad.net;

import aft.util.AppContextHolder;
import aft.util.Prefs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fort.andJni.JniLib1691025539;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDns implements Dns {

    public AdDns() {
        JniLib1691025539.cV(this, 530);
    }

    private static void reportLookup(String host, boolean success, String message) {
        JniLib1691025539.cV(host, success, message, 531);
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String host) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            // A blocked host skips config parsing, and the empty list then takes the "no dns
            // config" fallback.
            List<DnsInfo> entries = AdDnsConfig.isHostBlocked(host) ? new ArrayList<>() : loadDnsEntries();
            if (entries.size() <= 0) {
                reportLookup(host, false, "no dns config");
                return Dns.SYSTEM.lookup(host);
            }
            String ips = "";
            String source = "def";
            for (DnsInfo info : entries) {
                // This is an exact, case-insensitive match and the first match wins, so entry
                // order matters.
                if (host.equalsIgnoreCase(info.getHost())) {
                    ips = info.getIps();
                    source = info.getSource();
                    break;
                }
            }
            if (TextUtils.isEmpty(ips)) {
                reportLookup(host, false, "no ips for this host");
                return Dns.SYSTEM.lookup(host);
            }
            String[] ipList = ips.split(",");
            if (ipList.length == 0) {
                reportLookup(host, false, "illegal ips");
                return Dns.SYSTEM.lookup(host);
            }
            for (String ip : ipList) {
                // A literal IP is parsed without a network query; any element that fails throws
                // into the catch below.
                addresses.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
            }
            // OkHttp tries returned addresses in order, so shuffling spreads connections across
            // the configured IPs.
            Collections.shuffle(addresses);
            reportLookup(host, true, "");
            AdDnsConfig.recordDnsSource(host, source);
            return addresses;
        } catch (Exception e) {
            reportLookup(host, false, e.getMessage());
            // Addresses already added from earlier ips stay in the list, so this result can mix
            // configured and system addresses; an UnknownHostException from the system lookup
            // reaches the caller.
            addresses.addAll(Dns.SYSTEM.lookup(host));
            return addresses;
        }
    }

    /**
     * Returns the "ad_dns_list" entries, or an empty list when both configs are empty,
     * "ad_dns_switch" is present and false, or parsing fails.
     */
    private List<DnsInfo> loadDnsEntries() {
        List<DnsInfo> entries = new ArrayList<>();
        String source="def";
        String dnsSplicedCfg = AdDnsConfig.getConfig();
        String bigCfg = Prefs.getString(AppContextHolder.getContext(), "aft_config", "");
        if (TextUtils.isEmpty(bigCfg)) {
            if (TextUtils.isEmpty(dnsSplicedCfg)) return entries;
            bigCfg = dnsSplicedCfg;
        } else {
            source="cloud";
        }
        try {
            JSONObject parent = new JSONObject(bigCfg);
            // A missing switch key counts as on.
            if (parent.has("ad_dns_switch") && !parent.optBoolean("ad_dns_switch")) return entries;
            // When the cloud config lacks "ad_dns_list", the list is read from the spliced config
            // but every entry is still tagged "cloud"; if that config is empty, the JSON parse
            // throws and the catch returns an empty list.
            JSONArray list = (!parent.has("ad_dns_list") ? new JSONObject(dnsSplicedCfg) : parent).getJSONArray("ad_dns_list");
            for (int p = 0, len = list.length(); p < len; p++) {
                DnsInfo info = new DnsInfo();
                // optString gives "" for a missing field, so an entry without "ips" still matches
                // its host and then takes the "no ips for this host" fallback.
                info.setHost(list.getJSONObject(p).optString("host"));
                info.setIps(list.getJSONObject(p).optString("ips"));
                info.setSource(source);
                entries.add(info);
            }
            return entries;
        } catch (Exception ignored) {
        }
        return entries;
    }

    /**
     * One parsed list entry; toString leaves out source.
     */
    private static class DnsInfo {
        private String host;
        private String ips;
        private String source;
        @NonNull
        @Override
        public String toString() {
            return "DnsInfo{" +
                    "host='" + host + '\'' +
                    ", ips='" + ips + '\'' +
                    '}';
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getIps() {
            return ips;
        }

        public void setIps(String ips) {
            this.ips = ips;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

}
