package com.telravo.library;

/**
 * Version strings of the P2P kernel ("2.2.61.0"): compared part by part as numbers, a missing or
 * non-numeric part counting as 0.
 *
 * checkUpdate is a stand-in: the native kernel and its update server are not part of this build
 * (P2P is off, see README), so there is never a newer kernel to fetch.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /** Negative, zero or positive as a is older than, the same as or newer than b. */
    public static int compareVersion(String a, String b) {
        return compareVersionParts(a, b, Integer.MAX_VALUE);
    }

    /** Like compareVersion, over the first count parts only. */
    public static int compareVersionParts(String a, String b, int count) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        int parts = Math.min(count, Math.max(left.length, right.length));
        for (int i = 0; i < parts; i++) {
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stand-in: no kernel update is looked for (see the class comment). */
    public static void checkUpdate(String currentVersion, String updateUrl, String appDataDir, String libDir) {
        Logger2.log("kernel update skipped: version " + currentVersion);
    }
}
