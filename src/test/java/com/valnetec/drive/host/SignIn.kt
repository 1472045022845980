package com.valnetec.drive.host

import android.app.Activity
import android.content.Intent
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Looper
import android.os.Parcel
import android.webkit.WebView
import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.service.JobService
import com.cyviren.compass.service.Service
import com.cyviren.compass.ui.MainActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import server.AppServer
import java.util.concurrent.atomic.AtomicInteger

/**
 * A user's way into the app, shared by the tests: the replacement of the servers is started and the
 * setting points at it, the app starts from the launcher (the splash routes by session), and a
 * sign-in does the login page's part that no script runs here: it posts the page's form and hands the
 * bridge URL of the answer to the login screen's WebViewClient, as the page would.
 */
object SignIn {
    private val names = AtomicInteger()

    /** A name that no other test's user has. */
    fun newName(): String = "user${System.nanoTime() % 100000}_${names.incrementAndGet()}"

    /** Starts the servers' replacement and the app's core start (as the splash waits for it). */
    fun startApp(): String {
        val url = AppServer.start()
        connectBoundServices()
        // Frames come with the clock, as on a device: an endless animation can't keep one idle() from returning.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        // A new application per test, but the sandbox keeps the app's singletons: start signed out as a new device does.
        if (Account.hasValidSession()) Account.logout(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 30_000
        while (!JaldevelApplication.getJaldevelInstance().initialized2.get() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        assertTrue("app initialized", JaldevelApplication.getJaldevelInstance().initialized2.get())
        return url
    }

    /** The app's screens, oldest first, with the screen and request code that started each. */
    private val screens = mutableListOf<Activity>()
    private val startedBy = HashMap<Activity, Pair<Activity, Int>>()
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    /** The screen on top. */
    fun top(): Activity = screens.last()

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, then follows the screens it opens. */
    fun launch(): Activity {
        startApp()
        screens.clear()
        startedBy.clear()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(launcher, 0)
        assertEquals(1, resolved.size)
        start(launcher.setClassName(app, resolved[0].activityInfo.name))
        waitFor("a screen after the splash") { screens.size > 1 || top().isFinishing }
        return top()
    }

    /** Starts the activity of an intent and puts it on top (the system's part of startActivity). */
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent)
        controllers += controller
        val activity = controller.setup().get()
        screens += activity
        return activity
    }

    /**
     * The system's part between screens: starts what a screen started, hands a finished screen's
     * result to the screen that asked for it and drops it. True when something changed.
     */
    fun settle(): Boolean {
        var changed = false
        // The started list is the app's, not a screen's: what was started is taken as asked by the screen on top.
        while (screens.isNotEmpty()) {
            val parent = screens.last()
            val next = shadowOf(parent).nextStartedActivityForResult ?: break
            if (next.intent.component == null) continue
            val started = start(next.intent)
            startedBy[started] = parent to next.requestCode
            changed = true
        }
        for (screen in screens.filter { it.isFinishing }) {
            startedBy[screen]?.let { (parent, code) ->
                if (code >= 0 && parent in screens) shadowOf(parent).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            }
            screens.remove(screen)
            destroy(screen)
            changed = true
        }
        return changed
    }

    /** The screens on the stack, oldest first. */
    fun screens(): List<Activity> = screens.toList()

    /** The controller that made a screen (a test drives its lifecycle through it). */
    fun controllerOf(screen: Activity) = controllers.first { it.get() === screen }

    /** The system's end of a screen that left the stack: it stops and is destroyed. */
    fun destroy(screen: Activity) {
        screens.remove(screen)
        val controller = controllers.firstOrNull { it.get() === screen } ?: return
        controllers.remove(controller)
        runCatching { controller.pause().stop().destroy() }
    }

    /** The login screen's web view. */
    fun webView(activity: Activity): WebView {
        var found: WebView? = null
        waitFor("the login page's web view") {
            found = findWebView(activity.window.decorView)
            found != null && shadowOf(found).lastLoadedUrl != null
        }
        return found!!
    }

    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * On the login screen: posts the page's form with the name and password as the page does and, when
     * the answer is the bridge URL, hands it to the screen's WebViewClient. Returns the answer's status.
     */
    fun submitLoginForm(login: Activity, name: String, password: String): Int {
        val web = webView(login)
        val pageUrl = shadowOf(web).lastLoadedUrl
        val client = OkHttpClient.Builder().followRedirects(false).build()
        val page = client.newCall(Request.Builder().url(pageUrl).build()).execute().use { it.body!!.string() }
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
        val form = FormBody.Builder().add("username", name).add("password", password).build()
        val target = okhttp3.HttpUrl.Builder().scheme("http").host(java.net.URI(pageUrl).host)
            .port(java.net.URI(pageUrl).port).build().resolve(action)!!
        client.newCall(Request.Builder().url(target).post(form).build()).execute().use { answer ->
            val bridge = answer.header("Location")
            if (answer.code == 302 && bridge != null) {
                shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, bridge)
                idle()
            }
            return answer.code
        }
    }

    /** From the launcher to the main screen as a signed-in user (a new name makes a new user). */
    fun signIn(name: String = newName(), password: String = "secret"): MainActivity {
        val login = launch()
        assertEquals("the launcher leads a new user to the login screen",
            "AccountWebViewActivity", login.javaClass.simpleName)
        submitLoginForm(login, name, password)
        waitFor("signed in on the main screen") { Account.hasValidSession() && screens.isNotEmpty() && top() is MainActivity }
        return top() as MainActivity
    }

    /**
     * Opens the main screen's drawer (the user menu) as a swipe or a tap on the avatar does; the host draws
     * no frames, so the drawer opens without its slide animation.
     */
    fun openDrawer(main: MainActivity) {
        main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(com.valnetec.drive.R.id.drawer_layout)
            .openDrawer(androidx.core.view.GravityCompat.START, false)
        idle()
    }

    /** Clicks the view under the root whose text is the given text (a button or a row as a user taps it). */
    fun clickText(root: android.view.View, text: String) {
        val view = findText(root, text) ?: throw AssertionError("no view shows \"$text\"")
        reach(view)
        var clickable: android.view.View = view
        while (!clickable.isClickable && clickable.parent is android.view.View) clickable = clickable.parent as android.view.View
        clickable.performClick()
        idle()
    }

    /** Taps the view (a long press when [long]) as a person does: only a view that [reach] finds on the screen. */
    fun tap(view: android.view.View, long: Boolean = false) {
        reach(view)
        if (long) view.performLongClick() else view.performClick()
        idle()
    }

    /** Taps the list's row at the position (a long press when [long]) as a person does: the row must be on the screen. */
    fun tapItem(list: android.widget.AdapterView<*>, position: Int, long: Boolean = false, id: Long = list.adapter.getItemId(position)) {
        layoutPass(list)
        // The user scrolls the list to the row first.
        if (position !in list.firstVisiblePosition..list.lastVisiblePosition) {
            list.setSelection(position)
            layoutPass(list)
        }
        val row = list.getChildAt(position - list.firstVisiblePosition)
            ?: throw AssertionError("row $position of ${name(list)} is not on the screen (rows ${list.firstVisiblePosition}..${list.lastVisiblePosition})")
        reach(row)
        if (long) list.onItemLongClickListener.onItemLongClick(list, row, position, id) else list.performItemClick(row, position, id)
        idle()
    }

    /**
     * What a person can tap: after a layout pass of its window the view is shown and has a size inside the
     * window; otherwise the test fails naming the view.
     */
    fun reach(view: android.view.View) {
        unreachable(view)?.let { throw AssertionError(it) }
    }

    /** Why a person can't see or tap the view (after a layout pass of its window), or null when they can. */
    fun unreachable(view: android.view.View): String? {
        layoutPass(view)
        if (!view.isShown) return "${name(view)} is not shown"
        if (view.width <= 0 || view.height <= 0) return "${name(view)} has no size (${view.width}x${view.height})"
        // The user scrolls it into view first (a scrolling parent brings it in).
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        idle()
        val inWindow = android.graphics.Rect()
        if (!view.getGlobalVisibleRect(inWindow) || inWindow.isEmpty) {
            val mine = windowRect(view)
            val outside = generateSequence(view.parent as? android.view.View) { it.parent as? android.view.View }
                .firstOrNull { !android.graphics.Rect.intersects(windowRect(it), mine) }
            return "${name(view)} (${view.width}x${view.height} at $mine) is outside " +
                (outside?.let { "${name(it)} (${it.width}x${it.height} at ${windowRect(it)})" } ?: "the window")
        }
        return null
    }

    private fun windowRect(view: android.view.View): android.graphics.Rect {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return android.graphics.Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    /** A finger's swipe from right to left across the view (to the next page): only a view that [reach] finds on the screen. */
    fun swipeLeft(view: android.view.View) {
        drag(view, 0.9f, 0.5f, 0.1f, 0.5f)
        idle()
    }

    /** A finger's pull from the view's top down across it (pull to refresh): only a view that [reach] finds on the screen. */
    fun pullDown(view: android.view.View) = drag(view, 0.5f, 0.01f, 0.5f, 0.8f)

    /** A finger's drag across the view, from and to points given as fractions of its width and height. */
    private fun drag(view: android.view.View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        reach(view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val start = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            val x = at[0] + view.width * (fromX + (toX - fromX) * step / 10)
            val y = at[1] + view.height * (fromY + (toY - fromY) * step / 10)
            val event = android.view.MotionEvent.obtain(start, start + step * 10L, action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        send(android.view.MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) send(android.view.MotionEvent.ACTION_MOVE, step)
        send(android.view.MotionEvent.ACTION_UP, 10)
    }

    /** Draws the screen's window to the PNG file. */
    fun draw(screen: Activity, file: String) = draw(screen.window, file)

    /** Draws the window (a screen's or a dialog's) to the PNG file. */
    fun draw(window: android.view.Window, file: String) {
        val decor = window.decorView
        // As a device's frame does, the window is measured and laid out before it is drawn (a list whose rows
        // changed since its last layout would otherwise draw rows that it no longer has).
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(decor.width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(decor.height, android.view.View.MeasureSpec.EXACTLY))
        decor.layout(decor.left, decor.top, decor.right, decor.bottom)
        val bitmap = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
        decor.draw(android.graphics.Canvas(bitmap))
        java.io.File(file).parentFile?.mkdirs()
        java.io.FileOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun layoutPass(view: android.view.View) {
        view.rootView.requestLayout()
        idle()
    }

    private fun name(view: android.view.View): String {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" }.orEmpty()
        return "${view.javaClass.simpleName}${id?.let { " @id/$it" }.orEmpty()}$text"
    }

    fun findText(view: android.view.View, text: String): android.view.View? = when {
        view is android.widget.TextView && view.text.toString() == text && view.isShown -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private var ending = false

    /** The app's services: one instance of each takes every start and bind, as on a device, until the test's end. */
    private val services = LinkedHashMap<Class<*>, org.robolectric.android.controller.ServiceController<out android.app.Service>>()

    private fun service(intent: Intent, cls: Class<out android.app.Service>) =
        services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }

    /** Runs the intents that the app sent to its Service (the system's part of startService). */
    fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className != Service::class.java.name) continue
            service(intent, Service::class.java).withIntent(intent).startCommand(0, 1)
            idle()
        }
        runJobs()
    }

    /**
     * The system's part of bindService: a bind (on the main thread) to a service of the app makes the service or
     * takes its running instance, and Robolectric hands the binder of its onBind to the connection.
     */
    private fun connectBoundServices() {
        ending = false
        val field = ShadowInstrumentation::class.java.getDeclaredField("serviceConnectionDataForIntent").apply { isAccessible = true }
        val connected = Class.forName(ShadowInstrumentation::class.java.name + "\$ServiceConnectionDataWrapper")
            .getDeclaredConstructor(android.content.ComponentName::class.java, android.os.IBinder::class.java).apply { isAccessible = true }
        field.set(Shadow.extract(ShadowInstrumentation.getInstrumentation()), object : HashMap<Intent.FilterComparison, Any>() {
            override fun getOrDefault(key: Intent.FilterComparison, defaultValue: Any): Any {
                val intent = key.intent
                val cls = runCatching { Class.forName(intent.component!!.className).asSubclass(android.app.Service::class.java) }.getOrNull()
                if (ending || containsKey(key) || cls == null || Looper.myLooper() != Looper.getMainLooper()) return super.getOrDefault(key, defaultValue)
                return connected.newInstance(intent.component, service(intent, cls).get().onBind(intent))
            }
        })
    }

    /** Runs once each job that the app scheduled for its JobService (the system's part of JobScheduler.schedule). */
    fun runJobs() {
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)
        while (true) {
            val job = scheduler.allPendingJobs.firstOrNull { it.service.className == JobService::class.java.name } ?: break
            scheduler.cancel(job.id)
            val params = JobParameters::class.java.declaredConstructors.filter { c -> c.parameterTypes.none { it == Parcel::class.java } }
                .maxByOrNull { it.parameterCount }!!.let { c ->
                    c.isAccessible = true
                    c.newInstance(*c.parameterTypes.map {
                        when (it) {
                            Int::class.javaPrimitiveType -> 0
                            Long::class.javaPrimitiveType -> 0L
                            Boolean::class.javaPrimitiveType -> false
                            else -> null
                        }
                    }.toTypedArray()) as JobParameters
                }
            JobParameters::class.java.getDeclaredField("transientExtras").apply { isAccessible = true }.set(params, job.transientExtras)
            JobParameters::class.java.getDeclaredField("jobId").apply { isAccessible = true }.set(params, job.id)
            Robolectric.buildService(JobService::class.java).create().get().onStartJob(params)
            idle()
        }
    }

    /**
     * The end of a test (AppTestEnvironment): the screens this helper started are destroyed and the user
     * signed out, as when the app's process ends, so that the next test's app (a new application in the
     * same sandbox, whose singletons stay) starts as a new device does.
     */
    fun tearDown() {
        // The process ends: a screen's onDestroy that binds a service is no longer connected (nor makes one).
        ending = true
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
        // The public pool holds this test's shares only: the next test's feed starts from its own, as on a new server.
        server.PublicShares.all().forEach { server.PublicShares.withdraw(it.shareId) }
        // The Remote Config values that this test put on the server are gone: the next test's app starts from the server's own.
        val config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate()
        val fetched = System.currentTimeMillis() + 5_000
        while (!config.isComplete && System.currentTimeMillis() < fetched) Thread.sleep(10)
        if (controllers.isEmpty()) return
        controllers.clear()
        screens.clear()
        startedBy.clear()
        if (Account.hasValidSession()) Account.logout(RuntimeEnvironment.getApplication())
        // Glide's memory (a singleton's) starts empty in the next test, as in a new process: the images that the
        // destroyed screens released are recycled into its pool now, not during the next test, and the pool emptied.
        idle()
        val glide = com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication())
        glide.clearMemory()
        idle()
        glide.bitmapPool.clearMemory()
        Thread.sleep(100)
        // As when the system stops a screen or a service: the preferences' pending writes are done (Robolectric
        // drops them at the test's end, and a job's thread that waits for one would wait for ever).
        runCatching { Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null) }
    }

    /** Runs the main looper's tasks that are due, and those of the next 50 ms. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    /**
     * A device draws each frame, and the drawing steps a view's running scroll (a pager's page change, a list's
     * fling); Robolectric draws none, so a wait steps them on the top screen as its frames would.
     */
    private fun drawFrame() {
        fun step(view: android.view.View) {
            view.computeScroll()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) step(view.getChildAt(i))
        }
        screens.lastOrNull()?.window?.decorView?.let(::step)
    }

    /** Idles the main looper (and runs started services) until the condition holds, at most 20 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            drawFrame()
            runServices()
            while (settle()) idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}

/** Taps the view as a person does (SignIn.tap: only a view shown with a size inside its window). */
fun android.view.View.tap() = SignIn.tap(this)
