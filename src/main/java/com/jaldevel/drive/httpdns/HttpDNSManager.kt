/*
 * Resolves host names to IP addresses over DNS-over-HTTPS and keeps the results in in-memory maps
 * and a content-provider table. resolveIp reads the ipv6 cache, then the ipv4 cache, and on a miss
 * calls parseDns. parseDns queries A and then AAAA records through requestDns, and saveAnswers
 * fills both caches and rewrites the stored rows for the host. preloadHost runs the same parse in
 * a coroutine after certain HTTP failures, and a separate bypass set records hosts for
 * isBypassHost. Resolution and the bypass check both depend on remoteSwitch, which is fixed for
 * the process on first use.
 */
package com.jaldevel.drive.httpdns

import android.content.ContentValues
import android.content.Context
import androidx.annotation.WorkerThread
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.mediation.common.CommonMediator
import com.jaldevel.drive.mediation.host.HostUrlMediator
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The type Http dns manager.
 */
object HttpDNSManager {
    // dns 缓存版本号，进程内只加载一次
    private val cacheVersion: Long by lazy {
        // Read once per process on first access; the value is also written into every saved row as
        // its cache version.
        CommonMediator.getTimestamp()
    }
    /**
     * Because this is derived from cacheVersion, a value of zero or less turns the lookups off:
     * resolveIp returns an empty string and isBypassHost returns false.
     */
    private val remoteSwitch: Boolean by lazy {
        cacheVersion > 0
    }
    /**
     * Maps a host to the addresses from its last successful answer; an entry is replaced whole,
     * never merged, and only when the new list is non-empty.
     */
    private val ipv4Cache = ConcurrentHashMap<String, List<String>>()
    private val ipv6Cache = ConcurrentHashMap<String, List<String>>()

    /**
     * The cache of not dns url host.
     */
    private val dnsBypassHosts: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Tracks whether the API host is in the bypass set, so the account's config flag is written
     * only when that state changes.
     */
    private var dnsBypassEnabled = false

    /**
     * Hosts whose parse is in flight; a second parseDns for the same host returns an empty string
     * instead of starting a duplicate request.
     */
    private val pendingParses = ConcurrentLinkedQueue<String>()
    private val pendingPreloads = ConcurrentLinkedQueue<String>()

    /**
     * 获取域名对应的 ip，优先 ipv6，无缓存时同步解析
     */
    @JvmStatic
    @WorkerThread
    fun resolveIp(context: Context, host: String?): String {
        // An empty string means no address; callers get it when the switch is off, the host is
        // blank, or resolution fails.
        if (!isRemoteSwitchOn() || host.isNullOrBlank()) {
            return ""
        }
        // ipv6 优先
        ipv6Cache[host]?.firstOrNull()?.let {
            // IPv6 literals are wrapped in brackets so they can sit in a URL authority, e.g. a
            // cached 2001:db8::1 yields "[2001:db8::1]".
            if (it.isNotBlank()) {
                return "[$it]"
            }
        }
        ipv4Cache[host]?.firstOrNull()?.let {
            if (it.isNotBlank()) {
                return it
            }
        }
        // On a cache miss this resolves synchronously, blocking the calling thread for the HTTP
        // round trips.
        return parseDns(context, host, false)
    }

    /**
     * 是否为 dns 相关的网络异常
     */
    @JvmStatic
    fun isDnsNetworkError(exception: IOException): Boolean {
        return exception is UnknownHostException || exception is SocketTimeoutException
    }

    /**
     * 解析 [host] 的 dns，[isIo] 为 true 时在协程中解析并直接返回空串
     *
     * @param host 请求的域名
     */
    private fun parseDns(context: Context, host: String, isIo: Boolean): String {
        // A concurrent caller for the same host gets an empty string at once rather than waiting
        // for the first result.
        if (pendingParses.contains(host)) {
            return ""
        }
        pendingParses.add(host)

        // Every exit path removes host from pendingParses so later calls can retry.
        val parse: () -> String = parse@{
            HttpDnsStatistics.reportRequest("dns_parse_start")
            // 先请求 A 记录
            if (requestDns(host, 1, context)) {
                pendingParses.remove(host)
                HttpDnsStatistics.reportRequest("dns_parse_success")
                // Returns the first cached A address, or an empty string if none was stored.
                return@parse ipv4Cache[host]?.firstOrNull() ?: ""
            }

            // 当 A 记录失败 再请求 ipv6 记录
            if (requestDns(host, 28, context)) {
                // Reached only when the A query failed; the AAAA result is returned bracketed, as
                // in resolveIp.
                pendingParses.remove(host)
                HttpDnsStatistics.reportRequest("dns_parse_success")
                ipv6Cache[host]?.let {
                    val ipv6 = it.firstOrNull()
                    if (!ipv6.isNullOrBlank()) {
                        return@parse "[$ipv6]"
                    }
                }
            }
            pendingParses.remove(host)
            ""
        }

        // With isIo true the caller gets an empty string immediately, and the result only reaches
        // the caches for later resolveIp calls.
        return if (isIo) {
            GlobalScope.launch { parse() }
            ""
        } else {
            parse()
        }
    }

    /**
     * request dns by host
     *
     * @param host 请求的域名
     * @param dnsType dns 记录类型，1 为 A 记录，28 为 AAAA 记录
     * @return 解析并缓存成功返回 true，false otherwise
     */
    @WorkerThread
    private fun requestDns(host: String, dnsType: Int, context: Context): Boolean {
        // Any exception from the request, including timeouts, leaves response null and is only
        // logged.
        var response: DNSResponse? = null
        try {
            val dnsHttpService = dnsServer
            response = dnsHttpService(host, dnsType).body()
        } catch (e: Exception) {
            e.e()
        }
        // 解析成功且有应答时缓存结果
        if (response != null && response.status == 0 && !response.answer.isNullOrEmpty()) {
            // Success needs status 0, a non-empty answer list, and at least one A or AAAA record
            // saved.
            if (saveAnswers(host, response.answer!!, context)) {
                return true
            }
        }

        // Errors are reported only for the A query, so each parse reports at most one error.
        if (dnsType == 1) {
            if (response != null) {
                HttpDnsStatistics.reportError(host, response.status?.toString() ?: "-1")
            } else {
                HttpDnsStatistics.reportError(host, "responseNull")
            }
        }
        return false
    }

    /**
     * 将 dns 应答写入内存缓存与数据库
     *
     * @param host 请求的域名
     * @return 有可用的 ipv4 或 ipv6 时返回 true
     */
    @WorkerThread
    private fun saveAnswers(host: String, dnsList: List<DNSAnswerResponse>, context: Context): Boolean {
        // Null entries in the answer list are dropped before processing.
        val answers = arrayListOf<DNSAnswerResponse>()
        // 过滤错误的数据
        dnsList.filterNotNullTo(answers)
        val ipValues = arrayListOf<ContentValues>()
        var ipv4List: ArrayList<String>? = null
        var ipv6List: ArrayList<String>? = null

        answers.forEach {
            when (it.type) {
                1, 28 -> {
                    if (it.type == 1) {
                        (ipv4List ?: arrayListOf<String>().also { list ->
                            ipv4List = list
                        }).add(it.data)
                    } else {
                        (ipv6List ?: arrayListOf<String>().also { list ->
                            ipv6List = list
                        }).add(it.data)
                    }
                    // Each kept answer becomes one row holding the host, the address, the record
                    // type and the process cache version.
                    ContentValues {
                        HttpDNSIPContract.DOMAIN - host
                        HttpDNSIPContract.IP - it.data
                        HttpDNSIPContract.DNS_TYPE - it.type
                        HttpDNSIPContract.CACHE_VERSION - cacheVersion
                    }
                }

                else -> null
            }?.let {
                ipValues.add(it)
            }
        }

        // The lists are created lazily, so a null list means no record of that type, and that
        // type's cache entry is left untouched.
        ipv4List?.takeIf(List<String>::isNotEmpty)?.run {
            ipv4Cache[host] = this
        }

        ipv6List?.takeIf(List<String>::isNotEmpty)?.run {
            ipv6Cache[host] = this
        }

        // Old rows for the host are deleted before the new ones are inserted, so the table holds
        // only the latest answer set; with no usable rows it is left as it was.
        if (ipValues.isNotEmpty()) {
            context.contentResolver {
                HttpDNSIPContract.IPS.delete(
                    context
                ).where(HttpDNSIPContract.DOMAIN).values(host)
                HttpDNSIPContract.IPS + ipValues
            }
        }

        // True when either list has an address, which requestDns treats as success.
        return (ipv4List?.takeIf(List<String>::isNotEmpty) != null) ||
                ipv6List?.takeIf(List<String>::isNotEmpty) != null
    }

    /**
     * 远端开关，dns 缓存版本号大于零时开启解析
     */
    fun isRemoteSwitchOn() =
        remoteSwitch

    /**
     * 预解析，仅处理可重试的 httpCode，在协程中异步解析域名
     */
    @WorkerThread
    fun preloadHost(httpCode: Int, preloadHost: String?) {
        // 简单做一下过滤
        if (!isRetryableStatus(httpCode) || preloadHost.isNullOrBlank()) {
            return
        }

        // Each host is preloaded at most once per process, since entries are never taken out of
        // pendingPreloads.
        if (pendingPreloads.contains(preloadHost)) {
            return
        }
        pendingPreloads.add(preloadHost)

        val context = BaseShellApplication.getContext()
        // parseDns still skips the host if a synchronous parse for it is in flight.
        parseDns(context, preloadHost, true)
    }

    /**
     * 是否是不走 dns 的地址
     */
    fun isBypassHost(host: String) =
        isRemoteSwitchOn() && dnsBypassHosts.contains(host)

    /**
     * 添加 dns 绕过的域名
     */
    fun addBypassHost(httpCode: Int, host: String, isAddStat: Boolean) {
        // Only the codes accepted by isRetryableStatus (400, 404, 408, 500, 504) add a host.
        if (!isRetryableStatus(httpCode)) {
            return
        }

        dnsBypassHosts.add(host)
        // Only the API host toggles the persisted flag, which is stored under the account name as
        // key.
        if (!dnsBypassEnabled && host == HostUrlMediator.getApiHost()) {
            dnsBypassEnabled = true
            ConfigManager2.getInstance().putBoolean(CommonMediator.getAccountName(), true)
        }

        if (isAddStat) {
            HttpDnsStatistics.reportRequest("not_dns_url_host_error")
        }
    }

    /**
     * 移除 dns 绕过的域名
     */
    fun removeBypassHost(host: String) {
        // Nothing is taken out of dnsBypassHosts; only the API host resets the flag and config
        // value, and only if the flag was set.
        if (!dnsBypassEnabled) {
            return
        }

        if (host == HostUrlMediator.getApiHost()) {
            dnsBypassEnabled = false
            ConfigManager2.getInstance().putBoolean(CommonMediator.getAccountName(), false)
        }
    }

    /**
     * 待处理的httpCode
     */
    private fun isRetryableStatus(code: Int) =
        code == 400 || code == 404 || code == 500 || code == 504 || code == 408
}
