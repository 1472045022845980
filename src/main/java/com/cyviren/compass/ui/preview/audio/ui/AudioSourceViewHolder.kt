/*
 * Holds the four views of one play list row, looked up once when the row is inflated so the
 * adapter can rebind them; each may be null, and the adapter reaches it only through safe calls.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.ui.lottie.DynamicHostLottieView

class AudioSourceViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val nameView: TextView? = itemView.findViewById(R.id.tvFileName)
    val sizeView: TextView? = itemView.findViewById(R.id.tvFileSize)
    val lottieView: DynamicHostLottieView? = itemView.findViewById(R.id.playingAnim)
    val closeView: ImageView? = itemView.findViewById(R.id.ivClose)
}
