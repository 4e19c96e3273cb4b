package portal.stub;

/** Registers every area's endpoints with the stand-in server. */
final class Endpoints {
    private Endpoints() {
    }

    static void register() {
        PatientEndpoints.register();
    }
}
