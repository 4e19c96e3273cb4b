/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of
 * hospitals, their insurers, working days and services, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.where;

final class HospitalEndpoints {
    private HospitalEndpoints() {
    }

    static void register() {
        // HospitalActivity: the hospitals (not blocked) whose name holds hospname.
        route("/AppTask/getHospital.php", r -> {
            if (!r.form.containsKey("hospname")) {
                return null;
            }
            List<JSONObject> found = rows("hospitals");
            found.removeIf(h -> h.optString("status").equals("BLOCK")
                    || !h.optString("name").toLowerCase().contains(r.get("hospname").toLowerCase()));
            return select(found, "name", "latitude", "longitude", "pic", "id", "telephone");
        });
        // ShowHospitalActivity: the hospital with that id.
        route("/AppTask/getHospital.php", r -> {
            if (!r.form.containsKey("hid")) {
                return null;
            }
            return select(where("hospitals", "id", r.get("hid")), "name", "address", "latitude", "longitude", "pic", "id");
        });
        // The insurers' logos of a hospital; [] when it takes cash only.
        route("/AppTask/getBima.php", r -> {
            if (!r.host.equals("portal.example")) {
                return null;
            }
            return select(where("insurers", "hosp_id", r.get("hosp_id")), "pic");
        });
        // The working hours of the hospital of that name.
        route("/AppTask/getHWHour.php", r -> {
            JSONObject hospital = find("hospitals", "name", r.get("centername"));
            List<JSONObject> found = hospital == null ? new ArrayList<>() : where("hospital_hours", "hosp_id", hospital.optString("id"));
            return select(found, "hosp_id", "wday", "stime", "etime");
        });
        // The services of the hospital with that id.
        route("/AppTask/getServices.php", r -> select(where("services", "centerid", r.get("centerid")), "service_name"));
    }
}
