/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of doctors
 * by speciality, doctor details, bookings and places, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.nextId;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class DoctorEndpoints {
    private DoctorEndpoints() {
    }

    static void register() {
        // Specialities whose name holds hospname (DoctorFragment sends "": all of them).
        route("/AppTask/getDoctorQualify.php", r -> {
            List<JSONObject> found = rows("specialities");
            found.removeIf(s -> !s.optString("speciality").toLowerCase().contains(r.get("hospname").toLowerCase()));
            return select(found, "speciality", "pic");
        });
        // DoctorStatusActivity: the active doctors of a speciality (status) whose name holds docname.
        route("/AppTask/getDoctor.php", r -> {
            if (!r.host.equals("patientportal.example") || !r.form.containsKey("docname")) {
                return null;
            }
            List<JSONObject> found = where("doctors", "qualification", r.get("status"));
            found.removeIf(d -> !d.optString("status").equals("ACTIVE") || !(d.optString("firstname") + " "
                    + d.optString("lastname")).toLowerCase().contains(r.get("docname").toLowerCase()));
            return select(found, "phone", "latitude", "longitude", "firstname", "lastname", "qualification", "status", "pic");
        });
        // doctor_detail: the doctor of that phone and status.
        route("/AppTask/getDoctor.php", r -> {
            if (!r.host.equals("patientportal.example") || !r.form.containsKey("phone")) {
                return null;
            }
            List<JSONObject> found = where("doctors", "phone", r.get("phone"));
            found.removeIf(d -> !d.optString("status").equals(r.get("status")));
            return select(found, "firstname", "lastname", "address", "latitude", "longitude", "qualification", "pic", "id", "phone");
        });
        // The working days of the doctor with that id.
        route("/AppTask/getTimelog.php", r -> {
            JSONObject doctor = find("doctors", "id", r.get("id"));
            List<JSONObject> found = doctor == null ? new ArrayList<>() : where("timelogs", "phone", doctor.optString("phone"));
            return select(found, "workdate", "starttime", "endtime", "place");
        });
        // A booking. Seldate is yyyy-M-d, plus " H:mm" from TimeActivity; datebook keeps the date alone, the
        // form the doctor's calendar splits on "-".
        route("/AppTask/appointRec.php", r -> {
            String[] when = r.get("Seldate").split(" ");
            String[] day = when[0].split("-");
            if (find("doctors", "phone", r.get("phoneno")) == null || day.length != 3) {
                return "fail";
            }
            table("appointments").put(new JSONObject()
                    .put("id", String.valueOf(nextId("appointments", "id"))).put("docname", r.get("dname"))
                    .put("docphone", r.get("phoneno")).put("fullname", r.get("fullname")).put("phone", r.get("phone"))
                    .put("date", r.get("date")).put("datebook", when[0]).put("time", when.length > 1 ? when[1] : "")
                    .put("lati", r.get("lati")).put("longi", r.get("longi")).put("status", r.get("status"))
                    .put("reason", ""));
            return "success";
        });
        // MyPlaceActivity: the new place of the hospital or pharmacy with that id.
        route("/AppTask/setLocation.php", r -> {
            String name = r.get("which").equals("Hospital") ? "hospitals"
                    : r.get("which").equals("Pharmacy") ? "pharmacies" : "";
            JSONObject row = name.isEmpty() ? null : find(name, "id", r.get("id"));
            if (row == null) {
                return "fail";
            }
            row.put("latitude", r.get("lati")).put("longitude", r.get("longi"));
            return "success";
        });
    }
}
