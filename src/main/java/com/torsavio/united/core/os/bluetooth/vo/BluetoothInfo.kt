package com.torsavio.united.core.os.bluetooth.vo

/** A Bluetooth device as handed to LifeObserver callbacks. */
data class BluetoothInfo(val name: String?, val address: String)
