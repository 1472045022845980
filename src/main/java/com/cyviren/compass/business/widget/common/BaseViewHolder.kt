/*
 * RecyclerView holder that caches child views by id in a SparseArray, so repeated lookups during
 * binding skip the view tree search. The setter helpers all go through the throwing findViewById,
 * so each id they receive must exist in itemView with a matching type.
 */
package com.cyviren.compass.business.widget.common

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader

open class BaseViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun loadImage(viewId: Int, imgUrl: String) {
        val imageView = findViewById<ImageView>(viewId)
        GlideImageLoader.getInstance().loadImageSimple(imgUrl, imageView)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewOrNull(id: Int): T? {
        // A miss stores null, and get returns null for it again, so an absent id is searched
        // afresh on every call.
        var v = views.get(id)
        if (v == null) {
            v = itemView.findViewById(id)
            views.put(id, v)
        }
        // A view of another type yields null here instead of a cast error.
        return if (v == null) null else v as? T
    }

    /** The same null-safe lookup, under the name the row adapters call. */
    fun <T : View> findView(id: Int): T? = findViewOrNull(id)

    @Suppress("UNCHECKED_CAST", "UNUSED_GENERIC_FUNCTION")
    @Deprecated("May throw TypeCastException: null cannot be cast to non-null type")
    fun <T : View> findViewById(id: Int): T {
        var v = views.get(id)
        if (v == null) {
            v = itemView.findViewById(id)
            views.put(id, v)
        }
        // The cast is unchecked inside, so a missing id or a wrong type fails at the caller's use
        // of the result.
        return v as T
    }


    fun setImageRes(viewId: Int, resId: Int) {
        findViewById<ImageView>(viewId).setImageResource(resId)
    }

    fun setOnClick(viewId: Int, clickListener: (view: View) -> Unit) {
        findViewById<View>(viewId).setOnClickListener(clickListener)
    }

    fun setSelected2(viewId: Int, selected: Boolean) {
        findViewById<View>(viewId).isSelected = selected
    }

    fun setText2(viewId: Int, txt: String) {
        findViewById<TextView>(viewId).text = txt
    }

    /**
     * Accepts null, unlike setText2, which takes a non-null String.
     */
    fun setText(viewId: Int, txt: CharSequence?) {
        findViewById<TextView>(viewId).text = txt
    }

    fun setTextRes(viewId: Int, resId: Int) {
        findViewById<TextView>(viewId).setText(resId)
    }

    fun setVisible(viewId: Int, visible: Boolean) {
        ViewUtils.setVisible(findViewById<View>(viewId), visible)
    }
}
