package portal.stub;

/** The doctor's profile, working times, bookings and appointments. */
final class DoctorHomeEndpoints {
    private DoctorHomeEndpoints() {
    }

    static void register() {
    }
}
