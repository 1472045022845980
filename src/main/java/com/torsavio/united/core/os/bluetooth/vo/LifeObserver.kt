/*
 * Pairs a lifecycle owner with a callback taking BluetoothInfo lists.
 */
package com.torsavio.united.core.os.bluetooth.vo

import androidx.lifecycle.LifecycleOwner

internal data class LifeObserver(
    val life: LifecycleOwner,
    val observer: (List<BluetoothInfo>) -> Unit
)
