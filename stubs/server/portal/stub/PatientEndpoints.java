/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of the
 * patient's way in: sign-in, registration and verification, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class PatientEndpoints {
    private PatientEndpoints() {
    }

    static void register() {
        route("/AppTask/loginPatient.php", r -> {
            List<JSONObject> found = where("patients", "username", r.get("username"));
            found.removeIf(p -> !p.optString("password").equals(r.get("password")));
            return select(found, "fullname", "phone", "username", "password", "address");
        });
        route("/AppTask/saveClient.php", r -> {
            if (find("patients", "phone", r.get("phone")) != null
                    || find("patients", "username", r.get("username")) != null) {
                return "exist";
            }
            String code = String.valueOf(1000 + table("patients").length() * 37 % 9000);
            table("patients").put(new JSONObject()
                    .put("fullname", r.get("name")).put("phone", r.get("phone"))
                    .put("address", r.get("address")).put("username", r.get("username"))
                    .put("password", r.get("password")).put("code", code).put("status", "PENDING"));
            return "success," + code;
        });
        route("/AppTask/setStatus.php", r -> {
            JSONObject patient = find("patients", "code", r.get("key"));
            if (patient == null) {
                return "fail";
            }
            patient.put("status", "ACTIVE");
            return "success";
        });
    }
}
