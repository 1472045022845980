package server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

/**
 * VIP: the billing is a store's service and is not rebuilt; it answers unpaid, so nobody is VIP
 * here. The products (which no call of the app can make) come from vip-products.json; the VIP page
 * lists them, each with the app's buy bridge link, as the service's page does.
 */
class VipArea(private val store: Store) : Area {

    private val products: List<JSONObject> by lazy {
        val file = listOf(File("stubs/server/vip-products.json"), File(System.getProperty("user.dir"), "stubs/server/vip-products.json"))
            .first { it.exists() }
        JSONArray(file.readText()).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
    }

    override fun serve(req: Req): MockResponse? = when (req.path) {
        "/rest/2.0/membership/proxy/user" -> withUser(req) { memberInfo() }
        "/rest/2.0/membership/proxy/product" -> withUser(req) {
            vipAnswer(JSONObject().put("product_infos", array(products.map { product(it) })).put("server_time", now()))
        }
        "/wap/commercial/vip" -> page(req)
        else -> null
    }

    private fun withUser(req: Req, then: (Store.User) -> MockResponse): MockResponse =
        store.user(req)?.let(then) ?: vipAnswer(JSONObject(), -6)

    /** proxy/user?method=query: the billing answers unpaid, so the member is never VIP. */
    private fun memberInfo(): MockResponse = vipAnswer(JSONObject().put("data", JSONObject()
        .put("member_info", JSONObject()
            .put("is_vip", 0).put("can_trial", 0).put("is_auto_renew", 0).put("renew_time", 0)
            .put("renew_price", 0).put("raw_price", 0).put("vip_end_time", 0).put("vip_left_time", 0)
            .put("show_grace_tips", 0).put("vip_end_time_without_grace", 0))
        .put("pay_center_version", 1)))

    /** A product as the app reads it (ProductInfoResponse); nobody owns one, so each can be bought. */
    private fun product(p: JSONObject): JSONObject = JSONObject(p.toString())
        .put("can_buy", 1).put("can_trial", 0).put("status", 0).put("is_auto_renewing", 0)
        .put("svip_start_time", 0).put("svip_end_time", 0).put("vip_start_time", 0).put("vip_end_time", 0)

    /** The VIP page: the products, each with its buy link (the page's call of the app's pay bridge). */
    private fun page(req: Req): MockResponse {
        val from = req.param("from").orEmpty()
        val items = products.joinToString("\n") { p ->
            val params = JSONObject()
                .put("productId", p.getString("product_id"))
                .put("googleProductId", p.getString("google_product_id"))
                .put("isAutoRenew", p.optInt("can_auto_renew") == 1)
                .put("from", "vip_page_$from")
            val link = "moder://x/pay/buyProduct?params=" + URLEncoder.encode(params.toString(), "UTF-8")
            "<li class=\"product\"><span class=\"name\">${p.getString("product_name")}</span> " +
                "<span class=\"price\">${p.getDouble("google_price")} ${p.getString("google_currency")}</span> " +
                "<a class=\"buy\" href=\"$link\">Buy</a></li>"
        }
        return MockResponse().setHeader("Content-Type", "text/html;charset=utf-8").setBody(
            "<!DOCTYPE html><html><head><title>Premium</title></head><body><ul>\n$items\n</ul></body></html>"
        )
    }

    private fun now() = System.currentTimeMillis() / 1000

    /** The membership envelope: error_code / error_msg / request_id. */
    private fun vipAnswer(body: JSONObject, code: Int = 0): MockResponse = json(body
        .put("error_code", code)
        .put("error_msg", if (code == 0) "succ" else "error $code")
        .put("request_id", System.nanoTime().toString()))
}
