/*
 * Holds one app-wide list of pending dialogs, with at most one per page, sorted ascending by page.
 * Each change posts an incremented counter, and Transformations.map turns that counter into an
 * emission of the list to every observer.
 */
package com.cyviren.compass.business.core.state

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

object DialogManager {

    /**
     * This list is mutated only through addDialog and removeDialog, which are marked for the main
     * thread.
     */
    private val dialogs = mutableListOf<PageState>()

    private val changedListener = MutableLiveData<Int>(0)

    /**
     * The map returns the same list instance each time, so observers see its current contents
     * rather than a copy.
     */
    private val dialogsLiveData: LiveData<List<PageState>> = Transformations.map(changedListener) {
        dialogs
    }

    private fun currentVersion(): Int {
        return changedListener.value ?: 0
    }

    @MainThread
    fun removeDialog(page: Int) {
        // Every entry for the page is removed, and observers are notified even when nothing
        // matched.
        dialogs.filterIndexed { index, state ->
            state.page == page
        }.let {
            dialogs.removeAll(it.toSet())
        }
        notifyChanged()
    }

    @MainThread
    fun addDialog(dialog: PageState) {
        var hit = false
        dialogs.forEachIndexed { index, pageDialogState ->
            if (pageDialogState.page == dialog.page) {
                hit = true
            }
        }
        // A dialog for a page that is already listed is dropped without notifying observers.
        if (hit) {
            return
        }
        dialogs.add(dialog)
        if (dialogs.size > 1) {
            dialogs.sortWith(DialogComparator())
        }
        notifyChanged()
    }

    internal fun notifyChanged() {
        // postValue is delivered later on the main thread, so calls made before delivery read the
        // same value. For example, two quick calls while the value is 3 both post 4, and observers
        // see a single emission.
        changedListener.postValue(currentVersion() + 1)
    }

    internal fun getDialogsLiveData(): LiveData<List<PageState>> {
        return dialogsLiveData
    }

    class DialogComparator : Comparator<PageState> {

        override fun compare(o1: PageState?, o2: PageState?): Int {
            // compareValues sorts null pages first and then ascending, so page 1 comes before page
            // 2.
            return compareValues(o1?.page, o2?.page)
        }
    }
}
