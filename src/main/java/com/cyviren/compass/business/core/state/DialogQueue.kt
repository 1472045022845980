/*
 * Gives one dialog type a view onto the shared DialogManager list. showDialog adds entries to that
 * list, and observe offers onShow the first entry this queue may take on each emission. The queued
 * list remembers the dialogs that onShow accepted, so they are not offered again.
 */
package com.cyviren.compass.business.core.state

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class DialogQueue(private val type: Int) {

    private val queued = mutableListOf<PageState>()
    /**
     * For example, when page 2 is queued, a later page 2 is rejected. When size 10 is queued, a
     * loading dialog with size 10 is rejected.
     */
    private fun canEnqueue(dialog: PageState): Boolean {
        // type不同则不处理
        if (dialog.total != type) return false
        queued.forEachIndexed { index, state ->
            // 页码相同则不处理
            if (dialog.page == state.page) {
                return false
            }
            // 如果size相同并且处于加载状态,则不处理
            if (dialog.size == state.size && dialog.isLoading) {
                return false
            }
        }
        return true
    }

    @MainThread
    fun removeDialog(page: Int) {
        // The dialog is dropped from this queue and from the shared list, so it stops being
        // offered and blocking entries.
        queued.filterIndexed { index, pageDialogState ->
            pageDialogState.page == page
        }.forEach {
            queued.remove(it)
        }
        DialogManager.removeDialog(page)
    }

    fun refresh() {
        // Re-emits the shared list so that dialogs onShow declined earlier are offered again.
        DialogManager.notifyChanged()
    }

    fun observe(owner: LifecycleOwner, onShow: (PageState) -> Boolean) {
        DialogManager.getDialogsLiveData().observe(owner, Observer {
            // The loop stops after the first accepted dialog, so onShow shows at most one dialog
            // per emission, in page order.
            for (i in 0 until it.size) {
                val e = it.getOrNull(i) ?: continue
                if (canEnqueue(e) && onShow.invoke(e)) {
                    queued.add(e)
                    break
                }
            }
        })
    }

    @MainThread
    fun showDialog(page: Int, size: Int, loading: Boolean) {
        showDialogWithBundle(page, size, loading, null)
    }

    @MainThread
    fun showDialogWithBundle(
        page: Int,
        size: Int,
        loading: Boolean,
        bundle: Bundle?
    ) {
        DialogManager.addDialog(
            PageState(size, page, type, loading, bundle)
        )
    }
}
