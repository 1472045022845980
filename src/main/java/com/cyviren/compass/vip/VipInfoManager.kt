/*
 * Keeps the signed-in account's VIP state and the product and price lists for the VIP purchase
 * page, and publishes each through LiveData. After init registers the login callbacks, a login
 * loads the cached VipInfo for that uid, asks VipManager for a fresh copy, and writes each
 * successful result back to the cache; a logout clears the state. Product lists come from
 * VipManager and prices from PayProxy's Play Billing product query. applyProductPrices joins the
 * two by Google product id, and it is called from both the product path and the price path. Every
 * state change goes through postValue, so LiveData values can lag behind the plain fields that
 * getters such as isVip read.
 */
package com.cyviren.compass.vip

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.TimeProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.core.os.livedata.observeNullable
import com.torsavio.united.international.pay.PayProxy
import com.torsavio.united.international.pay.PurchaseProduct
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.domain.VipManager
import com.cyviren.compass.vip.domain.job.VipInfoConverter
import com.cyviren.compass.vip.domain.job.server.response.FetchVipInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductIdResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.formatPrice
import com.cyviren.compass.vip.model.ProductPrice
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.model.VipState
import com.cyviren.compass.vip.model.VipStateHelper
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.ceil

@Tag("VipInfoManager")
object VipInfoManager {
    /**
     * The source for the synchronous getters (isVip, the speed ratios, remainingDays and others).
     * It is written only by setCurrentVipInfo, which also posts the same value to
     * vipInfoMutableLiveData.
     */
    private var currentVipInfo: VipInfo? = null
    /**
     * Set when a VIP request starts and cleared when its observer receives any Result. It stops
     * plain refreshes from stacking up while a request is in flight.
     */
    private var refreshing: Boolean = false
    /**
     * Kept private so that only this object posts product lists; outside code reads them through
     * the read-only productInfoLiveData.
     */
    private val productInfoMutableLiveData = MutableLiveData<List<ProductInfoResponse>>()
    val productInfoLiveData: LiveData<List<ProductInfoResponse>> = productInfoMutableLiveData
    private val vipInfoMutableLiveData = MutableLiveData<VipInfo?>()
    private val productPriceMutableLiveData = MutableLiveData<List<ProductPrice>?>()
    val productPriceLiveData: LiveData<List<ProductPrice>?>
        get() = productPriceMutableLiveData

    @JvmStatic
    val vipInfoLiveData: LiveData<VipInfo?>
        get() = vipInfoMutableLiveData

    val vipInfo: VipInfo?
        get() = currentVipInfo

    /**
     * Whether the current login account has VIP
     */
    @JvmStatic
    fun isVip(): Boolean {
        // Null VipInfo (logged out, or no cache and no response yet) counts as not VIP.
        return currentVipInfo?.isVip == true
    }

    @JvmStatic
    fun isExpired(): Boolean {
        // VipStateHelper decides expiry from the whole VipInfo, so a null currentVipInfo is passed
        // straight through to it.
        return VipStateHelper.getVipState(currentVipInfo) == VipState.EXPIRE
    }

    /**
     * Must run once before any login. Without it, neither a login nor the login response ever
     * fills the VIP state.
     */
    @JvmStatic
    fun init(application: Application) {
        Account.addLoginCallBack(object : OnLoginCallBack {
            override fun onLogin() {
                // Each login reloads from that uid's cache first, then refreshes from the network.
                initVipInfo(application)
            }

            override fun onLogout() {
                setCurrentVipInfo(null)
            }
        })

        // Receives the raw login response and the uid. A blank string is ignored, and malformed
        // JSON is logged and dropped, leaving the current state untouched.
        Account.setLoginResultCallback { json, uid ->
            if (json.isBlank()) {
                return@setLoginResultCallback
            }
            val response = try {
                Gson().fromJson(json, FetchVipInfoResponse::class.java)
            } catch (e: JsonSyntaxException) {
                e.e()
                null
            }
            if (response != null) {
                val vipInfo = VipInfoConverter.toVipInfo(response, uid)
                // Cached before it is published, so a later initVipInfo for this uid starts from
                // this same data.
                cacheVipInfo(vipInfo)
                setCurrentVipInfo(vipInfo)
            }
        }
    }

    private fun initVipInfo(context: Context) {
        val vipInfo = loadCachedVipInfo(Account.uid)
        setCurrentVipInfo(vipInfo)
        // Compares the calling thread with the main looper's thread, so the 100 ms sleep never
        // blocks the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // off the main thread: wait briefly before refreshing
            Thread.sleep(100)
        }
        refreshVipInfo(context)
        // Stored prices are posted right away, so the price LiveData has values before any new
        // billing query answers.
        loadProductPriceCache()
    }

    private fun loadCachedVipInfo(uid: String): VipInfo? {
        val cacheKey = getCacheKey(uid)
        // The key is per uid, so a second account on the same device never reads another account's
        // VIP data.
        val cache = ConfigManager3.getInstance().getString(cacheKey)
        if (cache.isNullOrBlank()) {
            return null
        }
        return try {
            Gson().fromJson(cache, VipInfo::class.java)
        } catch (e: JsonSyntaxException) {
            e.e()
            // With logging enabled, a corrupt cache throws DevelopException so it gets noticed.
            // Otherwise the cache is treated as absent.
            if (Logger.enable) {
                throw DevelopException(e)
            }
            null
        }
    }

    private fun loadProductPriceCache() {
        val cache = ConfigManager2.getInstance().getString("google_play_product_price_cache")
        if (cache.isNullOrBlank()) {
            return
        }
        // Any parse failure is swallowed and nothing is posted; the price LiveData keeps its
        // earlier value.
        runCatching {
            Gson().fromJson<List<ProductPrice>>(cache, object : TypeToken<List<ProductPrice>>() {}.type)
        }.onSuccess {
            productPriceMutableLiveData.postValue(it)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun refreshVipInfo(context: Context, serverOrderId: String = "") {
        // Without a valid session, the state is cleared instead of asking the server.
        if (!Account.hasValidSession()) {
            setCurrentVipInfo(null)
            return
        }
        // A non-blank serverOrderId skips the in-flight guard, so a refresh after a purchase
        // always goes out even while another is pending.
        if (serverOrderId.isBlank() && refreshing) {
            return
        }
        refreshing = true
        val liveData = VipManager(context.applicationContext)
            .fetchVipInfo(serverOrderId, buildCommonParameters(Account, context))
        SingleObserver<Result<VipInfo>>().observe(liveData, null) {
            refreshing = false
            // Only Success with non-null data changes state. Every error leaves the current
            // VipInfo as it was, and all results have already reset refreshing.
            when (it) {
                is Result.Success -> it.data?.let { vipInfo ->
                    setCurrentVipInfo(vipInfo)
                    cacheVipInfo(vipInfo)
                }

                is Result.NetworkError -> Unit
                is Result.ServerError -> Unit
                is Result.UnknownError -> Unit
            }
        }
    }

    @JvmStatic
    fun reportVipEvent(key: String, vipKey: String) {
        // Picks which of the two event keys gets counted, based on the current VIP flag.
        if (isVip()) {
            StatisticsReporter.reportEvent(vipKey)
        } else {
            StatisticsReporter.reportEvent(key)
        }
    }

    private fun cacheVipInfo(vipInfo: VipInfo) {
        val cacheKey = getCacheKey(vipInfo.uid)
        // Only fields marked with Gson's Expose annotation are written to the cache. The
        // StackOverflowError catch below makes a failed serialisation skip caching instead of
        // crashing.
        val gson = Gson()
            .newBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        var vipString: String? = null
        try {
            vipString = gson.toJson(vipInfo)
        } catch (e: StackOverflowError) {
            e.e()
        }

        if (vipString == null) {
            return
        }
        ConfigManager3.getInstance().putString(cacheKey, vipString)
    }

    private fun getCacheKey(uid: String): String {
        // For example, uid "42" gives "uid=42_vipInfo_cache_private_1.0". The version suffix is
        // part of the key, so changing it abandons earlier cache entries.
        return "uid=${uid}_vipInfo_cache_private_1.0"
    }

    private fun setCurrentVipInfo(vipInfo: VipInfo?) {
        currentVipInfo = vipInfo
        // Every VipInfo change, including clearing it to null, calls setAdEnabled(true) on
        // AdManager.
        AdManager.instance.setAdEnabled(true)
        // postValue lets callers on any thread use this. Observers see the value only after the
        // main thread runs the posted task, but currentVipInfo is updated at once.
        vipInfoMutableLiveData.postValue(vipInfo)
    }

    @JvmStatic
    val speedShowRatio: Float
        get() {
            // Clamped to 0..1. For example, 1.5 gives 1, -0.2 gives 0, and no VipInfo gives 0.
            val ratio = currentVipInfo?.speedShowRatio ?: 0f

            return when {
                ratio < 0f -> 0f
                ratio > 1f -> 1f
                else -> ratio
            }
        }

    @JvmStatic
    val uploadSpeedRatio: Float
        get() {
            // Clamped the same way as speedShowRatio. A missing VipInfo yields 0.
            val ratio = currentVipInfo?.uploadSpeedRatio ?: 0f

            return when {
                ratio < 0f -> 0f
                ratio > 1f -> 1f
                else -> ratio
            }
        }

    /**
     * Check if current user can use the free trial
     *
     * @return true when the user can trial and the remote config allows the trial
     */
    @JvmStatic
    fun isTrialAvailable(): Boolean {
        val canTrial = currentVipInfo?.canTrial == true
        // Both the per-user flag and the remote config boolean must be true. A false flag skips
        // the remote config lookup.
        return canTrial && FirebaseRemoteConfig.getInstance()
            .getBoolean("is_can_7_days_trial")
    }

    /**
     * Is VIP available for current login country
     */
    @JvmStatic
    fun isLoginCountryVipEnabled(): Boolean {
        return currentVipInfo?.currentLoginCountryEnableVip == true
    }

    @JvmStatic
    fun isShowGraceTips(): Boolean {
        return currentVipInfo?.isShowGraceTips == true
    }

    @JvmStatic
    fun isGraceTipsEnabledFlag(): Boolean {
        return false
    }

    /**
     * Days left until the VIP expires, or -1 when there is no VIP
     */
    val remainingDays: Int
        get() {
            // Both times are turned into whole days with ceil. For example, expireTimeSeconds
            // 172800 gives 2, and now at 43200000 ms gives ceil(0.5) = 1, so the result is 1. A
            // non-VIP VipInfo returns -1, just like null.
            val vipInfo = currentVipInfo?.let { if (it.isVip) it else null } ?: return -1
            val expireDay = ceil(vipInfo.expireTimeSeconds * 1000.0 / 86400000L).toInt()
            val now = ceil(TimeProvider.currentTimeMillis() / 86400000.0).toInt()
            return expireDay - now
        }

    @JvmStatic
    val registerCountryName: String
        get() {
            // Blank or null values fall back to the account's display name, so the result is never
            // null.
            val registerCountryName = currentVipInfo?.registerCountryName
            if (registerCountryName.isNullOrBlank()) {
                return Account.displayName
            }
            return registerCountryName
        }

    val recommendedProduct: ProductInfoResponse?
        get() {
            // When no product list has been loaded yet, the JSON stored under
            // "key_product_list_info" is parsed. Prices are applied to it and it is posted.
            // Because postValue is asynchronous, a call made right away can read the cache again.
            val productList = productInfoLiveData.value.takeUnless { it.isNullOrEmpty() } ?: run {
                val cachedJson = ConfigManager3.getInstance().getString("key_product_list_info")
                val cachedList = try {
                    Gson().fromJson<List<ProductInfoResponse>>(
                        cachedJson,
                        object : TypeToken<List<ProductInfoResponse>>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    if (Logger.enable) {
                        throw DevelopException(e)
                    }
                    null
                }
                cachedList?.apply {
                    applyProductPrices(this)
                    productInfoMutableLiveData.postValue(this)
                }
            }.orEmpty()
            // The first choice is a buyable auto-renewing product with a trial and duration 1.
            // Otherwise it takes any buyable product with duration 1, and null if neither exists.
            return productList.firstOrNull { product ->
                product.canBuy != 0 && product.canAutoRenew == 1 && product.canTrial == 1 && product.duration == 1
            } ?: productList.firstOrNull { product ->
                product.canBuy != 0 && product.duration == 1
            }
        }

    fun fetchAllProductsPrice(context: Context) {
        // Product ids come from the server and their prices from the billing query. If the id
        // request does not succeed, the stored prices are reposted instead.
        VipManager(context).getProductIdList(buildCommonParameters(Account, context)).observeNullable {
            if (this is Result.Success) {
                val cachedProducts = data ?: return@observeNullable
                val purchaseProducts =
                    cachedProducts.map { PurchaseProduct(it.googleProductId, it.canAutoRenew == 1) }
                queryGooglePrices(context, purchaseProducts, cachedProducts) {}
            } else {
                loadProductPriceCache()
            }
        }
    }

    private fun applyProductPrices(products: List<ProductInfoResponse>) {
        // Nothing happens until prices are loaded and non-empty. Each product whose
        // googleProductId matches a price's productId gets that price through updatePrice;
        // products without a match are left alone.
        val prices = productPriceMutableLiveData.value ?: return
        if (prices.isEmpty()) {
            return
        }
        products.forEach { product ->
            prices.firstOrNull { it.productId == product.googleProductId }?.let(product::updatePrice)
        }
    }

    fun queryGooglePrices(
        context: Context,
        params: List<PurchaseProduct>,
        cachedProducts: List<ProductIdResponse>? = null,
        result: (result: List<ProductPrice>) -> Unit
    ) {
        val appContext = context.applicationContext
        PayProxy(appContext).queryProductDetails(params).observeNullable {
            val productDetailsList = this
            // A null or empty billing answer returns early, so result is not invoked at all in
            // that case.
            if (productDetailsList.isNullOrEmpty()) {
                return@observeNullable
            }
            val list = productDetailsList.map {
                // Products whose details have no usable offer map to null and are filtered out.
                val priceAndCurrency = extractPriceAndCurrency(it)
                if (priceAndCurrency == null) {
                    return@map null
                }
                val (price, currency) = priceAndCurrency
                val ratio =
                    cachedProducts?.find { it1 -> it1.googleProductId == it.productId }?.ratio ?: 2.0
                val doubled = price * ratio

                return@map ProductPrice(
                    productId = it.productId,
                    price = formatPrice(currency, price),
                    priceCurrency = currency,
                    originPrice = formatPrice(currency, doubled)
                )
            }.filterNotNull()
            productPriceMutableLiveData.postValue(list)
            // Joins the new prices into whatever product list is already loaded.
            productInfoMutableLiveData.value?.let(::applyProductPrices)
            runCatching {
                Gson().toJson(list, object : TypeToken<List<ProductPrice>>() {}.type)
            }.onSuccess {
                // Persisted so that loadProductPriceCache can show these prices before the next
                // billing query.
                ConfigManager2.getInstance().putString("google_play_product_price_cache", it)
            }
            result(list)
        }
    }

    @JvmOverloads
    fun fetchProductInfo(context: Context, forceFetch: Boolean = false) {

        val productList = productInfoMutableLiveData.value
        // if cache is not empty and no fetch is forced, we do nothing
        if (!productList.isNullOrEmpty() && !forceFetch) {
            return
        }

        val liveData = VipManager(context.applicationContext)
            .getProductList(buildCommonParameters(Account, context))
        SingleObserver<Result<List<ProductInfoResponse>>>().observe(liveData, null) {
            when (it) {
                is Result.Success -> it.data?.let { products ->
                    applyProductPrices(products)
                    productInfoMutableLiveData.postValue(products)
                }

                is Result.NetworkError -> Unit
                is Result.ServerError -> Unit
                is Result.UnknownError -> Unit
            }
        }
    }

    private fun extractPriceAndCurrency(productDetails: ProductDetails): Pair<Double, String>? {
        // Micros are divided by 1,000,000, so 4990000 becomes 4.99.
        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            // subscription: the lowest pricing phase wins
            return productDetails.subscriptionOfferDetails?.let { offerDetails ->
                var maxPrice = 0L
                // The result == null test always accepts the first phase, whatever the starting
                // maxPrice. Later phases replace it only when cheaper; for example, phases of
                // 9990000 and 4990000 micros yield 4.99.
                var result: Pair<Double, String>? = null
                offerDetails.forEach {
                    it.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                        if (result == null || maxPrice > pricingPhase.priceAmountMicros) {
                            maxPrice = pricingPhase.priceAmountMicros
                            val price = pricingPhase.priceAmountMicros / 1000000.0
                            val currency = pricingPhase.priceCurrencyCode
                            result = Pair(price, currency)
                        }
                    }
                }
                result
            }
        } else {
            // one time product
            return productDetails.oneTimePurchaseOfferDetails?.let { offer ->
                val price = offer.priceAmountMicros / 1000000.0
                // A product with no one-time offer gives null and is dropped by the caller.
                val currency = offer.priceCurrencyCode
                Pair(price, currency)
            }
        }
    }

    /**
     * Whether VIP is offered in the login country; its callers show the VIP offers, badges and the
     * safe box only then.
     */
    @JvmStatic
    fun isVipDisabled(): Boolean = isLoginCountryVipEnabled()

    // The call forms of the members above that the Kotlin callers use.
    @JvmName("vipInfoLiveDataOf")
    fun getVipInfoLiveData(): LiveData<VipInfo?> = vipInfoLiveData

    /**
     * Each JvmName renames the function on the JVM. A function named getX() and the getter of
     * property x would otherwise have the same JVM signature getX().
     */
    @JvmName("productInfoLiveDataOf")
    fun getProductInfoLiveData(): LiveData<List<ProductInfoResponse>> = productInfoLiveData

    @JvmName("productPriceLiveDataOf")
    fun getProductPriceLiveData(): LiveData<List<ProductPrice>?> = productPriceLiveData

    @JvmName("recommendedProductOf")
    fun getRecommendedProduct(): ProductInfoResponse? = recommendedProduct

    @JvmName("registerCountryNameOf")
    fun getRegisterCountryName(): String = registerCountryName

    @JvmName("vipInfoOf")
    fun getVipInfo(): VipInfo? = vipInfo

    @JvmName("remainingDaysOf")
    fun getRemainingDays(): Int = remainingDays

    /**
     * This alias and the next two call refreshVipInfo with a blank order id, so the in-flight
     * guard applies to all three.
     */
    fun refresh(context: Context) = refreshVipInfo(context)

    fun loadVipInfo(context: Context) = refreshVipInfo(context)

    fun fetchVipInfo(context: Context) = refreshVipInfo(context)

    fun fetchProductInfoIfNeeded(context: Context) = fetchProductInfo(context, false)

    /** The VIP purchase page, told by [from] which entry opened it. */
    @JvmOverloads
    fun openVipPage(context: Context, from: Int = 0) {
        // FLAG_ACTIVITY_NEW_TASK is needed so that a non-Activity context, such as the application
        // context, can start the page.
        context.startActivity(
            VipWebActivity.createIntent(context, from).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
