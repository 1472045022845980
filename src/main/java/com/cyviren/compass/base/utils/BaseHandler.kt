package com.cyviren.compass.base.utils

import android.os.Message
import java.lang.ref.WeakReference

/**
 * An [IEventHandler] bound weakly to a screen (activity, fragment...): a message reaches
 * [handleMessage] with the screen only while the screen is still alive. Subclasses name their
 * filter canHandle, acceptsWhat, accepts, acceptsMessage, isRefreshMessage, isHandledWhat or acceptsMessageType;
 * each falls through to the next, so the one a subclass overrides decides.
 */
open class BaseHandler<T : Any>(reference: T?) : IEventHandler {
    private val ref = WeakReference(reference)

    val reference: T?
        get() = ref.get()

    override fun handleMessage(message: Message) {
        val target = ref.get() ?: return
        handleMessage(target, message)
    }

    open fun handleMessage(reference: T, message: Message) {
        onHandleMessage(reference, message)
    }

    /** The other name of [handleMessage(reference, message)][handleMessage] that subclasses override. */
    open fun onHandleMessage(reference: T, message: Message) {
    }

    override fun canHandle(what: Int): Boolean = acceptsWhat(what)

    open fun acceptsWhat(what: Int): Boolean = accepts(what)

    open fun accepts(what: Int): Boolean = acceptsMessage(what)

    open fun acceptsMessage(what: Int): Boolean = isRefreshMessage(what)

    open fun isRefreshMessage(what: Int): Boolean = isHandledWhat(what)

    open fun isHandledWhat(what: Int): Boolean = acceptsMessageType(what)

    open fun acceptsMessageType(what: Int): Boolean = canHandleMessage(what)
}
