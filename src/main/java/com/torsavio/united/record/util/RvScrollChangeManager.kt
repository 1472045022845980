/*
 * Fans out a RecyclerView's scroll changes to every added ScrollChangeCallback. attachTo binds one
 * list, once, and installs the listener only on API 23 and above; on older versions callbacks are
 * never called. Callbacks may be added before or after attaching, and each receives the current
 * and previous scroll positions as given.
 */
package com.torsavio.united.record.util

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CopyOnWriteArrayList

class RvScrollChangeManager {
    private lateinit var rv: RecyclerView
    private val callbacks = CopyOnWriteArrayList<ScrollChangeCallback>()

    fun addCallback(callback: ScrollChangeCallback) {
        synchronized(callbacks) {
            callbacks += callback
        }
    }

    fun attachTo(rv: RecyclerView): RvScrollChangeManager {
        if (this::rv.isInitialized) return this
        this.rv = rv

        // 6.0之后使用精准接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.rv.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int) {
                    synchronized(callbacks) {
                        callbacks.forEach {
                            it.onCallback(view, curX, curY, lastX, lastY)
                        }
                    }
                }
            })
        }

        return this
    }
}
