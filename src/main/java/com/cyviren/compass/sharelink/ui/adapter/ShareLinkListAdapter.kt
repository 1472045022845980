/*
 * Lists share links and switches between browsing and multi-select through the shared editStatus
 * LiveData. The selection lives in checkedLinks, keyed by link id. Each change to it reports the
 * new count through onCheckedCountChanged and redraws rows. Any editStatus emission clears the
 * selection, whether it enters or leaves edit mode. A checkbox tap outside edit mode sets
 * editStatus to true, and the observer clears the selection. The tap then toggles the tapped link,
 * so selection starts with that link alone.
 */
package com.cyviren.compass.sharelink.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.show
import com.cyviren.compass.sharelink.model.ShareLink

@Tag("ShareLinkListAdapter")
class ShareLinkListAdapter(
    private val editStatus: MutableLiveData<Boolean>,
    owner: LifecycleOwner,
) :
    RecyclerView.Adapter<ShareLinkListAdapter.ShareLinkViewHolder>() {

    private var linkList: List<ShareLink> = emptyList()

    /**
     * 勾选列表
     *
     * key: ShareLink.id
     */
    private val checkedLinks = mutableMapOf<Long, ShareLink>()

    /**
     * Returns the same mutable map as a read-only Map, so callers see later changes to the
     * selection.
     */
    fun getCheckedLinks(): Map<Long, ShareLink> = checkedLinks

    var onCheckedCountChanged: (Int) -> Unit = {}

    init {
        // LiveData also sends the current value when the owner becomes active, so an already-set
        // editStatus clears the selection on start.
        editStatus.observe(owner) {
            checkedLinks.clear()
            notifyDataSetChanged()
            onCheckedCountChanged(checkedLinks.size)
        }
    }

    var onClickItemListener: (ShareLink) -> Unit = {}

    private fun toggleSelection(link: ShareLink, position: Int) {
        // remove returns null only when the id was not checked, so one call works as a toggle: an
        // unchecked id is added and a checked one is removed.
        if (checkedLinks.remove(link.id) == null) checkedLinks[link.id] = link

        onCheckedCountChanged(checkedLinks.size)
        notifyItemChanged(position)
    }

    private fun isEditMode(): Boolean {
        return editStatus.value ?: false
    }

    /**
     * 是否全选
     */
    fun isAllSelected(): Boolean {
        // Compares counts only. An empty list with nothing checked counts as all selected (0 ==
        // 0).
        return checkedLinks.size == itemCount
    }

    override fun getItemCount() = linkList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareLinkViewHolder {
        return ShareLinkViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sharelink_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ShareLinkViewHolder, position: Int) {
        // A position past the end of the list leaves the holder as it was.
        val link = linkList.getOrNull(position) ?: return

        holder.bindIcon(link)
        holder.bindDisplayName(link)
        holder.bindCTime(link)
        holder.bindExpireTime(link)

        // The lock icon shows only when isPublic is 0.
        holder.imgLock.show(link.isPublic == 0)

        holder.rootView.isSelected = checkedLinks.containsKey(link.id)

        // Outside edit mode the checkbox shows the multi-select button instead of a checked or
        // unchecked mark.
        if (isEditMode()) {
            if (checkedLinks.containsKey(link.id)) {
                holder.checkBox.setImageResource(R.drawable.flie_icon_selected)
            } else {
                holder.checkBox.setImageResource(R.drawable.file_icon_select_big)
            }
        } else {
            holder.checkBox.setImageResource(R.drawable.bg_dn_btn_multiselect)
        }

        holder.checkBox.setOnClickListener {
            // When the owner is active, setValue runs the observer at once. The selection is
            // cleared before the toggle below, so the tapped link ends up checked.
            if (!isEditMode()) editStatus.value = true //进入编辑模式
            toggleSelection(link, position)
        }

        // A row tap toggles selection only in edit mode; otherwise it opens the link through
        // onClickItemListener.
        holder.itemView.setOnClickListener {
            if (isEditMode()) {
                toggleSelection(link, position)
            } else {
                onClickItemListener(link)
            }
        }
    }

    /**
     * 全选 or 全不选
     */
    fun toggleSelectAll() {
        // Example: with 3 links and 3 checked, it clears all; with 2 checked, it checks all 3.
        if (isAllSelected()) {
            checkedLinks.clear()
        } else {
            linkList.forEach {
                checkedLinks[it.id] = it
            }
        }
        notifyDataSetChanged()
        onCheckedCountChanged(checkedLinks.size)
    }

    fun setLinkList(list: List<ShareLink>?) {
        // A null list is treated as empty. The selection is kept and not cleared here.
        linkList = list ?: emptyList()
        notifyDataSetChanged()
    }

    @Tag("ViewHolder")
    class ShareLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon = itemView.findViewById<ImageView>(R.id.img_icon)
        private val displayName = itemView.findViewById<TextView>(R.id.tv_display_name)
        private val createTime = itemView.findViewById<TextView>(R.id.tv_ctime)
        private val status = itemView.findViewById<TextView>(R.id.tv_status)

        val imgLock = itemView.findViewById<ImageView>(R.id.img_lock)
        val checkBox = itemView.findViewById<ImageButton>(R.id.btn_check)

        val rootView = itemView.findViewById<RelativeLayout>(R.id.rootView)

        fun bindDisplayName(itemData: ShareLink) {
            displayName.text = itemData.getDisplayName(itemView.context)
        }

        fun bindIcon(itemData: ShareLink) {
            icon.setImageResource(itemData.displayIcon)
        }

        fun bindExpireTime(itemData: ShareLink) {
            // The pair holds the label text first and the text colour second.
            val expire = itemData.getListViewExpireTime(itemView.context)
            status.text = expire.first
            status.setTextColor(expire.second)
        }

        fun bindCTime(itemData: ShareLink) {
            createTime.text = itemData.displayCTimeForList
        }
    }
}
