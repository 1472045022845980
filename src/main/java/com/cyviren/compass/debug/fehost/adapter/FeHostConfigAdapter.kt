/*
 * Lists FEHostData entries in a RecyclerView, one row per entry with its feUrl and mock URL.
 * setHostList replaces the adapter's own copy of the entries and redraws every row.
 * onBindViewHolder fills a row and sets two clicks: the copy button copies both URLs and shows a
 * toast, and tapping the row opens the detail screen for that feUrl.
 */
package com.cyviren.compass.debug.fehost.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.dp2px
import com.jaldevel.drive.kernel.architecture.debug.fe.FEHostData
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.style.Stroke
import com.cyviren.compass.debug.fe.activity.DebugSwitchFEHostDetailActivity

/**
 * FE域名配置适配器
 */
class FeHostConfigAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setHostList is the only writer, so later changes to the caller's list are not seen here.
     */
    private val hostList = ArrayList<FEHostData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.debug_item_fe_host_config, parent, false)
        return BaseViewHolder(view)
    }

    /**
     * 刷新列表
     */
    fun setHostList(list: List<FEHostData>) {
        hostList.clear()
        hostList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return hostList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders made by onCreateViewHolder are BaseViewHolder, so this cast succeeds for them;
        // any other holder stays unbound.
        val vh = holder as? BaseViewHolder ?: return
        val data = hostList[position]
        vh.setText2(R.id.tv_key, data.feUrl)
        vh.setText2(R.id.tv_local_value, "Mock:${data.mockUrl}")
        vh.findViewOrNull<View>(R.id.tv_copy)?.apply {
            setBackground(GradientDrawable().apply {
                setCornerRadius(context.dp2px(4f).toFloat())
                val stroke = Stroke(context.dp2px(1f), holder.itemView.context.getColor(R.color.thumb_doc))
                setStroke(stroke.width, stroke.color, stroke.dashWidth, stroke.dashGap)
            })
            // Both listeners are set again on every bind, so a recycled row acts on the entry it
            // now shows.
            setOnClickListener { copyHostUrl(data, vh, it) }
        }
        holder.itemView.setOnClickListener { openHostDetail(data, it) }
    }

    private fun copyHostUrl(data: FEHostData, holder: BaseViewHolder, view: View) {
        // The mock URL goes on a second line: feUrl "a" with mockUrl "b" gives "a", a line break,
        // then "Mock:b".
        ClipboardUtils.copyText(
            "${data.feUrl}\nMock:${data.mockUrl}",
            holder.itemView.context
        )
        // string resource id of the toast text
        ToastUtils.showToast(2132279954)
    }

    /**
     * Nothing happens when the row's context is not an Activity, because start is given an
     * Activity.
     */
    private fun openHostDetail(data: FEHostData, view: View) {
        (view.context as? Activity)?.let {
            DebugSwitchFEHostDetailActivity.start(it, data.feUrl)
        }
    }
}
