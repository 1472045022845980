package com.cyviren.compass.base.utils

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageDispatcherTest {

    private class Recorder(private val accepted: Set<Int>) : IEventHandler {
        val received = mutableListOf<Message>()
        override fun handleMessage(message: Message) {
            received.add(Message.obtain(message))
        }

        override fun canHandle(what: Int) = what in accepted
    }

    private class Screen {
        val handled = mutableListOf<Int>()
    }

    private class ScreenHandler(screen: Screen) : BaseHandler<Screen>(screen) {
        override fun acceptsWhat(what: Int) = what == 5012

        override fun handleMessage(reference: Screen, message: Message) {
            reference.handled.add(message.what)
        }
    }

    private val registered = mutableListOf<IEventHandler>()

    private fun register(handler: IEventHandler) {
        MessageDispatcher.registerHandler(handler)
        registered.add(handler)
    }

    @After
    fun tearDown() {
        registered.forEach { MessageDispatcher.unregisterHandler(it) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun messagesReachOnlyHandlersThatAcceptThem() {
        val transfer = Recorder(setOf(5017))
        val other = Recorder(setOf(1090))
        register(transfer)
        register(other)

        val data = Bundle().apply { putBoolean("message_extra_data", true) }
        MessageDispatcher.ActionTracker.sendMessage(5017, 3, 4, data)
        idle()

        assertEquals(1, transfer.received.size)
        val message = transfer.received[0]
        assertEquals(5017, message.what)
        assertEquals(3, message.arg1)
        assertEquals(4, message.arg2)
        assertTrue(message.data.getBoolean("message_extra_data"))
        assertTrue(other.received.isEmpty())
    }

    @Test
    fun unregisteredHandlersHearNothingAndRegisteringTwiceDeliversOnce() {
        val handler = Recorder(setOf(200))
        register(handler)
        MessageDispatcher.instance.registerHandler(handler)
        MessageDispatcher.dispatch(200)
        idle()
        assertEquals(1, handler.received.size)

        MessageDispatcher.actionTracker.unregister(handler)
        MessageDispatcher.sendEmptyMessage(200)
        idle()
        assertEquals(1, handler.received.size)
    }

    @Test
    fun delayedMessagesWaitForTheirTime() {
        val handler = Recorder(setOf(5013))
        register(handler)
        MessageDispatcher.sendMessageDelayed(5013, 1, -1, null, 200L, null)
        idle()
        assertTrue(handler.received.isEmpty())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, handler.received.size)
    }

    @Test
    fun baseHandlerUsesTheFilterItsSubclassOverridesAndPassesItsScreen() {
        val screen = Screen()
        register(ScreenHandler(screen))
        MessageDispatcher.sendMessage(5012)
        MessageDispatcher.sendMessage(5011)
        idle()
        assertEquals(listOf(5012), screen.handled)
    }
}
