/*
 * Forwards connectivity-change broadcasts to registered callbacks. One receiver is registered on
 * the application context when the first observer is added. On each broadcast it reads the
 * currently active network and passes it to every observer.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.BroadcastStat
import java.util.concurrent.CopyOnWriteArraySet

object NetworkTypeChangeHandler {

    /**
     * Removal matches by equality, so callers must pass the same function instance they added.
     */
    private val observers: CopyOnWriteArraySet<(NetworkInfo?) -> Unit> = CopyOnWriteArraySet()

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If an observer or the stat report throws, the error goes to GaeaExceptionCatcher,
            // and observers after the failing one miss this broadcast.
            runCatching {
                notifyObservers(getActiveNetworkInfo2(context))
                BroadcastStat.reportReceive(intent.action)
            }.onFailure {
                GaeaExceptionCatcher.handler(it)
            }
        }
    }

    fun getActiveNetworkInfo2(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This is null when no network is active, and observers receive that null.
        return cm.activeNetworkInfo
    }

    fun notifyObservers(networkInfo: NetworkInfo?) {
        for (observer in observers) {
            observer.invoke(networkInfo)
        }
    }

    fun addObserver(context: Context, networkTypeObserver: (NetworkInfo?) -> Unit) {
        // The receiver is registered only when the set is empty, so later observers share the
        // existing registration.
        if (observers.size == 0) {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.applicationContext.registerReceiver(networkReceiver, filter)
        }

        if (!observers.contains(networkTypeObserver)) {
            observers.add(networkTypeObserver)
        }
    }

    fun removeObserver(context: Context, networkTypeObserver: (NetworkInfo?) -> Unit) {
        if (observers.contains(networkTypeObserver)) {
            observers.remove(networkTypeObserver)

            // The receiver is only registered while observers exist, so unregister on the last removal only
            if (observers.size == 0) {
                context.applicationContext.unregisterReceiver(networkReceiver)
            }
        }
    }
}
