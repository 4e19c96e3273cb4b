/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of the
 * doctor's profile, working times, bookings and appointments, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.nextId;
import static portal.stub.PortalServer.remove;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class DoctorHomeEndpoints {
    private DoctorHomeEndpoints() {
    }

    static void register() {
        // The profile's "status" is the doctor's group: the speciality picked last, else the qualification.
        route("/AppTask/doctorAll.php", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : where("doctors", "phone", r.get("phone"))) {
                JSONObject o = select(Collections.singletonList(d), "firstname", "lastname", "gender", "qualification", "address",
                        "phone", "username", "latitude", "longitude", "email").getJSONObject(0);
                out.put(o.put("status", d.optString("speciality", d.optString("qualification"))));
            }
            return out;
        });
        route("/AppTask/doctorGroup.php", r -> select(rows("specialities"), "speciality"));
        route("/AppTask/updateDoctorDetails.php", r -> {
            JSONObject doctor = find("doctors", "phone", r.get("cphone"));
            if (doctor == null) {
                return "fail";
            }
            JSONObject other = find("doctors", "phone", r.get("phone"));
            if (other != null && other != doctor) {
                return "exist";
            }
            doctor.put("phone", r.get("phone")).put("firstname", r.get("fname")).put("lastname", r.get("lname"))
                    .put("gender", r.get("gender")).put("qualification", r.get("qualification"))
                    .put("address", r.get("address")).put("username", r.get("username"))
                    .put("latitude", r.get("lati")).put("longitude", r.get("longi"))
                    .put("speciality", r.get("group")).put("email", r.get("email"));
            return "success";
        });
        route("/AppTask/setTimeLog.php", r -> {
            if (find("doctors", "phone", r.get("phone")) == null) {
                return "fail";
            }
            table("timelogs").put(new JSONObject().put("id", String.valueOf(nextId("timelogs", "id")))
                    .put("phone", r.get("phone")).put("workdate", r.get("wday")).put("starttime", r.get("stime"))
                    .put("endtime", r.get("etime")).put("place", r.get("wplace")));
            return "success";
        });
        route("/AppTask/getTimelog2.php", r ->
                select(where("timelogs", "phone", r.get("phone")), "id", "workdate", "starttime", "endtime", "place"));
        // Two callers: ShowTimeLogs (portal.example) removes a time log, ShowBook (patientportal.example)
        // marks a booking seen, which takes it off the doctor's list.
        route("/AppTask/removeLog.php", r -> {
            if (!r.host.equals("portal.example")) {
                return null;
            }
            JSONObject log = find("timelogs", "id", r.get("id"));
            if (log == null) {
                return "fail";
            }
            remove("timelogs", log);
            return "success";
        });
        route("/AppTask/removeLog.php", r -> {
            if (!r.host.equals("patientportal.example")) {
                return null;
            }
            JSONObject app = find("appointments", "id", r.get("id"));
            if (app == null || app.optString("status").equals("SEEN")) {
                return "fail";
            }
            app.put("status", "SEEN");
            return "success";
        });
        route("/AppTask/getPatientAppHistory.php", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject app : where("appointments", "docphone", r.get("phone"))) {
                if (!app.optString("status").equals("SEEN")) {
                    JSONObject patient = find("patients", "phone", app.optString("phone"));
                    out.put(new JSONObject().put("id", Integer.parseInt(app.optString("id")))
                            .put("fullname", app.optString("fullname")).put("phone", app.optString("phone"))
                            .put("datebook", app.optString("datebook"))
                            .put("gender", patient == null ? "" : patient.optString("gender"))
                            .put("address", patient == null ? "" : patient.optString("address")));
                }
            }
            return out;
        });
        // The id/which form (PharmacyChangePassword); the phoneno form is another area's.
        route("/AppTask/changePassword.php", r -> {
            if (!r.form.containsKey("which")) {
                return null;
            }
            String which = r.get("which");
            String name = which.equals("Doctor") ? "doctors" : which.equals("Hospital") ? "hospitals"
                    : which.equals("Pharmacy") ? "pharmacies" : null;
            if (name == null) {
                return "fail";
            }
            for (JSONObject account : where(name, name.equals("doctors") ? "phone" : "telephone", r.get("id"))) {
                if (account.optString("password").equals(r.get("cpassword"))) {
                    account.put("password", r.get("password"));
                    return "changed";
                }
            }
            return "not-exist";
        });
    }
}
