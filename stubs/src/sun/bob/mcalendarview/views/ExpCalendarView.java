// Stand-in for the calendar library sun.bob.mcalendarview (MCalendarView), which is not served;
// written from the calls CreateBooking makes.
package sun.bob.mcalendarview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sun.bob.mcalendarview.listeners.OnDateClickListener;
import sun.bob.mcalendarview.vo.DateData;

/** Lists the marked dates, one year-month-day line each; a tap on a line is a click on its date. */
public class ExpCalendarView extends LinearLayout {
    private OnDateClickListener onDateClickListener;

    public ExpCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void markDate(int year, int month, int day) {
        final DateData date = new DateData(year, month, day);
        TextView line = new TextView(getContext());
        line.setText(year + "-" + month + "-" + day);
        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDateClickListener != null) {
                    onDateClickListener.onDateClick(view, date);
                }
            }
        });
        addView(line);
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }
}
