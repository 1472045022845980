/*
 * Hosts a share-resource detail page on the hybrid video player. newInstance packs the id, kind,
 * item, series index, title and action into the arguments, and contentFragment unpacks them to
 * build a DetailContentFragment. Activity results, back presses and series refreshes are all
 * passed to the fragment from getVideoInfoFragment.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.embedded.player.ui.video.HybridVideoPlayFragment
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import java.io.Serializable

@Tag("DetailVerticalPlayerFragment")
class DetailVerticalPlayerFragment : HybridVideoPlayFragment() {

    companion object {
        fun newInstance(
            id: Long,
            kind: Int,
            item: Serializable?,
            index: Int,
            title: String,
            action: Int
        ): DetailVerticalPlayerFragment {
            val fragment = DetailVerticalPlayerFragment()
            val bundle = Bundle()
            bundle.putLong("param_share_resource_id", id)
            bundle.putInt("param_share_resource_kind", kind)
            bundle.putSerializable("param_share_resource_detail_object", item)
            bundle.putInt("index", index)
            bundle.putString(Intent.EXTRA_TITLE, title)
            bundle.putInt("param_share_resource_detail_action", action)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * An item passed in wins over the stored one; either becomes null unless it is a
     * ShareResourceDataItem.
     */
    override fun contentFragment(id: Long?, item: Serializable?): Fragment? {
        val detailItem = item ?: arguments?.getSerializable("param_share_resource_detail_object")
        val detailItem1 = detailItem as? ShareResourceDataItem
        // Bundle.getInt gives 0 for a missing key, so these defaults apply only when arguments is
        // null; a bundle without a kind yields 0, not 1.
        val n = arguments?.getInt("param_share_resource_kind") ?: 1
        val index = arguments?.getInt("index") ?: 0
        val title = arguments?.getString(Intent.EXTRA_TITLE) ?: ""
        val action = arguments?.getInt("param_share_resource_detail_action") ?: -1
        // With an explicit id the stored action is not reused, and -1 is passed instead.
        if (id != null) {
            return DetailContentFragment.newInstance(id, n, detailItem1, index, title, -1)
        }
        val idParam = arguments
            ?.getLong("param_share_resource_id")
        // getLong also gives 0 for a missing key, so null comes back only when there are no
        // arguments.
        if(idParam != null)
            return DetailContentFragment.newInstance(idParam, n, detailItem1,index, title, action)
        else return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getVideoInfoFragment()?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackKeyPressed(): Boolean {
        val fragment = getVideoInfoFragment() as? DetailContentFragment
        // The content fragment handles the press first, and the player's own handling runs only if
        // it declines.
        if (fragment?.onBackKeyPressed() == true) {
            return true
        }
        return super.onBackKeyPressed()
    }

    fun refreshBottomRecommendData(
        id: Long,
        resourceDataItem: ShareResourceDataItem,
        seriesIndex: Int
    ) {
        val fragment = getVideoInfoFragment() as? DetailContentFragment
        // Stores the new index in that fragment's arguments before refreshing, so later reads of
        // "index" match the new item.
        fragment?.arguments?.putInt("index", seriesIndex)
        fragment?.refreshBottomInfoData(id, resourceDataItem, seriesIndex)
    }
}
