package portal.stub;

/** Doctors by speciality, doctor details, bookings and places. */
final class DoctorEndpoints {
    private DoctorEndpoints() {
    }

    static void register() {
    }
}
