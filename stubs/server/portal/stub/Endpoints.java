package portal.stub;

/** Registers every area's endpoints with the stand-in server. */
final class Endpoints {
    private Endpoints() {
    }

    static void register() {
        PatientEndpoints.register();
        EntryEndpoints.register();
        AccountEndpoints.register();
        DoctorEndpoints.register();
        HospitalEndpoints.register();
        PharmacyEndpoints.register();
        InvestigationEndpoints.register();
        AmbulanceEndpoints.register();
        RecordEndpoints.register();
        RoleEndpoints.register();
        DoctorHomeEndpoints.register();
        FacilityEndpoints.register();
    }
}
