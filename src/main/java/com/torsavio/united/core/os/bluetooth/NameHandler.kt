package com.torsavio.united.core.os.bluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torsavio.united.core.debug.reportException

/**
 * Applies the Bluetooth device name sent as message what=2 (obj: the name) on its looper.
 */
internal class NameHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (msg.what != 2) return
        val name = msg.obj as? String ?: return
        try {
            @Suppress("DEPRECATION", "MissingPermission")
            BluetoothAdapter.getDefaultAdapter()?.setName(name)
        } catch (e: SecurityException) {
            reportException(e, "NameHandler")
        }
    }
}
