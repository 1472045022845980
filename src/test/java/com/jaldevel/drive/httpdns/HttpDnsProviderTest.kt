package com.jaldevel.drive.httpdns

import android.content.ContentValues
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The resolved addresses of a host, replaced in the httpdns provider as the manager saves an answer. */
@RunWith(RobolectricTestRunner::class)
class HttpDnsProviderTest {
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    private fun save(host: String, vararg ips: String) {
        resolver.delete(HttpDNSIPContract.IPS, "domain=?", arrayOf(host))
        resolver.bulkInsert(HttpDNSIPContract.IPS, ips.map { ip ->
            ContentValues().apply { put("domain", host); put("ip", ip); put("dns_type", 1); put("cache_version", 7L) }
        }.toTypedArray())
    }

    private fun ips(host: String): List<String> =
        resolver.query(HttpDNSIPContract.IPS, arrayOf("ip"), "domain=?", arrayOf(host), "ip")!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun aNewAnswerReplacesTheHostsAddresses() {
        save("a.example", "192.0.2.1", "192.0.2.2")
        save("b.example", "192.0.2.9")
        save("a.example", "192.0.2.3")

        assertEquals(listOf("192.0.2.3"), ips("a.example"))
        assertEquals(listOf("192.0.2.9"), ips("b.example"))
    }
}
