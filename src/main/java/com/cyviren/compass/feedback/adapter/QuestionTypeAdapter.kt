/*
 * Flat list of the question type names in one group. Tapping a name passes its QuestionType to the
 * callback supplied by the group adapter.
 */
package com.cyviren.compass.feedback.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.feedback.domain.QuestionType

class QuestionTypeAdapter(private val onItemClickListener: (QuestionType) -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val types = ArrayList<QuestionType>()

    /**
     * Appends rather than replaces. The group adapter calls this once on a freshly created
     * adapter, so each list holds only its own group's types. Null input is ignored.
     */
    fun addTypes(questionTypes: List<QuestionType>?) {
        if (questionTypes != null) {
            types.addAll(questionTypes)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val questionType = types[position]
        val questionTv = holder.findViewById<TextView>(R.id.tv_question)
        questionTv.text = questionType.name
        questionTv.setOnClickListener {
            onItemClickListener(questionType)
        }
        // The same background is set on every bind, so every row gets one style whatever its
        // position.
        questionTv.setBackgroundResource(R.drawable.bg_dn_background_common_setting_item_single_without_border)
    }

    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_question_type, parent, false)
        return BaseViewHolder(inflate)
    }
}
