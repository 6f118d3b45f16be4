/*
 * Shows one Month as a grid of day cells, with blank cells before day 1. getCount and getItem map
 * grid positions to days through firstDayOffset and lastDayPosition. getView reuses getItem to
 * decide how each cell is styled. Each cell gets its day number and an accessibility description.
 * Its style is invalid, selected, today or regular.
 */
package unnamed

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.Month
import java.text.DateFormat
import java.util.Date
import java.util.Locale

open class CalendarAdapter(val month: Month, val dateSelector: DateSelector<*>, val calendarConstraints: CalendarConstraints) :
    BaseAdapter() {

    /**
     * Stays null until the first getView builds it from the parent's context; the later !! uses
     * rely on that order.
     */
    var dayStyles: DayStyles? = null

    val firstDayOffset get() = month.q()

    /**
     * Blank leading cells plus month.k day cells; with firstDayOffset 3 and month.k 30 this gives
     * 33.
     */
    override fun getCount(): Int = month.k + firstDayOffset

    override fun getItem(position: Int): Long? {
        // In the example above, positions 0–2 return null, position 3 maps to month.r(1) and
        // position 32 to month.r(30).
        return if (position < month.q() || position > lastDayPosition) {
            null
        } else month.r(position - month.q() + 1)
    }

    /**
     * Integer division by month.y, so each run of month.y consecutive positions shares one id.
     */
    override fun getItemId(position: Int) = (position / month.y).toLong()

    override fun hasStableIds() = true

    val lastDayPosition get() = month.q() + month.k - 1

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val context = viewGroup.context
        if (dayStyles == null) {
            dayStyles = DayStyles(context)
        }

        var view = view
        if (view == null) {
            // A recycled view is reused when given; the layout root must be a TextView for the
            // cast below.
            view = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.mtrl_calendar_day, viewGroup, false)
        }
        val textView = view as TextView
        val item = position - firstDayOffset
        if (item >= 0 && item < month.k) {
            val day = item + 1
            textView.tag = month
            textView.text = day.toString()
            val timeInMillis = month.r(day)
            val viewContentDescription: String
            // When s differs from that of Month.E(), the yMMMEd skeleton (with year) is used, and
            // MMMEd otherwise. Below API N, both cases use a FULL date format in
            // calendarTimeZone().
            if (month.s != Month.E().s) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewContentDescription = skeletonDateFormat("yMMMEd", Locale.getDefault()).format(Date(timeInMillis))
                } else {
                    val dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
                    dateFormat.timeZone = calendarTimeZone()
                    viewContentDescription = dateFormat.format(Date(timeInMillis))
                }
                textView.contentDescription = viewContentDescription
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewContentDescription = skeletonDateFormat("MMMEd", Locale.getDefault()).format(Date(timeInMillis))
                } else {
                    val dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
                    dateFormat.timeZone = calendarTimeZone()
                    viewContentDescription = dateFormat.format(Date(timeInMillis))
                }
                textView.contentDescription = viewContentDescription
            }
            textView.visibility = View.VISIBLE
            textView.isEnabled = true
        } else {
            // Blank cells are hidden and disabled; getItem then returns null for them, so they
            // return before any styling.
            textView.visibility = View.GONE
            textView.isEnabled = false
        }
        val dayMillis = getItem(position) ?: return textView
        // Days that fail c_2.isValid stay disabled with the invalidDay style and never reach the
        // selection check.
        if (!calendarConstraints.c_2.isValid(dayMillis)) {
            textView.isEnabled = false
            dayStyles!!.invalidDay.applyTo(textView)
            return textView
        }
        textView.isEnabled = true
        // A selected day wins over today's style; anything else gets the regular day style
        val selectedDays = dateSelector.selectedDays.iterator()
        // Selected days match through startOfDay, so any time within the day counts; the today
        // check needs exact millisecond equality with todayCalendar().
        do {
            if (!selectedDays.hasNext()) {
                if (todayCalendar().timeInMillis == dayMillis) {
                    dayStyles!!.today.applyTo(textView)
                    return textView
                }
                dayStyles!!.day.applyTo(textView)
                return textView
            }
        } while (startOfDay(dayMillis) != startOfDay(selectedDays.next()))
        dayStyles!!.selectedDay.applyTo(textView)
        return textView
    }

    companion object{
        val MAX_WEEKS_IN_MONTH = createCalendar().getMaximum(4)
    }
}
