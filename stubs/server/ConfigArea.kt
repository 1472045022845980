package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.io.File

/**
 * The Remote Config values (GET /remoteconfig, a JSON object of key -> string value), which the app's
 * Remote Config fetches: no call of the app makes them, so they come from the data file
 * stubs/server/remote-config.json (an object value is served as its JSON text). A test may put a value.
 */
class ConfigArea : Area {

    val values: MutableMap<String, String> by lazy {
        val data = JSONObject(File(DATA_FILE).readText())
        java.util.Collections.synchronizedMap(data.keys().asSequence().associateWithTo(LinkedHashMap()) { data.get(it).toString() })
    }

    override fun serve(req: Req): MockResponse? {
        if (req.path != PATH) return null
        return json(synchronized(values) { JSONObject(values.toMap()) })
    }

    companion object {
        const val DATA_FILE = "stubs/server/remote-config.json"
        const val PATH = "/remoteconfig"
    }
}
