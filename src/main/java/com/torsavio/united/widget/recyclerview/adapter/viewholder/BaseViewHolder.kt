/*
 * Inflates an item layout into a view holder from a parent and layout id. Child views looked up by
 * id are cached in a SparseArray.
 */
package com.torsavio.united.widget.recyclerview.adapter.viewholder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils

@Tag("BaseViewHolder")
open class BaseViewHolder(itemView: View, lifecycleOwner: LifecycleOwner? = null) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    constructor(parent: ViewGroup, layoutId: Int) : this(
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
        ViewUtils.getLifecycleOwner(parent)
    )

    fun <T : View> findView(@IdRes viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            // A null result is cached but still counts as a miss on later calls. The cast to T is
            // unchecked, so a wrong type fails at the caller.
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }
}
