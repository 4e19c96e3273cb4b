// Stand-in for the calendar library sun.bob.mcalendarview (MCalendarView), which is not served;
// written from the calls CreateBooking makes.
package sun.bob.mcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Only declared as a field type by the app; nothing is called on it. */
public class MCalendarView extends View {
    public MCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
