/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of the
 * patient's records, chat and the remaining syncs, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.picture;
import static portal.stub.PortalServer.remove;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class RecordEndpoints {
    private RecordEndpoints() {
    }

    static void register() {
        // The records syncs send the patient's name (tb_user column 1) as patientID.
        route("/AppTask/diagnosisfile.php", r -> select(where("diagnoses", "PatientID", r.get("patientID")),
                "PatientID", "DiagnosisCode", "DDate", "DoctorID", "Code", "DTime", "Status", "Ptype", "VisitType",
                "strUsername"));
        route("/AppTask/injection.php", r -> select(where("injections", "PatientID", r.get("patientID")),
                "PatientID", "genericname", "StartDate", "EndDate", "IDate", "InjectCode", "DoctorID", "Frequency",
                "strRoute", "totVials", "totpaidfor", "freq", "TotalInjections", "ITime", "Status", "DTime", "Jumla",
                "Iliolipwa", "Issued", "Ptype"));
        route("/AppTask/medication.php", r -> select(where("medications", "PatientID", r.get("patientID")),
                "PatientID", "genericname", "StartDate", "EndDate", "MDate", "MedicineCode", "DoctorID", "Frequency",
                "freq", "strroute", "Issued", "totmeds", "MTime", "Comments", "DTime", "Status", "Income", "Ptype",
                "TotalCost"));
        route("/AppTask/diagnosis2.php", r -> select(where("labtests", "PatientID", r.get("patientID")),
                "PatientID", "LabTechID", "TestCode", "TestGroup", "SubTestCode", "Results", "NormalRange", "DateAdded",
                "LTime", "Comments", "BillDate", "Status", "BillTime", "BillID", "numpos"));
        route("/AppTask/employee.php", r -> select(rows("employees"),
                "EmployeeID", "FullName", "Username", "Status", "Picture", "Salary", "Fee"));

        // message.php has two callers: the chat (sentMessage) and a service booking (sendBooking).
        route("/AppTask/message.php", r -> {
            if (!r.form.containsKey("patientId")) {
                return null;
            }
            if (find("employees", "EmployeeID", r.get("doctorId")) == null) {
                return "unknown doctor";
            }
            table("messages").put(new JSONObject().put("m_from", r.get("patientId")).put("m_to", r.get("doctorId"))
                    .put("message", r.get("message")).put("message_date", r.get("message_date"))
                    .put("message_time", r.get("message_time")).put("data", r.get("data")).put("type", r.get("type")));
            return "success";
        });
        route("/AppTask/message.php", r -> {
            if (!r.form.containsKey("service")) {
                return null;
            }
            table("bookings").put(new JSONObject().put("name", r.get("name")).put("town", r.get("town"))
                    .put("phone", r.get("phone")).put("service", r.get("service")).put("comment", r.get("comment"))
                    .put("vdate", r.get("vdate")));
            return "success";
        });
        // The chat server (the app's chat_server setting, HTTP on port 81).
        route("/hospital/php/patient/getMessage.php", r -> select(where("messages", "m_to", r.get("patientID")),
                "message", "message_date", "message_time", "m_to", "m_from"));
        route("/hospital/php/patient/deleteMessage.php", r -> {
            List<JSONObject> found = where("messages", "message_date", r.get("message_date"));
            found.removeIf(m -> !m.optString("message_time").equals(r.get("message_time"))
                    || !(m.optString("m_from").equals(r.get("patientId")) || m.optString("m_to").equals(r.get("patientId"))));
            for (JSONObject m : found) {
                remove("messages", m);
            }
            return found.isEmpty() ? "not found" : "success";
        });

        route("/AppTask/getRegion.php", r -> select(rows("regions"), "region"));
        route("/AppTask/getFirstaid.php", r -> select(rows("firstaid"), "issue", "solution"));
        // The sync forms only (patientID); the doctors' and pharmacies' screens send other forms.
        // getDoctor's sync gets each doctor with a time log, one row a time log.
        route("/AppTask/getDoctor.php", r -> {
            if (!r.host.equals("patient-portal.example") || !r.form.containsKey("patientID")) {
                return null;
            }
            List<JSONObject> joined = new ArrayList<>();
            for (JSONObject log : rows("timelogs")) {
                JSONObject doctor = find("doctors", "phone", log.optString("phone"));
                if (doctor != null) {
                    JSONObject row = new JSONObject(doctor.toString());
                    joined.add(row.put("workdate", log.opt("workdate")).put("starttime", log.opt("starttime"))
                            .put("endtime", log.opt("endtime")).put("place", log.opt("place")));
                }
            }
            return select(joined, "firstname", "lastname", "gender", "address", "phone", "email", "latitude",
                    "longitude", "status", "user_status", "username", "password", "qualification", "workdate",
                    "starttime", "endtime", "place");
        });
        route("/AppTask/getPharmacyProduct.php", r -> {
            if (!r.host.equals("portal.example") || !r.form.containsKey("patientID")) {
                return null;
            }
            return select(rows("products"), "Barcode", "ProductName", "GenericName", "Strengths", "strGroup",
                    "BasicUnit", "strtype", "medtype", "Price", "pharmacyname");
        });
        route("/AppTask/getPharmacyImage.php", r -> {
            JSONObject pharmacy = find("pharmacies", "pharmacyname", r.get("name"));
            return pharmacy == null ? null : picture(pharmacy.optString("pic"));
        });
    }
}
