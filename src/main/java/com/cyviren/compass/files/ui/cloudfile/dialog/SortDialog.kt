/*
 * Presents a bottom sheet of four sort options and turns a tap into a numeric sort code, which is
 * saved and passed to the parent file list. Codes pair up per field, odd for ascending and even
 * for descending: time 1/2, name 3/4, size 5/6, type 7/8. When the view is created, the stored
 * code from SortPreferences decides which row is highlighted, and isAsc carries the current
 * direction between taps. Each tap clears all rows, highlights the tapped one with an arrow for
 * its direction, reports a click event, saves the code and dismisses.
 */
package com.cyviren.compass.files.ui.cloudfile.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valnetec.drive.R
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.files.ui.selection.SortPreferences
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.NightModeUtils
import com.torsavio.united.widget.textview.TextViewUtils

class SortDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.dialog_sort, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is set to full width at the bottom with a slide-from-bottom animation;
        // existing attributes are reused when present, otherwise a fresh LayoutParams is filled.
        dialog?.window?.apply {
            val params = attributes ?: WindowManager.LayoutParams()
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
            attributes = params.also { attr ->
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        dialog?.let {
            val cornerRadius = DensityUtils.dpToPx(14f).toFloat()
            NightModeUtils.applyNightModeDialogForeground(it, cornerRadius, cornerRadius)
        }
    }

    /**
     * Both fields are set when the fragment is constructed, so isAsc starts from the saved
     * direction and then changes only inside this instance.
     */
    private val fileSort = SortPreferences()

    private var isAsc = fileSort.isAscending()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.sort_by_name).let {
            initClickListener(it)
        }
        requireView().findViewById<TextView>(R.id.sort_by_type).let {
            initClickListener(it)
        }
        requireView().findViewById<TextView>(R.id.sort_by_size).let {
            initClickListener(it)
        }
        requireView().findViewById<TextView>(R.id.sort_by_time).let {
            initClickListener(it)
        }
        // All rows are cleared before one is highlighted; a stored code outside 1..8 leaves no row
        // highlighted.
        resetViews()
        when (fileSort.getSortType()) {
            1, 2 -> setSelected(requireView().findViewById(R.id.sort_by_time), true)
            3, 4 -> setSelected(requireView().findViewById(R.id.sort_by_name), true)
            5, 6 -> setSelected(requireView().findViewById(R.id.sort_by_size), true)
            7, 8 -> setSelected(requireView().findViewById(R.id.sort_by_type), true)
        }
        StatisticsReporter.reportShow("view_sort_panel")
    }

    private fun initClickListener(tv: TextView) {
        tv.setOnClickListener {
            // Tapping an unselected row always starts ascending, and tapping the highlighted row
            // flips the direction. Example: with name highlighted and isAsc true, tapping name
            // again gives false || false = false, which is code 4. Tapping size instead gives
            // true, which is code 5.
            isAsc = !tv.isSelected || !isAsc
            // resetViews clears isSelected, so the direction must be computed on the line above
            // before this call.
            resetViews()
            setSelected(tv, true)
            val sort = getSort(tv)
            when (sort) {
                1, 2 -> StatisticsReporter.reportClick("click_sort_by_time")
                3, 4 -> StatisticsReporter.reportClick("click_sort_by_name")
                5, 6 -> StatisticsReporter.reportClick("click_sort_by_size")
                7, 8 -> StatisticsReporter.reportClick("click_sort_by_type")
            }
            saveAndDismiss(sort)
        }
    }

    private fun resetViews() {
        setSelected(requireView().findViewById(R.id.sort_by_name), false)
        setSelected(requireView().findViewById(R.id.sort_by_type), false)
        setSelected(requireView().findViewById(R.id.sort_by_size), false)
        setSelected(requireView().findViewById(R.id.sort_by_time), false)
    }

    private fun saveAndDismiss(sort: Int) {
        // The code is saved first, then the parent is asked to refresh only if it is a
        // NewBaseFileFragment; dismissAllowingStateLoss lets the dismiss go through even after
        // state has been saved.
        fileSort.setSortType(sort)
        (parentFragment as? NewBaseFileFragment)?.refreshListBySort(sort)
        dismissAllowingStateLoss()
    }

    private fun setSelected(tv: TextView, select: Boolean) {
        if (select) {
            tv.isSelected = true
            // The arrow follows isAsc, the direction just chosen.
            val drawable = if (isAsc) {
                R.drawable.ic_sort_order_asc_puppy
            } else {
                R.drawable.ic_sort_order_desc_puppy
            }
            TextViewUtils.setDrawableStart(tv, drawable)
            tv.compoundDrawablePadding = DensityUtils.dpToPx(14f)
            // Selected rows use 18dp start padding plus the arrow with 14dp drawable padding,
            // while unselected rows get 56dp and no drawable.
            tv.setPaddingRelative(DensityUtils.dpToPx(18f), 0, 0, 0)
        } else {
            tv.isSelected = false
            TextViewUtils.setDrawableStart(tv, 0)
            tv.setPaddingRelative(DensityUtils.dpToPx(56f), 0, 0, 0)
        }
    }

    /**
     * Rows are matched by comparing against each view looked up again from the root. The field
     * picks the pair and isAsc picks the member, so size with isAsc false gives 6. A view matching
     * none falls back to 2.
     */
    private fun getSort(view: TextView): Int = when (view) {
        requireView().findViewById<TextView>(R.id.sort_by_time) -> if (isAsc) 1 else 2
        requireView().findViewById<TextView>(R.id.sort_by_name) -> if (isAsc) 3 else 4
        requireView().findViewById<TextView>(R.id.sort_by_size) -> if (isAsc) 5 else 6
        requireView().findViewById<TextView>(R.id.sort_by_type) -> if (isAsc) 7 else 8
        else -> 2
    }

}
