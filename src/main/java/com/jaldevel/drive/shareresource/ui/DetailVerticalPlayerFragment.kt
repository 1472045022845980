/*
 * Hosts the share-resource detail screen inside the hybrid video player. The companion
 * `newInstance` stores the resource id, kind, detail object, series index, title and action in the
 * fragment arguments. `contentFragment` later reads them back to build the `DetailContentFragment`
 * shown under the video. Results, recommendation refreshes and back presses are passed down to
 * that content fragment through `videoInfoFragment`.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jaldevel.drive.embedded.player.ui.video.HybridVideoPlayFragment
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import java.io.Serializable

@Tag("DetailVerticalPlayerFragment")
class DetailVerticalPlayerFragment : HybridVideoPlayFragment() {

    companion object {
        fun newInstance(
            resourceId: Long,
            resourceKind: Int,
            detailExtProvider: Serializable?,
            index: Int,
            title: String,
            action: Int
        ): DetailVerticalPlayerFragment {
            return DetailVerticalPlayerFragment().apply {
                arguments = Bundle().apply {
                    putLong("param_share_resource_id", resourceId)
                    putInt("param_share_resource_kind", resourceKind)
                    putSerializable("param_share_resource_detail_object", detailExtProvider)
                    putInt("index", index)
                    putString(Intent.EXTRA_TITLE, title)
                    putInt("param_share_resource_detail_action", action)
                }
            }
        }
    }

    /**
     * An explicit `detailExtProvider` wins over the stored one. If the cast to
     * `ShareResourceDataItem` fails, `item` is null. Bundle getters return 0 for missing keys, so
     * the `?: 1` and `?: -1` defaults apply only when `arguments` itself is null.
     */
    override fun contentFragment(id: Long?, detailExtProvider: Serializable?): Fragment? {
        val detailExtItem =
            detailExtProvider ?: arguments?.getSerializable("param_share_resource_detail_object")
        val item = detailExtItem as? ShareResourceDataItem
        val resourceKind = arguments?.getInt("param_share_resource_kind") ?: 1
        val index = arguments?.getInt("index") ?: 0
        val title = arguments?.getString(Intent.EXTRA_TITLE) ?: ""
        val action = arguments?.getInt("param_share_resource_detail_action") ?: -1
        // A caller-supplied id always gets action -1, so the stored action is only replayed for
        // the id given at creation.
        if (id != null) {
            return DetailContentFragment.newInstance(
                resourceId = id,
                resourceKind = resourceKind,
                resourceDetailExt = item,
                index = index,
                title = title,
                action = -1
            )
        }
        // `getLong` yields 0 for a missing key, so `idValue` is null only when there are no
        // arguments at all.
        val idValue = arguments?.getLong("param_share_resource_id")
        return if (idValue != null) {
            DetailContentFragment.newInstance(
                resourceId = idValue,
                resourceKind = resourceKind,
                resourceDetailExt = item,
                index = index,
                title = title,
                action = action
            )
        } else {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val infoFragment = videoInfoFragment
        infoFragment?.onActivityResult(requestCode, resultCode, data)
    }

    fun refreshBottomRecommendData(
        id: Long,
        resourceDataItem: ShareResourceDataItem,
        seriesIndex: Int,
    ) {
        val detailContentFragment = videoInfoFragment as? DetailContentFragment
        // Writing the new index back into the content fragment's arguments keeps them in step with
        // the series now shown.
        detailContentFragment?.arguments?.putInt("index", seriesIndex)
        detailContentFragment?.refreshBottomInfoData(id, resourceDataItem, seriesIndex)
    }

    override fun onBackKeyPressed(): Boolean {
        val detailContentFragment = videoInfoFragment as? DetailContentFragment
        // `?:` binds tighter than `||`, so `super.onBackKeyPressed()` runs only when the content
        // fragment did not consume the press.
        return detailContentFragment?.onBackKeyPressed() ?: false
                || super.onBackKeyPressed()
    }
}
