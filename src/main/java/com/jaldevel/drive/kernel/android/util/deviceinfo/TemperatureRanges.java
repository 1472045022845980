/*
 * Holds one shared closed Kotlin range from -30.0 to 100.0, both ends included, returned through a
 * raw-typed getter.
 */
package com.jaldevel.drive.kernel.android.util.deviceinfo;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class TemperatureRanges {
    @NotNull
    private static final ClosedFloatingPointRange<Double> temperatureRange = RangesKt.rangeTo(-30.0, 100.0);
    
    public static final ClosedFloatingPointRange getTemperatureRange() {
        return temperatureRange;
    }
}
