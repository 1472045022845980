// Stand-in for the android-startup library's StartupManager (no registry serves the library):
// runs the added startups in dependency order, off or on the main thread as each one asks.
package com.rousetime.startup

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.annotation.ThreadPriority
import com.rousetime.startup.execption.StartupException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StartupManager private constructor(
    private val context: Context,
    startups: List<Startup<*>>,
    private val executor: ExecutorService
) {
    /** The startups in an order where each comes after all of its dependencies. */
    val sorted: List<Startup<*>> = sort(startups)
    private val children = HashMap<Class<*>, MutableList<Startup<*>>>()
    private val latches = HashMap<Class<*>, CountDownLatch>()
    private val results = ConcurrentHashMap<Class<*>, Any>()
    private val mainWait = CountDownLatch(sorted.count { !it.callCreateOnMainThread() && it.waitOnMainThread() })

    init {
        for (startup in sorted) {
            val deps = startup.dependencies().orEmpty()
            latches[startup.javaClass] = CountDownLatch(deps.size)
            for (dep in deps) {
                children.getOrPut(dep) { ArrayList() }.add(startup)
            }
        }
    }

    /** Starts every startup: background ones on the executor, main-thread ones on this thread. */
    fun start(): StartupManager {
        sorted.filter { !it.callCreateOnMainThread() }.forEach { startup -> executor.execute { run(startup) } }
        sorted.filter { it.callCreateOnMainThread() }.forEach { run(it) }
        return this
    }

    /** Waits until every background startup that asked the main thread to wait has finished. */
    fun await() {
        mainWait.await()
    }

    /** Starts all startups, waits for those the main thread waits on, then calls [onReady]. */
    fun startAndAwait(onReady: () -> Unit) {
        start()
        await()
        onReady()
    }

    /** The value that a finished startup's create returned. */
    fun obtainResult(clazz: Class<out Startup<*>>): Any? = results[clazz]

    private fun run(startup: Startup<*>) {
        latches.getValue(startup.javaClass).await()
        if (!startup.callCreateOnMainThread()) {
            startup.javaClass.getAnnotation(ThreadPriority::class.java)?.let {
                Process.setThreadPriority(it.priority)
            }
        }
        try {
            startup.create(context)?.let { results[startup.javaClass] = it }
        } finally {
            children[startup.javaClass]?.forEach { latches.getValue(it.javaClass).countDown() }
            if (!startup.callCreateOnMainThread() && startup.waitOnMainThread()) {
                mainWait.countDown()
            }
        }
    }

    class Builder {
        private val startups = ArrayList<Startup<*>>()
        private var executor: ExecutorService? = null

        fun addStartup(startup: Startup<*>) = apply { startups.add(startup) }

        fun addAllStartup(list: List<Startup<*>>) = apply { startups.addAll(list) }

        fun setExecutor(executor: ExecutorService) = apply { this.executor = executor }

        /** Keeps the startups meant for the current process (see [MultipleProcess]). */
        fun build(context: Context): StartupManager {
            val process = currentProcessName(context)
            val kept = startups.filter { runsIn(it, context.packageName, process) }
            return StartupManager(context, kept, executor ?: Executors.newCachedThreadPool())
        }
    }

    companion object {
        fun runsIn(startup: Startup<*>, packageName: String, process: String?): Boolean {
            val names = startup.javaClass.getAnnotation(MultipleProcess::class.java)?.process
                ?: arrayOf("")
            return names.any { name ->
                val full = when {
                    name.isEmpty() -> packageName
                    name.startsWith(":") -> packageName + name
                    else -> name
                }
                process == null || full == process
            }
        }

        private fun currentProcessName(context: Context): String? {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }

        /** Orders the startups so that each follows its dependencies; a cycle or a dependency that was not added fails. */
        fun sort(startups: List<Startup<*>>): List<Startup<*>> {
            val byClass = LinkedHashMap<Class<*>, Startup<*>>()
            startups.forEach { byClass[it.javaClass] = it }
            val pending = HashMap<Class<*>, Int>()
            val dependents = HashMap<Class<*>, MutableList<Class<*>>>()
            for ((clazz, startup) in byClass) {
                val deps = startup.dependencies().orEmpty()
                for (dep in deps) {
                    if (dep !in byClass) {
                        throw StartupException("${clazz.simpleName} depends on ${dep.simpleName}, which was not added")
                    }
                    dependents.getOrPut(dep) { ArrayList() }.add(clazz)
                }
                pending[clazz] = deps.size
            }
            val ready = ArrayDeque(byClass.keys.filter { pending[it] == 0 })
            val result = ArrayList<Startup<*>>()
            while (ready.isNotEmpty()) {
                val clazz = ready.removeFirst()
                result.add(byClass.getValue(clazz))
                dependents[clazz]?.forEach { child ->
                    val left = pending.getValue(child) - 1
                    pending[child] = left
                    if (left == 0) ready.addLast(child)
                }
            }
            if (result.size != byClass.size) {
                throw StartupException("circular dependency among startups")
            }
            return result
        }
    }
}
