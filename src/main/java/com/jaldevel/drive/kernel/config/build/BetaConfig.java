package com.jaldevel.drive.kernel.config.build;

/** Whether this build is a beta (test-channel) build; this one is not. */
public final class BetaConfig {

    public static final boolean isBeta = false;

    private BetaConfig() {
    }
}
