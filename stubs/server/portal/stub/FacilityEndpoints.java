package portal.stub;

/** Hospital and pharmacy profiles and working hours. */
final class FacilityEndpoints {
    private FacilityEndpoints() {
    }

    static void register() {
    }
}
