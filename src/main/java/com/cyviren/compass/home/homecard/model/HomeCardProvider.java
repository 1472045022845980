/*
 * Returns website configurations and website names straight from DeviceUtil, adding no state,
 * caching or filtering of its own.
 */
package com.cyviren.compass.home.homecard.model;

import com.cyviren.compass.config.VDConfigWebsite;
import com.cyviren.compass.util.DeviceUtil;

import org.jetbrains.annotations.NotNull;

public final class HomeCardProvider {

    @NotNull
    public final VDConfigWebsite[] getCards() {
        return DeviceUtil.getWebsiteConfigs();
    }

    @NotNull
    public final String[] getCardNames() {
        return DeviceUtil.getWebsiteNames();
    }

}
