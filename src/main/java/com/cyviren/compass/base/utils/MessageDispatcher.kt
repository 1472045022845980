package com.cyviren.compass.base.utils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app-wide message bus: screens register [IEventHandler]s, anyone sends a message (what,
 * arg1, arg2, data Bundle, obj), and on the main thread each registered handler whose filter
 * accepts the what gets it. Callers reach the one dispatcher as MessageDispatcher itself, or as
 * its INSTANCE, instance, ActionTracker or actionTracker; register/registerHandler/addHandler and
 * unregister/unregisterHandler/removeHandler/cancel, sendMessage/dispatch/track/... are the
 * names that they use for the same acts.
 */
object MessageDispatcher {
    @JvmField
    val instance: MessageDispatcher = this

    @JvmField
    val ActionTracker: MessageDispatcher = this

    @JvmField
    val actionTracker: MessageDispatcher = this

    private val handlers = CopyOnWriteArrayList<IEventHandler>()

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper()) { message ->
            deliver(message)
            true
        }
    }

    private fun deliver(message: Message) {
        for (handler in handlers) {
            if (handler.canHandle(message.what)) {
                handler.handleMessage(message)
            }
        }
    }

    fun registerHandler(handler: IEventHandler?) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler)
        }
    }

    fun unregisterHandler(handler: IEventHandler?) {
        if (handler != null) {
            handlers.remove(handler)
        }
    }

    fun register(handler: IEventHandler?) = registerHandler(handler)

    fun addHandler(handler: IEventHandler?) = registerHandler(handler)

    fun unregister(handler: IEventHandler?) = unregisterHandler(handler)

    fun removeHandler(handler: IEventHandler?) = unregisterHandler(handler)

    fun cancel(handler: IEventHandler?) = unregisterHandler(handler)

    /** Posts the message to the main thread, after [delayMillis] when that is positive. */
    @JvmOverloads
    fun sendMessageDelayed(
        what: Int,
        arg1: Int = 0,
        arg2: Int = 0,
        data: Bundle? = null,
        delayMillis: Long = 0L,
        obj: Any? = null
    ) {
        val message = mainHandler.obtainMessage(what, arg1, arg2, obj)
        if (data != null) {
            message.data = data
        }
        mainHandler.sendMessageDelayed(message, delayMillis.coerceAtLeast(0L))
    }

    @JvmOverloads
    fun sendMessage(what: Int, arg1: Int = 0, arg2: Int = 0, data: Bundle? = null) =
        sendMessageDelayed(what, arg1, arg2, data)

    fun sendMessage(what: Int, bundle: Bundle?) = sendMessageDelayed(what, data = bundle)

    fun sendEmptyMessage(what: Int) = sendMessageDelayed(what)

    @JvmOverloads
    fun dispatch(what: Int, arg1: Int = 0, arg2: Int = 0, data: Bundle? = null, delayMillis: Long = 0L, obj: Any? = null) =
        sendMessageDelayed(what, arg1, arg2, data, delayMillis, obj)

    @JvmOverloads
    fun track(what: Int, arg1: Int = 0, arg2: Int = 0, data: Bundle? = null) =
        sendMessageDelayed(what, arg1, arg2, data)

    fun recordAction(what: Int) = sendMessageDelayed(what)

    @JvmOverloads
    fun sendTaskMessage(what: Int, arg1: Int, arg2: Int, data: Bundle? = null, delayMillis: Long = 0L, obj: Any? = null) =
        sendMessageDelayed(what, arg1, arg2, data, delayMillis, obj)
}
