/*
 * Single-method callback that reports a power level in percent.
 */
package com.jaldevel.drive.kernel.android.util.monitor.battery;

public interface PowerChangedListener {
    
    void onPowerChanged(int levelPercent);
    
}
