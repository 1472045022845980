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
        val deadline = System.currentTimeMillis() + 30_000
        while (!JaldevelApplication.getJaldevelInstance().initialized2.get() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        assertTrue("app initialized", JaldevelApplication.getJaldevelInstance().initialized2.get())
        return url
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, then follows the screens it opens. */
    fun launch(): Activity {
        startApp()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(launcher, 0)
        assertEquals(1, resolved.size)
        val cls = Class.forName(resolved[0].activityInfo.name).asSubclass(Activity::class.java)
        return follow(Robolectric.buildActivity(cls, launcher.setClassName(app, cls.name)).setup().get())
    }

    /** While the activity has finished after starting another, starts that one as the system does. */
    fun follow(first: Activity): Activity {
        var activity = first
        idle()
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = start(next)
        }
        return activity
    }

    /** Starts the activity of an intent (the system's part of startActivity). */
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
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
        waitFor("signed in") { Account.hasValidSession() }
        waitFor("the login screen hands over") { login.isFinishing || shadowOf(login).peekNextStartedActivity() != null }
        var main: Activity = login
        waitFor("the main screen") {
            main = follow(main)
            main is MainActivity
        }
        return main as MainActivity
    }

    /** Runs the intents that the app sent to its Service (the system's part of startService). */
    fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className != Service::class.java.name) continue
            Robolectric.buildService(Service::class.java, intent).create().startCommand(0, 1)
            idle()
        }
        runJobs()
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

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper (and runs started services) until the condition holds, at most 20 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            runServices()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
