package portal.stub;

/** Hospitals, their insurers, working days and services. */
final class HospitalEndpoints {
    private HospitalEndpoints() {
    }

    static void register() {
    }
}
