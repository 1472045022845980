package app.route.registry

import app.route.model.RContext
import app.route.model.RouteIdCollector
import app.route.touch.TouchBinder
import com.lanbevo.context.Aggregatable
import com.lanbevo.identity.exception.DuplicateContextException
import com.lanbevo.identity.exception.UriNotConformException
import com.lanbevo.route.Queries
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.router.exception.RContextNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RouteRegistryTest {

    class EchoAggregate(private val name: String) : Aggregatable {
        override fun onRoute(path: String, queries: Queries, results: Results) {
            when (path) {
                "echo/first" -> results.set(0, Result("$name:" + queries.get(0, "text")))
                else -> throw IllegalArgumentException(path)
            }
        }

        override fun onEvent(msg: String, queries: Queries) {
            events.add("$name:$msg")
        }
    }

    class ShortContext : com.lanbevo.context.AggregateFactory() {
        override val CREATOR: () -> Aggregatable = { EchoAggregate("short") }
        override val URI = "test://com.example.drive"
        override val EVENT_MSGS = listOf("login")
    }

    class LongContext : com.lanbevo.context.AggregateFactory() {
        override val CREATOR: () -> Aggregatable = { EchoAggregate("long") }
        override val URI = "test://com.example.drive.files"
        override val EVENT_MSGS = emptyList<String>()
    }

    class FilesContextId : RContext("test://com.example.drive.files", "1.0")

    @Test
    fun routesFullUriToTheAggregateOfItsLongestContextAndReportsMisses() {
        ShortContext().register()
        LongContext().register()

        val results = Results()
        RouteRegistry.route("test://com.example.drive.files/echo/first", Queries(listOf("text" to "hi")), results)
        assertEquals("long:hi", results.get(0))

        val shortResults = Results()
        RouteRegistry.route("test://com.example.drive/echo/first", Queries("by index"), shortResults)
        assertEquals("short:by index", shortResults.get(0))

        var missed = false
        try {
            RouteRegistry.route("test://com.example.drivex/echo/first", Queries(), Results())
        } catch (e: RContextNotFoundException) {
            missed = true
        }
        assertTrue(missed)

        events.clear()
        RouteRegistry.emit("login", Queries())
        assertEquals(listOf("short:login"), events)
    }

    @Test
    fun touchRunsTheActionForARegisteredContextAndTheMissActionOtherwise() {
        ShortContext().register()
        val ran = ArrayList<String>()
        TouchBinder.bind("test://com.example.drive") { ran.add("hit") }.miss { ran.add("miss") }
        TouchBinder.bind("test://com.example.none") { ran.add("hit2") }.miss { ran.add("miss2") }
        assertEquals(listOf("hit", "miss2"), ran)
    }

    @Test
    fun idCollectorChecksUrisAndDuplicates() {
        val collector = RouteIdCollector()
        collector.addContext("test://com.example.drive.files", FilesContextId::class.java.name)
        collector.addContext("test://com.example.absent", "test.not.packed.AbsentContextId")
        collector.build()
        assertEquals(1, collector.contextIds.size)

        var duplicate = false
        try {
            collector.addContext("test://com.example.drive.files", FilesContextId::class.java.name)
        } catch (e: DuplicateContextException) {
            duplicate = true
        }
        assertTrue(duplicate)

        val wrongUri = RouteIdCollector()
        wrongUri.addContext("test://com.example.other", FilesContextId::class.java.name)
        var notConform = false
        try {
            wrongUri.build()
        } catch (e: UriNotConformException) {
            notConform = true
        }
        assertTrue(notConform)
        assertFalse(RouteRegistry.isRegistered("test://com.example.other"))
    }

    companion object {
        val events = ArrayList<String>()
    }
}
