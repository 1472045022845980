package com.jaldevel.drive.kernel.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile carrier that web pages and requests are told about.
 */
public final class CarrierUtils {

    private CarrierUtils() {
    }

    /**
     * The SIM operator's MCC+MNC (e.g. "310260"); "" when there is no SIM, no telephony service or
     * the lookup fails.
     */
    public static String getCarrier(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
