/*
 * Builds the header strip of followed accounts. bind inflates the layout into a container, sizes a
 * horizontal list so five items and their gaps fill the screen width, and wires the "more" tile.
 * setFollowingItems then pushes data into one adapter that this holder owns for its whole life.
 * The adapter's add-follow click opens the recommendation list from the top activity, and a
 * following click opens that user's profile. The item width lives in the companion object, so all
 * instances share it, each bind recomputes it, and outside code can read it.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.shareresource.ui.FollowListActivity
import com.cyviren.compass.shareresource.ui.UserProfileActivity
import com.cyviren.compass.shareresource.ui.adapter.FeedHeaderFollowingAdapter
import com.cyviren.compass.util.DensityUtils

class FollowingViewHolder(val fragment: Fragment) {

    private val layoutRes = R.layout.layout_following_feed_header_following

    private var rootView: View? = null
    private var container: ViewGroup? = null

    private fun getCtx(): Context {
        // Before bind this relies on a top activity existing, and the non-null assertion throws if
        // there is none.
        return rootView?.context ?: ActivityLifecycleManager.getTopActivity()!!
    }

    private val flMoreFollowing get() = rootView?.findViewById<FrameLayout>(R.id.flMoreFollowing)
    private val ivShowMoreCoverFg get() = rootView?.findViewById<ImageView>(R.id.ivShowMoreCoverFg)
    private val rvFollowing get() = rootView?.findViewById<RecyclerView>(R.id.rvFollowing)

    /**
     * The adapter is created once and reattached on every bind, so its items survive rebinding.
     */
    private val adapter = FeedHeaderFollowingAdapter(
        onAddFollowClick = {
            val currentActivity = ActivityLifecycleManager.getTopActivity()
            if (currentActivity != null) {
                FollowListActivity.start(
                    currentActivity,
                    FollowListType.FollowRec.followRecInstance,
                    "explore_icon"
                )
            }
        },
        onFollowingClick = { followingItem ->
            fragment.context?.let {
                // Nothing opens when the fragment is detached and its context is null.
                UserProfileActivity.startFromFollowInfo(
                    it,
                    followingItem
                )
            }
        }
    )

    @SuppressLint("ClickableViewAccessibility")
    fun bind(bindTo: ViewGroup) {
        container = bindTo
        bindTo.removeAllViews()
        rootView = LayoutInflater.from(getCtx()).inflate(layoutRes, bindTo, true)
        rvFollowing?.let {
            // Eight half-gaps make the four gaps between five items, and two hSpace values are the
            // side paddings. For example, with a 1080 px screen, halfItemSpace 25 and hSpace 54,
            // the result is (1080 - 200 - 108) / 5 = 154.
            itemWidth = (screenWidth - halfItemSpace * 8 - hSpace * 2) / 5
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
            // Each bind inflates a new RecyclerView, so this decoration is added only once per
            // view.
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val currentPos =
                        (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                    // The first item gets only a right half-gap and the last only a left one, so
                    // neighbours are separated by two halves. A single item takes the position-0
                    // branch.
                    if (currentPos == 0) {
                        outRect.set(0, 0, halfItemSpace, 0)
                    } else if (currentPos == adapter.itemCount - 1) {
                        outRect.set(halfItemSpace, 0, 0, 0)
                    } else {
                        outRect.set(halfItemSpace, 0, halfItemSpace, 0)
                    }
                }
            })
        }

        flMoreFollowing?.setOnClickListener(::onMoreClick)

        // The top margin centres the cover vertically within one item width. For example, an item
        // width of 154 and a height of 60 give a margin of 47.
        ivShowMoreCoverFg?.run {
            (this.layoutParams as? FrameLayout.LayoutParams)?.let { flp ->
                flp.setMargins(
                    flp.leftMargin,
                    (itemWidth - flp.height) / 2,
                    flp.rightMargin,
                    flp.bottomMargin
                )
                this.layoutParams = flp
            }
        }
        flMoreFollowing?.run {
            (this.layoutParams as? ConstraintLayout.LayoutParams)?.let { clp ->
                clp.width = itemWidth + halfItemSpace
                this.layoutParams = clp
            }
        }
    }

    fun setFollowingItems(followInfoItems: Collection<FollowInfoItem>) {
        adapter.updateItems(followInfoItems)
        // The tile shows from four items up, so three items hide it.
        flMoreFollowing?.visibility =
            if (followInfoItems.size >= 4) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Holds 48 dp until the first bind replaces it.
         */
        var itemWidth = DensityUtils.dpToPx(48f)
            private set
        /**
         * Read once on first use, so a later change in screen width is not picked up.
         */
        private val screenWidth by lazy { DeviceInfoUtils.getScreenWidth() }
        private val halfItemSpace by lazy { DensityUtils.dpToPx(8.5f) } // 半个间距
        private val hSpace by lazy { DensityUtils.dpToPx(18f) }

        /**
         * Opens the full following list from the top activity, if there is one.
         */
        private fun onMoreClick(view: View) {
            val currentActivity = ActivityLifecycleManager.getTopActivity()
            if (currentActivity != null) {
                FollowListActivity.start(currentActivity, FollowListType.Following.followingInstance)
            }
        }
    }
}
