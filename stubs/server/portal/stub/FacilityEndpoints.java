/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of hospital
 * and pharmacy profiles and working hours, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class FacilityEndpoints {
    private FacilityEndpoints() {
    }

    static void register() {
        route("/AppTask/hospitalAll.php", r -> select(where("hospitals", "telephone", r.get("phone")),
                "name", "facility_incharge", "address", "telephone", "username", "latitude", "longitude", "email", "id"));
        route("/AppTask/updateHospitalDetails.php", r -> {
            JSONObject hospital = find("hospitals", "telephone", r.get("cphone"));
            if (hospital == null) {
                return "fail";
            }
            JSONObject other = find("hospitals", "telephone", r.get("phone"));
            if (other != null && other != hospital) {
                return "exist";
            }
            hospital.put("telephone", r.get("phone")).put("address", r.get("address"))
                    .put("username", r.get("username")).put("name", r.get("hospname"))
                    .put("email", r.get("email")).put("facility_incharge", r.get("incharge"));
            return "success";
        });
        route("/AppTask/pharmacyInfo.php", r -> select(where("pharmacies", "telephone", r.get("phone")),
                "pharmacyname", "facility_incharge", "address", "telephone", "username", "latitude", "longitude",
                "email", "id"));
        route("/AppTask/updatePharmacyDetails.php", r -> {
            JSONObject pharmacy = find("pharmacies", "id", r.get("id"));
            if (pharmacy == null) {
                return "fail";
            }
            JSONObject other = find("pharmacies", "telephone", r.get("phone"));
            if (other != null && other != pharmacy) {
                return "exist";
            }
            pharmacy.put("telephone", r.get("phone")).put("address", r.get("address"))
                    .put("username", r.get("username")).put("email", r.get("email"))
                    .put("pharmacyname", r.get("pharmacy")).put("facility_incharge", r.get("incharge"));
            return "changed";
        });
        // A day the hospital already has is refused; patients read the hours through getHWHour.php.
        route("/AppTask/setTimeLogHospital.php", r -> {
            JSONObject hospital = find("hospitals", "telephone", r.get("phone"));
            if (hospital == null) {
                return "hospital not found";
            }
            for (JSONObject hours : where("hospital_hours", "hosp_id", hospital.optString("id"))) {
                if (hours.optString("wday").equalsIgnoreCase(r.get("wday"))) {
                    return "fail";
                }
            }
            table("hospital_hours").put(new JSONObject().put("hosp_id", hospital.optString("id"))
                    .put("wday", r.get("wday")).put("stime", r.get("stime")).put("etime", r.get("etime")));
            return "success";
        });
    }
}
