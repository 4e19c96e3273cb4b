/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of doctor,
 * hospital and pharmacy sign-in and registration, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.nextId;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class RoleEndpoints {
    private RoleEndpoints() {
    }

    static final String WRONG = "incorrect username or password";

    static void register() {
        route("/AppTask/loginDoctor.php", r -> {
            JSONObject doctor = account("doctors", r);
            if (doctor == null || "IN-ACTIVE".equals(doctor.optString("status"))) {
                return doctor == null ? WRONG : "IN-ACTIVE";
            }
            return select(Collections.singletonList(doctor), "firstname", "lastname", "phone", "username", "password", "address");
        });
        // The patient-server form: one row per working time of the doctor (a doctor without any gets one row
        // with empty times).
        route("/hospital/php/patient/loginDoctor.php", r -> {
            JSONObject doctor = account("doctors", r);
            if (doctor == null || "IN-ACTIVE".equals(doctor.optString("status"))) {
                return doctor == null ? WRONG : "IN-ACTIVE";
            }
            List<JSONObject> logs = where("timelogs", "phone", doctor.optString("phone"));
            if (logs.isEmpty()) {
                logs.add(new JSONObject());
            }
            JSONArray out = new JSONArray();
            for (JSONObject log : logs) {
                JSONObject row = select(Collections.singletonList(doctor), "firstname", "lastname", "gender", "address",
                        "phone", "email", "latitude", "longitude", "status", "username", "password").getJSONObject(0);
                out.put(row.put("use_status", doctor.optString("user_status"))
                        .put("workdate", log.optString("workdate")).put("starttime", log.optString("starttime"))
                        .put("endtime", log.optString("endtime")).put("place", log.optString("place")));
            }
            return out;
        });
        route("/AppTask/loginHospital.php", r -> {
            JSONObject hospital = account("hospitals", r);
            return hospital == null ? WRONG : select(Collections.singletonList(hospital),
                    "status", "name", "telephone", "username", "password", "address");
        });
        route("/AppTask/loginPharmacy.php", r -> {
            JSONObject pharmacy = account("pharmacies", r);
            return pharmacy == null ? WRONG : select(Collections.singletonList(pharmacy),
                    "pharmacyname", "telephone", "username", "password", "address");
        });

        // Registration: a new account has no place yet (0, 0 until it sets one) and is active.
        route("/AppTask/saveDoctor.php", r -> {
            if (taken("doctors", "phone", r)) {
                return "exist";
            }
            table("doctors").put(new JSONObject().put("id", String.valueOf(nextId("doctors", "id")))
                    .put("firstname", r.get("fname")).put("lastname", r.get("lname")).put("gender", r.get("gender"))
                    .put("address", r.get("address")).put("phone", r.get("telephone")).put("email", "")
                    .put("latitude", "0").put("longitude", "0").put("status", "ACTIVE").put("user_status", "ACTIVE")
                    .put("username", r.get("username")).put("password", r.get("password"))
                    .put("qualification", r.get("qualification")).put("pic", ""));
            return "success";
        });
        route("/AppTask/saveHospital.php", r -> {
            if (taken("hospitals", "telephone", r)) {
                return "exist";
            }
            table("hospitals").put(new JSONObject().put("id", String.valueOf(nextId("hospitals", "id")))
                    .put("name", r.get("fname")).put("facility_incharge", r.get("fincharge"))
                    .put("address", r.get("address")).put("telephone", r.get("telephone"))
                    .put("username", r.get("username")).put("password", r.get("password")).put("email", r.get("email"))
                    .put("latitude", "0").put("longitude", "0").put("pic", "").put("status", "ACTIVE"));
            return "success";
        });
        route("/AppTask/savePharmacy.php", r -> {
            if (taken("pharmacies", "telephone", r)) {
                return "exist";
            }
            table("pharmacies").put(new JSONObject().put("id", String.valueOf(nextId("pharmacies", "id")))
                    .put("pharmacyname", r.get("fname")).put("ownername", r.get("fincharge"))
                    .put("facility_incharge", r.get("fincharge")).put("address", r.get("address"))
                    .put("telephone", r.get("telephone")).put("username", r.get("username"))
                    .put("password", r.get("password")).put("email", r.get("email"))
                    .put("latitude", "0").put("longitude", "0").put("pic", ""));
            return "success";
        });

        // The doctor's appointments.
        route("/AppTask/appoint.php", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : where("appointments", "docphone", r.get("phone"))) {
                out.put(new JSONObject().put("phone", a.optString("phone"))
                        .put("docname", a.optString("docname")).put("phneno", a.optString("docphone"))
                        .put("fullname", a.optString("fullname")).put("datebook", a.optString("datebook"))
                        .put("latitude", a.optString("lati")).put("longitude", a.optString("longi")));
            }
            return out;
        });
    }

    /** The row of the table whose username and password are the posted ones, or null. */
    private static JSONObject account(String name, PortalServer.Request r) {
        for (JSONObject row : where(name, "username", r.get("username"))) {
            if (row.optString("password").equals(r.get("password"))) {
                return row;
            }
        }
        return null;
    }

    /** True when the posted telephone or username is already used in the table. */
    private static boolean taken(String name, String phoneKey, PortalServer.Request r) {
        return find(name, phoneKey, r.get("telephone")) != null || find(name, "username", r.get("username")) != null;
    }
}
