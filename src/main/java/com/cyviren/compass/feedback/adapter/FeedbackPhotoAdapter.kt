/*
 * Grid of up to three picked photos plus an add tile. The owner adds and removes photos and
 * receives callbacks by position for preview, add and unselect. getItemCount gives one extra slot
 * while there are fewer than three photos. onBindViewHolder turns any position past the photo list
 * into that add tile.
 */
package com.cyviren.compass.feedback.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.feedback.domain.SelectPhoto

@Tag("FeedbackPhotoAdapter")
class FeedbackPhotoAdapter(
    private val onPreViewPhotoListener: (Int) -> Unit,
    private val onAddPhotoListener: () -> Unit,
    private val onUnSelectListener: (Int) -> Unit
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val photos = ArrayList<SelectPhoto>()

    fun addPhoto(photo: SelectPhoto?) {
        if (photo != null) {
            photos.add(photo)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the backing list itself rather than a copy, so callers see later additions and
     * removals.
     */
    fun getPhotos(): List<SelectPhoto> = photos

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val flAddPhoto = holder.findViewById<FrameLayout>(R.id.fl_addPhoto)
        val flPhotoContent = holder.findViewById<FrameLayout>(R.id.fl_photoContent)
        val flDeletePhoto = holder.findViewById<FrameLayout>(R.id.fl_delete)
        val rivPhoto = holder.findViewById<ImageView>(R.id.riv_photo)
        // With 2 photos, positions 0 and 1 show images and position 2 shows the add tile. With 3
        // photos, getItemCount returns 3 and there is no add tile.
        if (position < photos.size) {
            ViewUtils.show(flPhotoContent)
            ViewUtils.hide(flAddPhoto)
            holder.loadImage(R.id.riv_photo, photos[position].photoUri.toString())
        } else {
            ViewUtils.hide(flPhotoContent)
            ViewUtils.show(flAddPhoto)
        }
        // The listeners capture the bound position. Every add or remove calls
        // notifyDataSetChanged, so rows are rebound with fresh positions.
        flDeletePhoto.setOnClickListener {
            onUnSelectListener(position)
        }
        rivPhoto.setOnClickListener {
            onPreViewPhotoListener(position)
        }
        flAddPhoto.setOnClickListener {
            onAddPhotoListener()
        }
    }

    override fun getItemCount(): Int = if (photos.size < 3) {
        photos.size + 1
    } else {
        3
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_photo, parent, false)
        return BaseViewHolder(inflate)
    }

    /**
     * Indexes at or beyond the photo count are ignored, including the add tile's position.
     */
    fun removePhoto(index: Int) {
        if (photos.size > index) {
            photos.removeAt(index)
            notifyDataSetChanged()
        }
    }
}
