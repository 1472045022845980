/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's failure callback.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
