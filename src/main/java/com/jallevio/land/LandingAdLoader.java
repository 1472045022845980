/*
 * Starts ad actions through the shared ActionHandler: loadDetailAd passes the detail action data
 * in DETAIL mode, and loadAd passes the plain action data. Both give a result callback whose body
 * is empty.
 */
package com.jallevio.land;

import aft.action.ActionHandler;
import aft.action.ActionMode;
import aft.ad.AdData;

public class LandingAdLoader {

    public static void loadDetailAd(AdData adData){
        ActionHandler.getInstance().performAction(adData.getDetailActionData(), adData, LandingAdLoader::onDetailLoadResult, ActionMode.DETAIL);
    }

    public static void loadAd(AdData adData){
        ActionHandler.getInstance().performAction(adData.getActionData(), adData, LandingAdLoader::onLoadResult);
    }

    private static void onLoadResult(boolean success){
    }
    private static void onDetailLoadResult(boolean success){
    }
}
