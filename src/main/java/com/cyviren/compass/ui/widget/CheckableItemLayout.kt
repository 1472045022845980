package com.cyviren.compass.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.RelativeLayout

/**
 * A list row that can be checked (a list in a choice mode checks it through [Checkable]). Its
 * checkable children (a check box) follow its state and show only while the list is in a choice
 * mode; the row's drawables get state_checked.
 */
class CheckableItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private var choiceMode = AbsListView.CHOICE_MODE_NONE

    fun setChoiceMode(mode: Int) {
        choiceMode = mode
        if (mode == AbsListView.CHOICE_MODE_NONE) checked = false
        syncChildren(this)
        refreshDrawableState()
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            syncChildren(this)
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() = setChecked(!checked)

    private fun syncChildren(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is Checkable) {
                child.isChecked = checked
                child.visibility = if (choiceMode == AbsListView.CHOICE_MODE_NONE) View.GONE else View.VISIBLE
            } else if (child is ViewGroup) {
                syncChildren(child)
            }
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) View.mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    private companion object {
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
