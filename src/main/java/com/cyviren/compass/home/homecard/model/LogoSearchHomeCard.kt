/*
 * A home card of type 27 that shows the large logo search bar. When bound, it sets the bar's
 * container and four of its child views to a height of 54 dp, then builds a SearchViewExtension
 * over the container to handle hint rotation and search clicks. release passes the call on to the
 * extension made by the most recent bind.
 */
package com.cyviren.compass.home.homecard.model

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.util.DensityUtils

/**
 * logo搜索
 */
@Tag("LogoSearchHomeCard")
class LogoSearchHomeCard(cTimeMillis: Long) : HomeCard(27, cTimeMillis, 1) {

    /**
     * Set only when bind gets through to the end with a non-null activity. Otherwise it stays null
     * and release does nothing extra.
     */
    private var searchViewExtension: SearchViewExtension? = null

    /**
     * Bucket key built from this card's timestamp and its type number 27.
     */
    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 27)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // If the holder has no such container, bind stops after the base binding and no extension
        // is created.
        val container = holder.findViewOrNull(R.id.layout_titlebar_search_layout_big) as FrameLayout?
            ?: return

        // 指定高度
        val updateHeightFunction: ViewGroup.LayoutParams.() -> Unit = {
            height = DensityUtils.dip2px(54f)
        }
        // The same lambda is applied to the container and each child, so all five views share the
        // 54 dp height that DensityUtils.dip2px converts to pixels.
        container.updateLayoutParams(updateHeightFunction)

        // These four child ids are expected inside the container, because findViewById is used
        // without a null check.
        container.findViewById<View>(R.id.search_background_id).updateLayoutParams(updateHeightFunction)

        container.findViewById<View>(R.id.viewflipper).updateLayoutParams(updateHeightFunction)

        container.findViewById<View>(R.id.search_text_foreground).updateLayoutParams(updateHeightFunction)

        container.findViewById<View>(R.id.search_text_background).updateLayoutParams(updateHeightFunction)
        // A fragment that is not attached has no activity, so the search behaviour is not wired in
        // that case.
        val activity = fragment.activity ?: return
        searchViewExtension = SearchViewExtension(
            itemView = container,
            activity = activity,
            owner = fragment.viewLifecycleOwner,
            statPage = "home"
        )
        searchViewExtension?.bindViews()
    }

    override fun release() {
        super.release()
        // Safe call, because the extension may never have been created.
        searchViewExtension?.release()
    }
}
