package com.torsavio.united.json.efficiency;

/** Settings of the efficient JSON adapters. */
public final class EfficiencyJsonConfig {
    /** When set, lookup failures that the adapters recover from are printed. */
    public static boolean DEBUG = false;

    private EfficiencyJsonConfig() {
    }
}
