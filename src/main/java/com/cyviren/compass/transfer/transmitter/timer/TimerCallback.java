/*
 * Abstract hook whose onTick runs each time the timer fires.
 */
package com.cyviren.compass.transfer.transmitter.timer;

public abstract class TimerCallback {
    public abstract void onTick();
}
