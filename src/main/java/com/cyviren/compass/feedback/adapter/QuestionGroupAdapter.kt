/*
 * Lists collapsible question groups, each with its own nested QuestionTypeAdapter for its types.
 * Tapping a group header flips that group's isCollapsed flag and rotates the arrow. When the 100
 * ms animation ends, the row is rebound. The rebind then shows or hides the nested list and the
 * divider to match the flag.
 */
package com.cyviren.compass.feedback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.feedback.domain.GroupItem
import com.cyviren.compass.feedback.domain.QuestionType

class QuestionGroupAdapter(private val onItemClickListener: (QuestionType) -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val groups = ArrayList<GroupItem>()

    /**
     * Appends to the existing groups. Null input is ignored.
     */
    fun addGroups(questionGroups: List<GroupItem>?) {
        if (questionGroups != null) {
            groups.addAll(questionGroups)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemBean = groups[position]
        val gropName = holder.findViewById<TextView>(R.id.group_name)
        val group = holder.findViewById<View>(R.id.group)
        val arrowImg = holder.findViewById<ImageView>(R.id.arrow)
        val recyclerView = holder.findViewById<RecyclerView>(R.id.recycler_view)
        val divider = holder.findViewById<View>(R.id.divider)
        gropName.text = itemBean.name
        // A new nested adapter is built on every bind, so a recycled row never keeps the types of
        // another group.
        val adapter = QuestionTypeAdapter(onItemClickListener)
        recyclerView.adapter = adapter
        adapter.addTypes(itemBean.questionTypes)
        group.setOnClickListener {
            // The flag lives on the GroupItem, so the collapse state persists across rebinds and
            // scrolling.
            itemBean.isCollapsed = !itemBean.isCollapsed
            arrowImg.animate()
                .rotation(if (itemBean.isCollapsed) 90F else -90F)
                .setDuration(100)
                .withEndAction {
                    // Uses the holder's current position, because the bound position may be stale
                    // by the time the animation ends.
                    notifyItemChanged(holder.adapterPosition)
                }.start()
        }
        if (itemBean.isCollapsed) {
            ViewUtils.hide(recyclerView)
            ViewUtils.hide(divider)
            // Sets the rotation directly, so rebound rows show the right arrow angle without
            // animating: 90 degrees when collapsed, -90 when expanded.
            arrowImg.rotation = 90F
        } else {
            ViewUtils.show(recyclerView)
            ViewUtils.show(divider)
            arrowImg.rotation = -90F
        }
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_question_group, parent, false)
        return BaseViewHolder(inflate)
    }
}
