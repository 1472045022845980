package com.jaldevel.drive.kernel.core.settings;

/** The one kernel switch that start-up sets (KernelBootstrap turns it off). */
public final class KernelFlags {

    private static volatile boolean flag;

    private KernelFlags() {
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    public static boolean getFlag() {
        return flag;
    }
}
