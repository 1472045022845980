/*
 * Each method builds a new implementation and hands it to its matching mediator;
 * MediationInitializer calls all four.
 */
package com.cyviren.compass.component.mediation;

import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.config.ConfigMediator;
import com.jaldevel.drive.mediation.host.HostUrlMediator;
import com.jaldevel.drive.mediation.stat.StatTracker;

public final class MediationRegistry {

    public static final void registerCommonMediation() {
        CommonMediator.setMediation(new CommonMediationImpl());
    }

    public static final void registerConfigMediation() {
        // Config mediation is installed through init rather than through setMediation like the
        // other three.
        ConfigMediator.init(new ConfigMediationImpl());
    }

    public static final void registerHostMediation() {
        HostUrlMediator.setMediation(new HostUrlMediationImpl());
    }

    public static final void registerStatMediation() {
        StatTracker.setMediation(new StatMediationImpl());
    }
}
