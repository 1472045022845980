/*
 * Supplies the player's content pane as a DetailContentFragment, built from the arguments that the
 * Factory stores. contentFragment reads the stored id, kind, position, title, action and detail
 * object, and lets a caller-given id and data take precedence. Activity results are handled by the
 * base class first and then passed on to videoInfoFragment.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jaldevel.drive.embedded.player.ui.video.WebVideoPlayFragment
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import java.io.Serializable

@Tag("WebDetailVerticalPlayerFragment")
class WebDetailVerticalPlayerFragment : WebVideoPlayFragment() {
    override fun contentFragment(id: Long?, data: Serializable?): Fragment? {
        // A data object passed by the caller wins over the stored one. Anything that is not a
        // ShareResourceDataItem becomes null.
        val detailObject = data
            ?: arguments?.getSerializable("param_share_resource_detail_object")
        val detail = detailObject as? ShareResourceDataItem
        // When arguments are null, the defaults apply: kind 1, position 0, an empty title and
        // action -1.
        val kind = arguments?.getInt("param_share_resource_kind") ?: 1
        val position = arguments?.getInt("index") ?: 0
        val title = arguments?.getString("android.intent.extra.TITLE") ?: ""
        val action = arguments?.getInt("param_web_share_resource_detail_action") ?: -1
        // A caller-supplied id is always paired with action -1. The stored action is used only on
        // the stored-id path.
        if (id != null) {
            return DetailContentFragment.newInstance(
                webShareResourceId = id,
                resourceKind = kind,
                detailObject = detail,
                currentPosition = position,
                title = title,
                action = -1
            )
        } else {
            arguments?.getLong("param_web_share_resource_id")
                ?.let {
                    return DetailContentFragment.newInstance(
                        webShareResourceId = it,
                        resourceKind = kind,
                        detailObject = detail,
                        currentPosition = position,
                        title = title,
                        action = action
                    )
                }
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding gives the content fragment the same result. Nothing is forwarded while
        // videoInfoFragment is null.
        videoInfoFragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Factory {
        fun newInstance(
            webShareResourceId: Long,
            resourceKind: Int,
            detailObject: Serializable?,
            currentPosition: Int,
            title: String,
            action: Int
        ): WebDetailVerticalPlayerFragment {
            return WebDetailVerticalPlayerFragment().apply {
                // These keys must match the ones read in contentFragment, or the values fall back
                // to their defaults.
                arguments = Bundle().apply {
                    putLong("param_web_share_resource_id", webShareResourceId)
                    putInt("param_share_resource_kind", resourceKind)
                    putSerializable("param_share_resource_detail_object", detailObject)
                    putInt("index", currentPosition)
                    putString("android.intent.extra.TITLE", title)
                    putInt("param_web_share_resource_detail_action", action)
                }
            }
        }
    }
}
