package com.cyviren.compass

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.torsavio.kotlin.extension.d

/**
 * The connection AppServiceHelper binds the app's long-running services with: binding keeps the
 * service alive; the binder is kept while the service is connected.
 */
class BoundServiceConnection : ServiceConnection {
    var binder: IBinder? = null
        private set

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        binder = service
        "service connected: $name".d()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
        "service disconnected: $name".d()
    }
}
