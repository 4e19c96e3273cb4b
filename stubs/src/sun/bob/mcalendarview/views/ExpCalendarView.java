// Stand-in for the calendar library sun.bob.mcalendarview (MCalendarView), which is not served;
// written from the calls CreateBooking makes.
package sun.bob.mcalendarview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sun.bob.mcalendarview.listeners.OnDateClickListener;
import sun.bob.mcalendarview.vo.DateData;

/** Lists the marked dates as text, one year-month-day a line, and passes date clicks on. */
public class ExpCalendarView extends TextView {
    private final List<DateData> markedDates = new ArrayList<DateData>();
    private OnDateClickListener onDateClickListener;

    public ExpCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void markDate(int year, int month, int day) {
        markedDates.add(new DateData(year, month, day));
        append((length() > 0 ? "\n" : "") + year + "-" + month + "-" + day);
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    /** The dates marked so far, oldest first. */
    public List<DateData> getMarkedDates() {
        return markedDates;
    }

    /** Clicks the given date: hands it to the OnDateClickListener, if one is set. */
    public void performDateClick(DateData date) {
        if (onDateClickListener != null) {
            onDateClickListener.onDateClick(this, date);
        }
    }
}
