/*
 * Stand-in for the app's servers (its cloud-drive API, share, offline download, resources...), which
 * can't be reached from here. It is compiled for the tests and the README's start command only, never
 * into the app: okhttp's MockWebServer with one Dispatcher that hands each path to a small class per
 * area. Every answer is computed from the request and the in-memory Store; nothing is canned.
 * Sign-in is a sign-in service and is not rebuilt: AccountArea serves a plain login form whose target
 * makes or finds the user and answers with the page's bridge URL.
 */
package server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** One area of the servers: answers the requests whose path it knows, null for the others. */
fun interface Area {
    fun serve(req: Req): MockResponse?
}

object AppServer {
    /** The setting that points the app at its servers (read by AppConfig). */
    const val SETTING = "compass.server.url"

    /** The setting that points the app's Remote Config at its values here (read by FirebaseRemoteConfig). */
    const val CONFIG_SETTING = "compass.remoteconfig.url"

    val store = Store()

    /** The areas, asked in turn; the first answer wins. Each area answers the paths of its own part of the app. */
    private val areas: List<Area> = listOf(
        AccountArea(store),
        ProfileArea(store),
        SafeboxArea(store),
        VipArea(store),
        // before FilesArea: both answer taskquery, each for its own task ids (FilesArea refuses others)
        UnzipArea(store),
        FilesArea(store),
        ShareArea(store),
        CloudDownloadArea(store),
        MediaArea(store),
        ResourceArea(store),
        GroupArea(store),
        TransferArea(store),
        ConfigArea(),
    )

    /** The running area of that class (for a test that reads what an area keeps beside the store). */
    fun <T : Area> area(type: Class<T>): T = areas.filterIsInstance(type).first()

    private var server: MockWebServer? = null

    /** Starts the replacement once (on a free port), points the setting at it and returns its URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(Req(request))
            }
            it.start()
            server = it
        }
        val url = running.url("/").toString().trimEnd('/')
        System.setProperty(SETTING, url)
        System.setProperty(CONFIG_SETTING, url + ConfigArea.PATH)
        return url
    }

    fun url(): String = start()

    private fun handle(req: Req): MockResponse {
        if (System.getenv("SERVER_LOG") != null) System.err.println("server: ${req.method} ${req.raw.requestUrl}")
        for (area in areas) {
            val answer = try {
                area.serve(req)
            } catch (e: Exception) {
                e.printStackTrace()
                return MockResponse().setResponseCode(500).setBody(e.toString())
            }
            if (answer != null) return answer
        }
        System.err.println("server: no area for ${req.method} ${req.path}")
        return MockResponse().setResponseCode(404)
    }
}
