package com.torsavio.united.international.ads.adx.nativead

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.valnetec.drive.R
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.AdxNativeAdResponse
import com.torsavio.united.international.ads.adx.server.reportImpression

/**
 * Binds a native ad (title, text, image, call to action) into a layout. Tapping the ad opens its
 * link and calls the tracker URLs; the impression trackers are called once the exposure view is
 * attached.
 */
open class AdxNativeAdView(context: Context, protected val adxData: AdxData) : FrameLayout(context) {

    protected var onClick: (() -> Unit)? = null
    private var clickUrl: String? = null
    private var clickTrackers: List<String> = emptyList()
    private var exposureTrackers: List<String> = emptyList()
    private var exposed = false

    fun fill(
        adData: AdxNativeAdResponse,
        @LayoutRes layoutId: Int,
        mediaViewIds: List<Int> = emptyList(),
        @IdRes titleViewId: Int = 0,
        adViewIds: List<Int> = emptyList(),
        @IdRes lifeCycleId: Int = 0,
        callback: () -> Unit
    ) {
        val assets = adData.assets.orEmpty()
        val title = assets.firstNotNullOfOrNull { it.title?.text }
        val texts = assets.mapNotNull { it.data?.value }
        val image = assets.mapNotNull { it.img }.maxByOrNull { it.w * it.h }?.url
        clickTrackers = adData.link?.clickTrackers.orEmpty()
        exposureTrackers = adData.impTrackers.orEmpty()
        bind(layoutId, title, texts.getOrNull(0), texts.getOrNull(1), image, adData.link?.url,
            mediaViewIds, titleViewId, adViewIds, lifeCycleId, callback, clickTrackers, exposureTrackers)
    }

    protected fun bind(
        @LayoutRes layoutId: Int, title: String?, desc: String?, cta: String?, imageUrl: String?, link: String?,
        mediaViewIds: List<Int>, @IdRes titleViewId: Int, adViewIds: List<Int>, @IdRes lifeCycleId: Int,
        callback: () -> Unit, extraClickTrackers: List<String> = emptyList(), extraExposureTrackers: List<String> = emptyList()
    ) {
        removeAllViews()
        exposed = false
        onClick = callback
        clickUrl = link
        clickTrackers = extraClickTrackers
        exposureTrackers = extraExposureTrackers
        val root = LayoutInflater.from(context).inflate(layoutId, this, true)
        root.findViewById<TextView>(if (titleViewId != 0) titleViewId else R.id.ad_native_title)?.text = title.orEmpty()
        root.findViewById<TextView>(R.id.ad_native_desc)?.text = desc.orEmpty()
        root.findViewById<TextView>(R.id.ad_native_cta)?.let { if (!cta.isNullOrEmpty()) it.text = cta }
        (mediaViewIds.ifEmpty { listOf(R.id.ad_native_image) }).forEach { id ->
            val iv = root.findViewById<ImageView>(id) ?: return@forEach
            if (!imageUrl.isNullOrEmpty()) Glide.with(iv).load(imageUrl).into(iv)
        }
        val clickable: List<View> = adViewIds.mapNotNull { root.findViewById(it) }.ifEmpty { listOf(this) }
        clickable.forEach { it.setOnClickListener { onAdClick() } }
        val exposure: View = (if (lifeCycleId != 0) root.findViewById(lifeCycleId) else null) ?: this
        exposure.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (exposed) return
                exposed = true
                callTrackers(exposureTrackers)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
        if (exposure.isAttachedToWindow && !exposed) {
            exposed = true
            callTrackers(exposureTrackers)
        }
    }

    private fun onAdClick() {
        clickUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        callTrackers(clickTrackers)
        onClick?.invoke()
    }

    private fun callTrackers(urls: List<String>) {
        urls.filter { it.isNotEmpty() }.forEach { url ->
            AdxManager.requestExecutor.execute { runCatching { reportImpression(url) } }
        }
    }
}
