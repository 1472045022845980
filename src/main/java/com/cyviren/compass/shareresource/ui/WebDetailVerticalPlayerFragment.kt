/*
 * A vertical web video player whose content area is a DetailContentFragment built from its
 * arguments. newInstance puts the share id, kind, detail object, index, title and action into a
 * Bundle. contentFragment reads them back and prefers the data passed in. onActivityResult also
 * forwards results to the video info fragment.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.embedded.player.ui.video.WebVideoPlayFragment
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import java.io.Serializable

@Tag("WebDetailVerticalPlayerFragment")
class WebDetailVerticalPlayerFragment : WebVideoPlayFragment() {

    companion object Factory {
        /**
         * 创建实例
         * @param webShareId web端分享资源ID
         * @param kind 资源类型
         * @param data [ShareResourceDataItem] 可为空
         * @param index 位置
         * @param title 标题
         * @param action 详情页动作
         */
        fun newInstance(
            webShareId: Long,
            kind: Int,
            data: Serializable?,
            index: Int,
            title: String,
            action: Int
        ): WebDetailVerticalPlayerFragment {
            val fragment = WebDetailVerticalPlayerFragment()
            val bundle = Bundle()
            bundle.putLong("param_web_share_resource_id", webShareId)
            bundle.putInt("param_share_resource_kind", kind)
            // data may be null; the null is stored, and the later getSerializable then yields
            // null.
            bundle.putSerializable("param_share_resource_detail_object", data)
            bundle.putInt("index", index)
            bundle.putString(Intent.EXTRA_TITLE, title)
            bundle.putInt("param_web_share_resource_detail_action", action)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentFragment(webShareId: Long?, data: Serializable?): Fragment? {
        // Data passed in by the caller wins over the argument copy; any value that is not a
        // ShareResourceDataItem becomes null.
        val detailData =
            if (data != null) data
            else arguments?.getSerializable("param_share_resource_detail_object")
        val detailObject = detailData as? ShareResourceDataItem
        // getInt returns 0 for an absent key, so the fallbacks of 1, 0, "" and -1 apply only when
        // arguments is null.
        val kind = arguments?.getInt("param_share_resource_kind") ?: 1
        val index = arguments?.getInt("index") ?: 0
        val title = arguments?.getString(Intent.EXTRA_TITLE) ?: ""
        val action = arguments?.getInt(
            "param_web_share_resource_detail_action"
        ) ?: -1

        // When a webShareId is passed explicitly, the stored action is ignored and -1 is sent
        // instead.
        if (webShareId != null) {
            return DetailContentFragment.newInstance(
                webShareId,
                kind,
                detailObject,
                index,
                title,
                -1
            )
        }
        // getLong never returns null, so whenever arguments exist this branch returns, with id 0
        // if the key is absent; null comes back only when there are no arguments.
        arguments?.getLong("param_web_share_resource_id")?.let { id ->
            return DetailContentFragment.newInstance(
                id,
                kind,
                detailObject,
                index,
                title,
                action
            )
        }
        return null
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on so that the video info fragment, when present, sees it too.
        getVideoInfoFragment()?.onActivityResult(requestCode, resultCode, data)
    }
}
