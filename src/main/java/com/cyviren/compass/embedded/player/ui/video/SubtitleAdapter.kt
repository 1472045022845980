/*
 * Shows subtitle entries in a RecyclerView, labelling each row title.language, and reports taps to
 * an optional callback. replaceSubtitles swaps the whole backing list and redraws every row. Each
 * bound row's click goes to onItemClick, which looks the entry up by that position and passes its
 * title plus a title_language key, the same form getSubtitleNames returns.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

class SubtitleAdapter : RecyclerView.Adapter<SubtitleViewHolder>() {

    private val subtitles = mutableListOf<SubtitleInfo>()
    var callback: SubtitleSelectedCallback? = null

    private fun onItemClick(position: Int, view: View) {
        // Nothing is reported when no callback is set or the entry's title is null.
        callback?.let { selectedCallback ->
            subtitles[position].title?.let { title ->
                selectedCallback.onSubtitleSelected(title, title + "_" + subtitles[position].language)
            }
        }
    }

    fun getSubtitleNames(): List<String> {
        // A null title or language appears as the text null in the key, because string
        // concatenation is used.
        return subtitles.map { it.title + "_" + it.language }
    }

    override fun onBindViewHolder(holder: SubtitleViewHolder, position: Int) {
        holder.titleView.apply { this?.text = subtitles[position].title + "." + subtitles[position].language  }
        holder.itemView.setOnClickListener { view ->
            onItemClick(position, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubtitleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle, parent, false)
        return SubtitleViewHolder(view)
    }

    override fun getItemCount(): Int = subtitles.size

    fun replaceSubtitles(list: List<SubtitleInfo>) {
        "setList：${list}"
        subtitles.clear()
        subtitles.addAll(list)
        notifyDataSetChanged()
    }
}
