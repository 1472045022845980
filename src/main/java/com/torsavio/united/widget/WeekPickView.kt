/*
 * Combines three inflated pickers (day of week, hour and minute) and maps them to and from one
 * shared Calendar. Init wires each picker's label formatter, then sets the week picker to today's
 * day of week and hour and minute to 0. getDate writes the picker values into that shared Calendar
 * and returns the same instance. Instance state saves and restores the three values through
 * SavedState.
 */
package com.torsavio.united.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.valnetec.drive.R
import java.util.Calendar

class WeekPickView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private var weekSelection: ScrollPickView? = null
    private var hourOfDaySelection: ScrollPickView? = null
    private var minuteOfHourSelection: ScrollPickView? = null

    /**
     * This is created on first use, in initDate, and reused by getDate, so repeated getDate calls
     * all return one object.
     */
    private val calendar by lazy {
        Calendar.getInstance()
    }

    init {
        val inflateView =
            LayoutInflater.from(context)
                .inflate(R.layout.widget_week_pick_layout, this, true)
        // initView must run before initDate, because initDate works through the picker fields it
        // assigns.
        initView(inflateView)
        initDate()
    }

    private fun initDate() {
        val currentDay = calendar.get(Calendar.DAY_OF_WEEK)
        // The range 1..7 matches Calendar's DAY_OF_WEEK values, which run from SUNDAY=1 to
        // SATURDAY=7.
        weekSelection?.setValueRange(1, 7)
        weekSelection?.setInitValue(currentDay)
        hourOfDaySelection?.setInitValue(0)
        minuteOfHourSelection?.setInitValue(0)
    }

    private fun initView(inflateView: View) {
        weekSelection = inflateView.findViewById(R.id.week)
        weekSelection?.setFormatter {
            // The picker value is shifted to a zero-based array index: value 1 reads element 0 of
            // week_chinese.
            String.format(resources.getString(R.string.widget_week),
                resources.getStringArray(R.array.week_chinese)[it - 1])
        }
        hourOfDaySelection = inflateView.findViewById(R.id.hourOfDay)
        hourOfDaySelection?.setFormatter {
            String.format(resources.getString(R.string.widget_hour), it)
        }
        minuteOfHourSelection = inflateView.findViewById(R.id.minuteOfHour)
        minuteOfHourSelection?.setFormatter {
            String.format(resources.getString(R.string.widget_minute), it)
        }
    }

    fun getDate(): Calendar {
        // If a picker is missing, the fallback values are day 1 and hour and minute 0. Fields not
        // set here keep whatever the shared calendar already held.
        calendar.set(Calendar.DAY_OF_WEEK, weekSelection?.value ?: 1)
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDaySelection?.value ?: 0)
        calendar.set(Calendar.MINUTE, minuteOfHourSelection?.value ?: 0)
        return calendar
    }

    /**
     * Only day of week, hour and minute are read from the argument. The internal calendar is left
     * untouched until the next getDate.
     */
    fun setDate(calendar: Calendar) {
        weekSelection?.setInitValue(calendar[Calendar.DAY_OF_WEEK])
        hourOfDaySelection?.setInitValue(calendar[Calendar.HOUR_OF_DAY])
        minuteOfHourSelection?.setInitValue(calendar[Calendar.MINUTE])
    }

    fun disableLoopDisplay() {
        weekSelection?.turnOffLoop()
        hourOfDaySelection?.turnOffLoop()
        minuteOfHourSelection?.turnOffLoop()
    }

    fun enableLoopDisplay() {
        weekSelection?.turnOnLoop()
        hourOfDaySelection?.turnOnLoop()
        minuteOfHourSelection?.turnOnLoop()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // States this view did not produce go straight to the superclass.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // The week range is applied again before the saved value is set.
        weekSelection?.setValueRange(1, 7)
        weekSelection?.setInitValue(state.week)
        hourOfDaySelection?.setInitValue(state.hourOfDay)
        minuteOfHourSelection?.setInitValue(state.minuteOfHour)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        // The same fallbacks as getDate apply, so a missing picker saves 1, 0 and 0.
        savedState.week = weekSelection?.value ?: 1
        savedState.hourOfDay = hourOfDaySelection?.value ?: 0
        savedState.minuteOfHour = minuteOfHourSelection?.value ?: 0
        return savedState
    }

}
