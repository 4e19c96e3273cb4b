package portal.stub;

/** Ambulance companies, routes and orders. */
final class AmbulanceEndpoints {
    private AmbulanceEndpoints() {
    }

    static void register() {
    }
}
