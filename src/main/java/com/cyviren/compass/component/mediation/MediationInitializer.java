/*
 * Installs the stat, common, host and config mediation implementations, in that order, when init
 * is called.
 */
package com.cyviren.compass.component.mediation;

public final class MediationInitializer {

    public static final void init() {
        registerAll();
    }

    private static final void registerAll() {
        MediationRegistry.registerStatMediation();
        MediationRegistry.registerCommonMediation();
        MediationRegistry.registerHostMediation();
        MediationRegistry.registerConfigMediation();
    }
}
