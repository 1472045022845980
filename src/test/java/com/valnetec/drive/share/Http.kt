package com.valnetec.drive.share

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import server.AppServer
import server.Store
import com.valnetec.drive.host.SignIn

/** Requests to the replacement as another client of the user (input a test makes, answers it reads). */
object Http {
    fun post(user: Store.User, path: String, vararg form: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(AppServer.url() + path).post(body).header("Cookie", "ndus=${user.ndus}").build()
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body!!.string()) }
    }

    fun get(user: Store.User, pathAndQuery: String): JSONObject {
        val req = Request.Builder().url(AppServer.url() + pathAndQuery).header("Cookie", "ndus=${user.ndus}").build()
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body!!.string()) }
    }
}

/** SignIn.waitFor (it runs the app's started services and scheduled jobs on each round). */
fun until(what: String, condition: () -> Boolean) = SignIn.waitFor(what, condition)
