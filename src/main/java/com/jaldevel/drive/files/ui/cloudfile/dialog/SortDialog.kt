/*
 * Shows a bottom sheet that lets the user pick the sort field and direction for the file list.
 * Four text views stand for time, name, size and type. A saved code from FileSortConfig decides
 * which one is highlighted on open, and isAsc picks the arrow icon. When a view is tapped, the
 * code updates isAsc, highlights that view and turns the view and direction into a code from 1 to
 * 8. It then saves the code, asks the parent NewBaseFileFragment to refresh the list, and closes
 * the dialog. Odd codes mean ascending and even codes mean descending.
 */
package com.jaldevel.drive.files.ui.cloudfile.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jaldevel.drive.R
import com.jaldevel.drive.files.ui.base.FileSortConfig
import com.jaldevel.drive.files.ui.cloudfile.NewBaseFileFragment
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.DialogCornerHelper
import com.jaldevel.drive.util.PixelUtils
import com.torsavio.united.widget.textview.TextViewStyler

/**
 * 排序dialog
 */
public class SortDialog : DialogFragment() {
    /**
     * Each dialog instance gets its own config. isAsc starts from the stored direction, and only
     * taps change it afterwards.
     */
    private val fileSort: FileSortConfig = FileSortConfig()
    private var isAsc: Boolean = fileSort.isAscending
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2132345217)
    }
    
    /**
     * This runs on every start, so the window settings and corners are applied again after each
     * restart.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                val attributes = window.attributes ?: WindowManager.LayoutParams()
                // The sheet sits at the bottom of the screen and spans its full width, with its
                // own window animation.
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(2132345815)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attributes
            }
            
            // Uses a 14dp radius converted to pixels.
            val radius = PixelUtils.dp2px(14f).toFloat()
            DialogCornerHelper.setCorner(dialog, radius, radius)
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the container but does not attach to it, because DialogFragment places the
        // view itself.
        return layoutInflater.inflate(2131951905, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val nameSort = requireView().findViewById<TextView>(R.id.sort_by_name)
        initClickListener(nameSort)
        
        val typeSort = requireView().findViewById<TextView>(R.id.sort_by_type)
        initClickListener(typeSort)
        
        val sizeSort = requireView().findViewById<TextView>(R.id.sort_by_size)
        initClickListener(sizeSort)
        
        val timeSort = requireView().findViewById<TextView>(R.id.sort_by_time)
        initClickListener(timeSort)
        
        // Clears all four views first, so at most one is highlighted afterwards.
        resetViews()
        
        // Codes 1–2 highlight time, 3–4 name, 5–6 size and 7–8 type. Any other stored value leaves
        // nothing highlighted. The arrow shown comes from isAsc, not from whether the stored code
        // is odd or even.
        when (fileSort.sortType) {
            1, 2 -> {
                val timeSortView = requireView().findViewById<TextView>(R.id.sort_by_time)
                setSelected(timeSortView, true)
            }
            3, 4 -> {
                val nameSortView = requireView().findViewById<TextView>(R.id.sort_by_name)
                setSelected(nameSortView, true)
            }
            5, 6 -> {
                val sizeSortView = requireView().findViewById<TextView>(R.id.sort_by_size)
                setSelected(sizeSortView, true)
            }
            7, 8 -> {
                val typeSortView = requireView().findViewById<TextView>(R.id.sort_by_type)
                setSelected(typeSortView, true)
            }
        }
        StatisticsLogger.logEvent("view_sort_panel")
    }
    
    private fun initClickListener(tv: TextView) {
        // Example: name is highlighted with isAsc true (code 3). Tapping name again sets isAsc to
        // false, so the code becomes 4. Tapping size instead sets isAsc back to true, giving code
        // 5. The isSelected check must come before resetViews, which clears the selection.
        tv.setOnClickListener {
            // 未选中时默认升序，再次点击已选中项时切换升降序
            if (!tv.isSelected) {
                isAsc = true
            } else {
                isAsc = !isAsc
            }
            resetViews()
            // setSelected and getSort both read the updated isAsc, so the icon and the saved code
            // agree.
            setSelected(tv, true)
            val sort = getSort(tv)
            when (sort) {
                1, 2 -> StatisticsLogger.logClickEvent("click_sort_by_time")
                3, 4 -> StatisticsLogger.logClickEvent("click_sort_by_name")
                5, 6 -> StatisticsLogger.logClickEvent("click_sort_by_size")
                7, 8 -> StatisticsLogger.logClickEvent("click_sort_by_type")
            }
            saveAndDismiss(sort)
        }
    }
    
    private fun resetViews() {
        val nameSort = requireView().findViewById<TextView>(R.id.sort_by_name)
        setSelected(nameSort, false)
        
        val typeSort = requireView().findViewById<TextView>(R.id.sort_by_type)
        setSelected(typeSort, false)
        
        val sizeSort = requireView().findViewById<TextView>(R.id.sort_by_size)
        setSelected(sizeSort, false)
        
        val timeSort = requireView().findViewById<TextView>(R.id.sort_by_time)
        setSelected(timeSort, false)
    }
    
    private fun saveAndDismiss(sort: Int) {
        // Saves first, then refreshes with the same code. If the parent is not a
        // NewBaseFileFragment, the code is only saved.
        fileSort.saveSortType(sort)
        (parentFragment as? NewBaseFileFragment)?.refreshListBySort(sort)
        // dismissAllowingStateLoss closes the dialog even if the host has already saved its state;
        // normal dismiss would throw in that case.
        dismissAllowingStateLoss()
    }
    
    private fun setSelected(tv: TextView, select: Boolean) {
        // A selected view gets one of two start icons, chosen by isAsc, with 14dp icon padding and
        // 18dp start padding. An unselected view loses its icon and gets 56dp start padding.
        if (select) {
            tv.isSelected = true
            val icon = if (isAsc) {
                2131559791
            } else {
                2131559793
            }
            TextViewStyler.setCompoundDrawableStart(tv, icon)
            tv.compoundDrawablePadding = PixelUtils.dp2px(14f)
            tv.setPaddingRelative(PixelUtils.dp2px(18f), 0, 0, 0)
        } else {
            tv.isSelected = false
            TextViewStyler.setCompoundDrawableStart(tv, 0)
            tv.setPaddingRelative(PixelUtils.dp2px(56f), 0, 0, 0)
        }
    }
    
    private fun getSort(sortView: TextView): Int {
        // Compares the tapped view with each view looked up by id. It returns the odd code when
        // isAsc is true and the even code otherwise. An unknown view falls back to 2, which is
        // time descending.
        return when {
            sortView == requireView().findViewById<TextView>(R.id.sort_by_time) -> {
                if (isAsc) {
                    1
                } else {
                    2
                }
            }
            sortView == requireView().findViewById<TextView>(R.id.sort_by_name) -> {
                if (isAsc) {
                    3
                } else {
                    4
                }
            }
            sortView == requireView().findViewById<TextView>(R.id.sort_by_size) -> {
                if (isAsc) {
                    5
                } else {
                    6
                }
            }
            sortView == requireView().findViewById<TextView>(R.id.sort_by_type) -> {
                if (isAsc) {
                    7
                } else {
                    8
                }
            }
            else -> 2
        }
    }
}
