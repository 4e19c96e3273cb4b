// Stand-in for the calendar library sun.bob.mcalendarview (MCalendarView), which is not served;
// written from the calls CreateBooking makes.
package sun.bob.mcalendarview.vo;

/** A calendar day; month runs 1 to 12. */
public class DateData {
    private final int year;
    private final int month;
    private final int day;

    public DateData(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
