/*
 * Fans battery fractions out to observers kept in a thread-safe set. The init block builds a
 * receiver whose ACTION_BATTERY_CHANGED branch turns the intent into a level/scale fraction and
 * hands it to notifyObservers. The battery low/okay and power connect/disconnect actions fall into
 * empty branches, and any exception in handling is passed to the crash handler.
 */
package com.torsavio.united.core.os.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.crash.GaeaExceptionCatcher
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

@Tag("BatteryObservable")
object BatteryObservable {
    interface IObserver {
        fun onBatteryLevel(battery: Float)
    }

    /**
     * Only positive fractions are delivered, so a zero level, or a negative result from missing
     * extras, reaches no observer.
     */
    private fun notifyObservers(level: Float) {
        if (level > 0) {
            for (listener in observers) {
                listener.onBatteryLevel(level)
            }
        }
    }

    /**
     * Backed by ConcurrentHashMap, so the loop in notifyObservers can run while the set is changed
     * without a ConcurrentModificationException.
     */
    private val observers = Collections.newSetFromMap(ConcurrentHashMap<IObserver, Boolean>())

    init {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    // A null intent or a null action ends handling early without notifying anyone.
                    intent ?: return
                    when (intent.action ?: return) {
                        Intent.ACTION_BATTERY_LOW,
                        Intent.ACTION_BATTERY_OKAY, -> {
                        }
                        Intent.ACTION_BATTERY_CHANGED -> {
                            notifyObservers(intent.getBatteryFraction())
                        }

                        Intent.ACTION_POWER_CONNECTED,
                        Intent.ACTION_POWER_DISCONNECTED, -> {
                        }
                        else -> {
                            //ignore
                        }
                    }
                }catch (error:Throwable){
                    // Errors from reading the intent or from observer callbacks are caught here
                    // rather than escaping onReceive.
                    GaeaExceptionCatcher.handler(error)
                }
            }
        }
    }


}
