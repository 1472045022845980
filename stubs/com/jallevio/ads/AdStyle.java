/*
 * Stand-in for the app's own ad SDK's full-screen ad styles (com.jallevio.ads.AdStyle), which is
 * not in the tree.
 */
package com.jallevio.ads;

public enum AdStyle {
    INTERSTITIAL,
    REWARDED_AD
}
