/*
 * Lists FirebaseConfigItem entries in a RecyclerView, one row per config key. Each row shows the
 * key, the remote value as a string, and the local mock value. setConfigList replaces the
 * adapter's own copy and redraws everything. The copy button copies all three values and shows a
 * toast. Tapping the row opens the detail screen for that key.
 */
package com.cyviren.compass.debug.firebase.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.dp2px
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.business.widget.style.Stroke
import com.cyviren.compass.debug.firebase.activity.DebugFirebaseConfigDetailActivity
import com.cyviren.compass.debug.firebase.model.FirebaseConfigItem

/**
 * Firebase配置适配器
 */
class FirebaseConfigAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only setConfigList writes this list, and it copies the caller's items in, so the caller's
     * list is not kept.
     */
    private val configList = ArrayList<FirebaseConfigItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.debug_item_firebase_config, parent, false)
        return BaseViewHolder(view)
    }

    /**
     * 刷新列表
     */
    fun setConfigList(list: List<FirebaseConfigItem>) {
        configList.clear()
        configList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return configList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as? BaseViewHolder ?: return
        val data = configList[position]
        vh.setText2(R.id.tv_key, data.key)
        // asString turns the remote value into a string whatever its stored type. The clipboard
        // text below uses the same form, so the copy matches what the row shows.
        vh.setText2(R.id.tv_value, "FireBase:${data.value.asString()}")
        vh.setText2(R.id.tv_local_value, "Local:${data.mockValue}")
        vh.findViewOrNull<View>(R.id.tv_copy)?.apply {
            setBackground(GradientDrawable().apply {
                setCornerRadius(context.dp2px(4f).toFloat())
                val stroke = Stroke(context.dp2px(1f), holder.itemView.context.getColor(R.color.thumb_doc))
                setStroke(stroke.width, stroke.color, stroke.dashWidth, stroke.dashGap)
            })
            // Listeners are set again on every bind, so a recycled row copies or opens the item it
            // now shows, not an earlier one.
            setOnClickListener { copyConfig(data, vh, it) }
        }
        holder.itemView.setOnClickListener { openConfigDetail(data, it) }
    }

    private fun copyConfig(data: FirebaseConfigItem, holder: BaseViewHolder, view: View) {
        // The result has three lines: key, "FireBase:" value, and "Local:" mock value. For
        // example, key "k", value "1" and mock "2" give "k", "FireBase:1", "Local:2".
        ClipboardUtils.copyText(
            "${data.key}\nFireBase:${data.value.asString()}\nLocal:${data.mockValue}",
            holder.itemView.context
        )
        // string resource id of the toast text
        ToastUtils.showToast(2132279954)
    }

    /**
     * Nothing starts unless the row's context is an Activity, because start takes one along with
     * the request code.
     */
    private fun openConfigDetail(data: FirebaseConfigItem, view: View) {
        (view.context as? Activity)?.let {
            // 20000 is the request code
            DebugFirebaseConfigDetailActivity.start(it, data.key, 20000)
        }
    }
}
