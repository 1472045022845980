/*
 * Sends a name string to a handler when a lifecycle owner resumes or is destroyed. Each
 * BluetoothNameLife calls back into its manager on ON_RESUME and ON_DESTROY. On destroy it first
 * sends its destroy name, then stops observing and removes its entry from lifeObservers.
 */
package com.torsavio.united.core.os.bluetooth

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class BluetoothNameManager : LifecycleObserver {

    private class BluetoothNameLife : LifecycleObserver {
        private lateinit var manager: BluetoothNameManager
        private lateinit var destroyName: String
        private lateinit var resumeName: String

        fun unobserveAndRemove(life: LifecycleOwner) {
            life.lifecycle.removeObserver(this)
            manager.removeLife(life)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            manager.sendName(resumeName)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(life: LifecycleOwner) {
            manager.sendName(destroyName)
            unobserveAndRemove(life)
        }

    }

    private lateinit var handler: NameHandler
    private lateinit var lifeObservers: MutableMap<LifecycleOwner, BluetoothNameLife>

    private fun removeLife(life: LifecycleOwner) {
        // Removal is expected on the main thread; the assert only fires when JVM assertions are
        // enabled.
        assert(Looper.getMainLooper().thread == Thread.currentThread()) { "removeBluetoothNameLife use in ui thread" }
        lifeObservers.remove(life)
    }

    private fun sendName(name: String) {
        // Dropping pending messages with what 2 first means only the latest name stays queued.
        handler.removeMessages(2)
        handler.sendMessage(
            handler.obtainMessage(2, name)
        )
    }
}
