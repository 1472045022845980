/*
 * Stand-in for the app's own ad SDK's bid request (com.jallevio.request.AdRequest), which is not in
 * the tree: the placement that an RTB loader asks an ad for.
 */
package com.jallevio.request;

public class AdRequest {
    private final String placementId;

    public AdRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
