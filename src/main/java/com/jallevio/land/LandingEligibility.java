/*
 * Accepts ad data only when it and its landing info are non-null and the landing type is the
 * string "8".
 */
package com.jallevio.land;

import aft.ad.AdData;

public class LandingEligibility {
    public static boolean isEligible(AdData adData){
        if( adData == null || adData.getLandingInfo() == null ){
            return false;
        }
        if(!adData.getLandingInfo().landingType.equals("8")){
            return false;
        }
        return true;
    }
}
