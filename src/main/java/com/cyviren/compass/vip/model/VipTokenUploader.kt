/*
 * Reports the device's Google Play purchase tokens to the server through the IVip service, and on
 * one path consumes the tokens the server flags with needConsume. startUpload sets the uploading
 * flag, then gives PayProxy.queryPurchaseTokens four lambdas. One runs queryAndObserve in consume
 * mode, one is a per-token filter backed by shouldReportToken, one runs queryAndObserve in report
 * mode, and the last clears the flag. Report mode keeps a per-token daily counter in
 * ConfigManager3 under keys built from the encoded token; shouldReportToken reads it and
 * recordReportFrequency writes it.
 */
package com.cyviren.compass.vip.model

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.international.pay.PayProxy
import com.cyviren.compass.account.Account
import com.cyviren.compass.log.logVipPay
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.vip.domain.IVip
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse

/**
 *
 * Google Token上报器
 * 上报后根据服务端返回确认是否需要消耗订单
 * 是-调用PayProxy.consumePurchase触发消耗
 * 否-记录日志
 * 频控：由客户端按天对单个Token做本地频控
 */
@Tag("VipTokenUploader")
class VipTokenUploader(private val context: Context) {

    // 上传状态标记，避免重复上传
    private var uploading = false

    /**
     * Built from the application context on first use.
     */
    private val payProxy: PayProxy by lazy { PayProxy(context.applicationContext) }

    /**
     * Computed once, on first read, and then fixed for this instance, so an uploader kept past
     * midnight still compares against the earlier day.
     */
    private val currentDay: Lazy<String> = lazy {
        val time = System.currentTimeMillis()
        DateFormatFactory.formatDate(time)
    }

    /**
     * 今天
     */
    private val today: String
        get() = currentDay.value

    /**
     * 根据Token检查是否可以上报token
     *
     * @param token googleplay返回的订单的Token
     * @return [token]今天尚未上报，或今天记录的上报频次<3，返回true，否则false
     * */
    private fun shouldReportToken(token: String): Boolean {
        val dateKeyName = buildDateKey(token)
        val frequencyKeyName = buildFrequencyKey(token)

        val storageDay = ConfigManager3.getInstance().getString(dateKeyName)
        val frequency = ConfigManager3.getInstance().getInt(frequencyKeyName, 0)

        // True when the stored day is not today, or when it is today and the count is below 3.
        // Stored today with 3 gives false; stored yesterday with 5 gives true.
        return if (storageDay == today && frequency < 3 || storageDay != today) {
            true
        } else {
            false
        }
    }

    /**
     * 日期key
     * */
    private fun buildDateKey(token: String) =
        "report_google_sub_token_frequency_date_${EncodeUtil.encode(token, false)}"

    /**
     * 频率key
     */
    private fun buildFrequencyKey(token: String) =
        "report_google_sub_token_frequency_${EncodeUtil.encode(token, false)}"

    /**
     * 记录上报频次
     * */
    private fun recordReportFrequency(tokens: List<String>) {
        // Each token in the batch is counted, whether or not it passed the filter.
        for (token in tokens) {
            val dateKeyName = buildDateKey(token)
            val frequencyKeyName = buildFrequencyKey(token)

            val storageDay = ConfigManager3.getInstance().getString(dateKeyName)
            val frequency = ConfigManager3.getInstance().getInt(frequencyKeyName, 0)

            // Trace for one day: the first report stores 0, then 1, 2 and 3. A check made at 3
            // fails, so a token gets through at most four times a day.
            if (storageDay != today) {
                // 下一天或者第一次上报，频次重新计算
                ConfigManager3.getInstance().putInt(frequencyKeyName, 0)
            } else {
                ConfigManager3.getInstance().putInt(frequencyKeyName, frequency + 1)
            }
            // Writes the date after the count, so the next report on the same day takes the
            // increment branch.
            ConfigManager3.getInstance().putString(dateKeyName, today)
        }
    }

    /**
     * If the activity callback or the IVip service is missing, the safe-call chain ends and
     * nothing is sent or logged.
     */
    private fun queryAndObserve(tokens: ArrayList<String>, onResumeReport: Boolean) {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IVip::class.java.name) as IVip?)
            ?.fetchGooglePayTokens(tokens, false, buildCommonParameters(Account.instance, context))
            ?.observeForever {
                if (it is Result.Success) {
                    if (!it.data.isNullOrEmpty()) {
                        // Report mode only updates the counters. Consume mode never touches them.
                        if (onResumeReport) {
                            recordReportFrequency(tokens)
                        } else {
                            // If the data is not a List, response becomes null. tokenList is then
                            // null, and the else branch logs the reply.
                            val response = it.data as? List<GooglePayTokenResponse>
                            val tokenList = response?.asSequence()?.filter { it.needConsume }
                                ?.map { it.purchaseToken }?.toList()
                            if (!tokenList.isNullOrEmpty()) {
                                // Only tokens the server marked needConsume are consumed; the
                                // consume result is logged as JSON.
                                payProxy.consumePurchase(tokenList) { result ->
                                    val consumeResultText = gson.toJson(result)
                                    logVipPay("-1",
                                        "key_vip_pay_google_token_consume",
                                        "consumeResult = $consumeResultText",
                                        "1")
                                }
                            } else {
                                logVipPay("-1",
                                    "key_vip_pay_onresume_report_token",
                                    "originalJson = ${gson.toJson(tokens)}",
                                    "needConsume = false error response = ${gson.toJson(it.data)}")
                            }
                        }
                    } else {
                        logVipPay("-1",
                            "key_vip_pay_onresume_report_token",
                            "originalJson = ${gson.toJson(tokens)}",
                            "error response = ${gson.toJson(it.data)}")
                    }

                } else if (it is Result.NetworkError) {
                    // A network error records no frequency, so the attempt does not count against
                    // the daily limit.
                    logVipPay("-1",
                        "key_vip_pay_onresume_report_token",
                        "originalJson = ${gson.toJson(tokens)}",
                        "network error response = ${gson.toJson(it.data)}")
                } else if (it is Result.ServerError) {
                    // In report mode a server error still counts as a report, unlike a network
                    // error.
                    if (onResumeReport) {
                        recordReportFrequency(tokens)
                    }
                    logVipPay("-1",
                        "key_vip_pay_onresume_report_token",
                        "originalJson = ${gson.toJson(tokens)}",
                        "server error response = ${gson.toJson(it.data)}")
                } else {
                    logVipPay("-1",
                        "key_vip_pay_onresume_report_token",
                        "originalJson = ${gson.toJson(tokens)}",
                        "error response = ${gson.toJson(it.data)}")
                }
            }
    }

    /**
     * Set at construction, before any observer callback can use it.
     */
    private val gson = Gson()

    /**
     * 启动上传
     */
    fun startUpload() {
        // 检查是否已经在上传中，避免重复执行
        if (uploading) {
            return
        }

        // Set before querying, so later calls return early until the completion lambda clears it.
        uploading = true

        payProxy.queryPurchaseTokens({
            queryAndObserve(it, false)
        }, { token ->
            shouldReportToken(token)
        }, {
            // Report mode: the tokens reaching this lambda are recorded against their daily
            // counters on success or server error.
            queryAndObserve(it, true)
        }) {
            // 上传完成，重置状态
            uploading = false
        }
    }
}
