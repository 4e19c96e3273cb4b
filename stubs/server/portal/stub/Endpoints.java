/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): registers every area's
 * endpoints (the *Endpoints classes) with the stand-in server.
 */
package portal.stub;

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
