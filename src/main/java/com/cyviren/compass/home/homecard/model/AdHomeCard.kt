/*
 * Runs a home-screen banner carousel that mixes operation banners (a remote image plus a route)
 * with at most one native-ad page, ordered by the banners' own descending sort. bind rebuilds the
 * merged list in allBanners, starts image downloads, may request the home-card ad, then renders.
 * Each finished download is posted back to the main looper, cached in imageCache, and triggers
 * showBannerList again. showBannerList shows only banners that are ready and rebuilds the pager
 * only when that filtered list differs from displayedBanners. onDataChanged tells the owner that
 * content or size may have changed.
 */
package com.cyviren.compass.home.homecard.model

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.config.ConfigStore
import com.cyviren.compass.home.homecard.domain.homebanner.HomeBannerDTO
import com.cyviren.compass.home.homecard.domain.homebanner.OperationInfo
import com.cyviren.compass.remoteconfig.LaunchTimesConfig
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference

@Tag("AdHomeCard")
class AdHomeCard(timestamp: Long) : HomeCard(11, timestamp, 1) {

    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 11)

    /**
     * Weak, so the card does not keep a detached fragment alive; every render path returns early
     * once it is cleared.
     */
    private var fragmentRef = WeakReference<Fragment>(null)
    /**
     * Filtered list the pager was last built from; comparing against it keeps pages from being
     * rebuilt needlessly.
     */
    private val displayedBanners = mutableListOf<HomeBannerDTO>()
    /**
     * Merged ad and operation banners, sorted descending; it also includes operation banners whose
     * image is not loaded yet.
     */
    private val allBanners = mutableListOf<HomeBannerDTO>()
    /**
     * Keyed by image URL. A null value records a download that failed after all of its attempts.
     */
    private val imageCache: HashMap<String, Bitmap?> = HashMap()
    /**
     * Lets the impression event fire once per change of selected operation page, not on every
     * selection callback.
     */
    private var lastImpressedInfo: OperationInfo? = null

    /**
     * Makes sure the ad is pushed into a page view only once per bind; bind resets it.
     */
    private var adShown = false
    private var holder: BaseViewHolder? = null
    /**
     * Called whenever content was set or an ad shown, so the host list can re-measure the card.
     */
    var onDataChanged: (() -> Unit)? = null

    /**
     * The click listener is attached before the image check, so a page stays clickable even when
     * no bitmap is cached yet.
     */
    private fun bindOperationImage(imageView: ImageView?, operationInfo: OperationInfo?) {
        if (imageView == null) return
        if (operationInfo == null) return
        imageView.setOnClickListener { onOperationClick(operationInfo, imageView, it) }
        val url = operationInfo.imgUrl ?: return
        val bitmap = imageCache[url] ?: return
        imageView.setImageBitmap(bitmap)
        onDataChanged?.invoke()
    }

    /**
     * The click is always logged, with an empty id when there is no route; navigation only happens
     * when a route exists.
     */
    private fun onOperationClick(operationInfo: OperationInfo, imageView: ImageView, view: View?) {
        EventTraceReporter.logAction(
            eventName = "banner_click",
            source = "home",
            extras = {
                to("id", operationInfo.routePath ?: "")
            }
        )

        val routePath = operationInfo.routePath ?: return
        DriveContext.openRouter(imageView.context, routePath)
    }

    /**
     * Downloads a bitmap through Glide with one attempt per retryCount. With retryCount = 3,
     * failures recurse with 2, then 1, and at 1 the check 1 - 1 > 0 fails, so the callback gets
     * null after three attempts in total.
     */
    private fun loadImage(url: String?, retryCount: Int, callback: (Bitmap?) -> Unit) {
        if (url.isNullOrBlank()) {
            callback(null)
        }
        // The application context is used, so the request is not tied to the fragment's lifecycle;
        // submit() loads into a future target rather than a view.
        Glide.with(BaseShellApplication.getInstance())
            .asBitmap()
            .load(url)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .priority(Priority.IMMEDIATE)
            )
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (retryCount -1 > 0) {
                        loadImage(url, retryCount - 1, callback)
                    } else {
                        callback(null)
                    }
                    // Returning true consumes the failure, so Glide does not notify the target;
                    // the result reaches the caller only through callback.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    callback(resource)
                    // Consumed here as well, so the bitmap is delivered only through callback.
                    return true
                }
            })
            .submit()
    }

    /**
     * Replaces every ad entry with the given banners, keeps the operation entries, and re-sorts
     * the merged list.
     */
    private fun updateBanners(banners: Collection<HomeBannerDTO>) {
        allBanners.also {
            // The kept banners are copied out before clear(), because clear() empties the same
            // list.
            val operationList = it.filterNot(HomeBannerDTO::isAd)
            it.clear()
            it.addAll(operationList)
            it.addAll(banners)
            it.sortDescending()
        }
    }

    /**
     * Mirror of updateBanners: keeps the ad entries and replaces every operation entry with the
     * freshly loaded sorted list.
     */
    private fun refreshOperationBanners() {
        val operationBanners = HomeBannerDTO.loadSortedBanners()
        allBanners.also {
            val adList = it.filter(HomeBannerDTO::isAd)
            it.clear()
            it.addAll(adList)
            it.addAll(operationBanners)
            it.sortDescending()
        }
        // 清理掉过期的图片缓存
        val cacheIterator = imageCache.entries.iterator()
        while (cacheIterator.hasNext()) {
            val entry = cacheIterator.next()
            // A cached bitmap survives only if some current operation banner still uses its URL.
            if (operationBanners.none { banner -> banner.operationInfo?.imgUrl == entry.key }) {
                cacheIterator.remove()
            }
        }
    }

    /**
     * Pushes the native ad into the given page container. If the ad is not ready yet it is
     * re-enabled first, even when nothing can be shown now.
     */
    private fun showAdCard(adContainer: ViewGroup?) {
        if (!AdManager.instance.getHomeCardAd().isAdReady())
            AdManager.instance.getHomeCardAd().isEnabled = true

        if (adContainer == null) return
        val fragment = fragmentRef.get() ?: return
        val ad = AdManager.instance.getHomeCardAd()
        // The onShow callback reports the show and notifies the owner, because the ad page now has
        // content.
        AdShowUtil.showAdNative(ad, fragment.activity ?: return, adContainer, onShow = {
            StatisticsReporter.report("home_card_ad_show")
            onDataChanged?.invoke()
        })
    }

    @SuppressLint("CheckResult")
    private fun showBannerList() {
        // Without a live fragment, activity and bound holder there is nothing to draw into, so the
        // call does nothing.
        val fragment = fragmentRef.get() ?: return
        val context = fragment.activity ?: return

        val holder = holder ?: return

        val horizontalPages: HorizontalScrollPage? = holder.findViewOrNull(
            R.id.banner
        ) as HorizontalScrollPage?

        horizontalPages ?: return
        // Height follows the screen width at a ratio of 2.8 : 1; for example a width of 1080 px
        // gives 1080 / 2.8 = 385.7, which is truncated to 385 px.
        horizontalPages.layoutParams?.let { layoutParams ->
            layoutParams.height = (DeviceInfoUtils.screenWidth() / 2.8f).toInt()
            horizontalPages.layoutParams = layoutParams
        }

        // Ad banners always qualify. Operation banners qualify only when their bitmap is cached
        // and not null, so pages appear one by one as downloads finish.
        val banners = allBanners.filter {
            val url = it.operationInfo?.imgUrl
            it.isAd || (url != null && imageCache[url] != null)
        }

        // For example, three operation banners with two images loaded give 2 != 3, which keeps
        // rolling off and suppresses impression events.
        val canTurnPage = banners.size == allBanners.size
        // Auto-rolls only once every banner image is ready
        runCatching {
            // The rolling interval is set on a private field by reflection; runCatching leaves
            // rolling as it was if the field is absent or cannot be written.
            val rollingField = horizontalPages.javaClass.getDeclaredField("mRollingFrequency")
            rollingField.isAccessible = true
            rollingField.setFloat(
                horizontalPages,
                if (canTurnPage) 5000f else Int.MAX_VALUE.toFloat()
            )
        }

        horizontalPages.registerLifecycleObserver(fragment)

        // The listener is replaced on every call and captures this call's banners list, so
        // positions are matched against the most recently filtered list.
        horizontalPages.mItemSelectedListener = object : HorizontalScrollPage.OnItemSelectedListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onItemSelected(position: Int, view: View?, realPosition: Int) {
                if (view == null) return
                val banner = banners.getOrNull(position) ?: return
                val indicatorContainer = holder.findViewOrNull(R.id.banner_indicator) as LinearLayout?
                if (indicatorContainer != null) {
                    // The dot at the selected position gets the dark drawable and every other dot
                    // the light one.
                    for (index in 0..indicatorContainer.childCount) {
                        val indicator = indicatorContainer.getChildAt(index)
                        indicator?.background = context.getDrawable(
                            if (index == position) {
                                R.drawable.indicator_dot_343434
                            } else {
                                R.drawable.indicator_dot_d9d9d9
                            }
                        )
                    }
                }
                // Every time the ad page is selected it asks to show the ad in that page's
                // container.
                if (banner.isAd) {
                    showAdCard(view.findViewById(R.id.flAdContainer))
                } else {
                    val operationInfo = banner.operationInfo
                    // Impressions are logged only once all images are ready. Selecting A, B, A
                    // logs three events; selecting A twice in a row logs one.
                    if (canTurnPage && operationInfo != lastImpressedInfo) {
                        EventTraceReporter.logImpression(
                            "banner_impr",
                            source = "home",
                            extras = {
                                to("id", operationInfo?.routePath ?: "")
                            }
                        )
                        lastImpressedInfo = operationInfo
                    }
                }
            }
        }

        // 更新banner
        if (banners != displayedBanners) {
            // Reached only when the filtered list differs from the displayed one;
            // otherwise the pages are left as they are.
            displayedBanners.also {
                // The copy must come before buildBannerLayouts(), which reads displayedBanners to
                // choose each page's layout.
                it.clear()
                it.addAll(banners)
            }
            onDataChanged?.invoke()


            horizontalPages.visibility = if (banners.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The binder looks up banners by page index, and that index lines up with the layout
            // array because both come from the same list.
            horizontalPages.setViewResource(buildBannerLayouts()) { view, index ->
                val banner = banners.getOrNull(index) ?: return@setViewResource
                if (banner.isAd) {
                    val firstAd = banners.getOrNull(0)
                    // Here the ad is pushed only when it sits at index 0; an ad elsewhere is shown
                    // when its page is selected.
                    if (firstAd != null && firstAd.isAd && !adShown) {
                        showAdCard(view.findViewById(R.id.flAdContainer))
                        adShown = true
                    }
                } else {
                    bindOperationImage(view.findViewById(R.id.ivImage), banner.operationInfo)
                }
            }

            // After a rebuild the pager goes back to the first page, whatever was selected before.
            horizontalPages.viewPager.currentItem = 0

            val indicatorContainer = holder.findViewOrNull(R.id.banner_indicator) as LinearLayout? ?: return
            if (banners.size > 1) {
                indicatorContainer.show()
                // Dots are only ever added, one inflated layout at a time, until there are at
                // least as many as banners; for example, 3 banners and 1 existing dot inflate 2
                // more.
                while (indicatorContainer.childCount < banners.size) {
                    LayoutInflater.from(context).inflate(R.layout.home_banner_indicator, indicatorContainer, true)
                }
            } else {
                indicatorContainer.hide()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchOperationImages() {
        // Selects operation banners with a non-blank URL and no usable bitmap, including URLs
        // cached as null, so failed images are requested again on the next bind.
        val waitment = allBanners.filter { banner ->
            val url = banner.operationInfo?.imgUrl
            !banner.isAd && !url.isNullOrBlank() && !(imageCache.containsKey(url) && imageCache[url] != null)
        }
        waitment.forEach { banner ->
            val operationInfo = banner.operationInfo ?: return@forEach
            val url = operationInfo.imgUrl ?: return@forEach
            // Each URL gets up to three attempts. The result is posted to the main looper so that
            // the cache write and the view rebuild run on the main thread.
            loadImage(url, retryCount = 3) { bitmap ->
                Handler(Looper.getMainLooper()).post {
                    // A null result is cached too; showBannerList still filters that banner out,
                    // and the next bind clears the entry.
                    imageCache[url] = bitmap
                    showBannerList()
                }
            }
        }
    }

    /**
     * Builds one layout id per displayed banner, in the same order: the ad layout for ad entries
     * and the operation layout otherwise.
     */
    private fun buildBannerLayouts(): IntArray {
        val viewCount = displayedBanners.size
        val layouts = IntArray(viewCount)
        for (index in 0 until viewCount) {
            val banner = displayedBanners[index]
            layouts[index] = if (banner.isAd) {
                R.layout.item_home_banner_ad
            } else {
                R.layout.item_home_banner_operation
            }
        }
        return layouts
    }

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // When the card moves to another holder, clearing displayedBanners makes the next render
        // see a difference and rebuild the pages into the new views.
        if (this.holder !== holder) displayedBanners.clear()
        this.holder = holder
        this.fragmentRef = WeakReference(fragment)
        adShown = false
        // Drops the null entries left by failed downloads before the banner list is refreshed.
        val iterator = imageCache.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().value == null)
                iterator.remove()
        }
        // 初始化banner数据
        refreshOperationBanners()
        fetchOperationImages()

        // The ad is requested only when the remote switch is on, the launch count exceeds the
        // newbie protection threshold, and the ad is available.
        if (
            ConfigStore.isEnabled("switch_home_card_ad") &&
            !LaunchTimesConfig.isLaunchCountAtMost(AdManager.instance.adNewbieProtectConfig.homeCardAdProtectTimes) &&
            AdManager.instance.getHomeCardAd().isAvailable()
        ) {
            // A ready ad is merged straight away and drawn by the final showBannerList call.
            if (AdManager.instance.getHomeCardAd().isAdReady()) {
                updateBanners(listOf(HomeBannerDTO.createAdBanner()))
            } else {
                // Otherwise the ad is loaded into an off-screen FrameLayout. Only its onShow
                // callback adds the ad banner and redraws, so no empty ad page appears before
                // then.
                val getAd = {
                    val ad = AdManager.instance.getHomeCardAd()
                    val activity = fragment.activity
                    if (activity != null) {
                        val adContainer = fragment.activity?.let(::FrameLayout)
                        if (adContainer != null) {
                            AdShowUtil.showAdNative(ad, activity, adContainer, onShow = {
                                updateBanners(listOf(HomeBannerDTO.createAdBanner()))
                                showBannerList()
                            })
                        }
                    }
                }
                // Requests the ad right away when the fragment is at least STARTED; otherwise it
                // waits for that state inside the fragment's lifecycleScope.
                if (fragment.lifecycle.currentState >= Lifecycle.State.STARTED) {
                    getAd()
                } else {
                    fragment.lifecycleScope.launchWhenStarted {
                        getAd()
                    }
                }
            }
        }
        // Renders whatever is ready now; image and ad callbacks call showBannerList again as they
        // arrive.
        showBannerList()
    }

    /**
     * Reports 0 before the first bind or before the item view has been measured.
     */
    fun getItemHeight(): Int = holder?.itemView?.measuredHeight ?: 0
}
