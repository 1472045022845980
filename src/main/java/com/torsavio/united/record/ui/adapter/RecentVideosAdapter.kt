package com.torsavio.united.record.ui.adapter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.record.model.RecentMediaDataItem

/**
 * Grid of recently opened videos. It binds and selects like the images grid, which already shows a
 * video's duration; only the names that the videos screen calls differ.
 */
class RecentVideosAdapter(
    editStatus: MutableLiveData<Boolean>,
    owner: LifecycleOwner,
    activity: FragmentActivity,
    onClickItemListener: (allDataList: List<RecentMediaDataItem>, position: Int) -> Unit
) : RecentImagesAdapter(editStatus, owner, activity, onClickItemListener) {

    fun setOnSelectedCountChangeListener(listener: (selectedCount: Int) -> Unit) =
        setOnItemCheckedListener(listener)

    fun getCheckedItems(): List<RecentMediaDataItem> = getSelectedItems()

    fun updateData(newItems: List<RecentMediaDataItem>) = setItems(newItems)
}
