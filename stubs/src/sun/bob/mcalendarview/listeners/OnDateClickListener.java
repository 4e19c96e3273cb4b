// Stand-in for the calendar library sun.bob.mcalendarview (MCalendarView), which is not served;
// written from the calls CreateBooking makes.
package sun.bob.mcalendarview.listeners;

import android.view.View;

import sun.bob.mcalendarview.vo.DateData;

public abstract class OnDateClickListener {
    public abstract void onDateClick(View view, DateData date);
}
