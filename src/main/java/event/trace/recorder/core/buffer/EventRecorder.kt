package event.trace.recorder.core.buffer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The last [CAPACITY] app events, newest first, kept in memory so that a user's feedback can carry
 * what happened just before it. The oldest event is dropped when the buffer is full.
 */
object EventRecorder {

    private const val CAPACITY = 200

    private val events = ArrayDeque<String>()

    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun record(event: String) {
        val line = "${dateFormat.format(Date())} $event"
        synchronized(events) {
            events.addFirst(line)
            if (events.size > CAPACITY) events.removeLast()
        }
    }

    @JvmStatic
    fun getEvents(): List<String> = synchronized(events) { events.toList() }
}
