/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of ambulance
 * companies, routes and orders, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.picture;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;

final class AmbulanceEndpoints {
    private AmbulanceEndpoints() {
    }

    static void register() {
        // The sync (patientID) gets the companies; AmbulanceListActivity (from, to) gets the routes with
        // their company's place, those matching from/to when both are given.
        route("/AppTask/getAmbulance.php", r -> {
            if (r.form.containsKey("patientID")) {
                return select(rows("ambulances"), "center_name", "telephone", "email", "district", "latitude", "longitude");
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject trip : rows("ambulance_routes")) {
                JSONObject company = find("ambulances", "center_name", trip.optString("center_name"));
                if (company != null && contains(trip, "_from", r.get("from")) && contains(trip, "_to", r.get("to"))) {
                    found.add(new JSONObject(company.toString()).put("_from", trip.optString("_from"))
                            .put("_to", trip.optString("_to")).put("cost", trip.optString("cost")));
                }
            }
            return select(found, "center_name", "latitude", "longitude", "_from", "_to", "cost", "address");
        });
        route("/AppTask/getRoute.php", r -> select(rows("ambulance_routes"), "_from", "_to", "center_name", "cost"));
        route("/AppTask/getAmbulanceImage.php", r -> {
            JSONObject company = find("ambulances", "center_name", r.get("name"));
            return company == null ? null : picture(company.optString("pic"));
        });
        route("/AppTask/getDistrict.php", r -> select(rows("districts"), "TownName", "District", "Region"));
        route("/Ambu/saveAmbulanceOrder.php", r -> {
            JSONObject order = new JSONObject();
            for (String key : new String[]{"cost", "method", "compname", "from", "to", "datebook", "phone", "userPhone"}) {
                order.put(key, r.get(key));
            }
            table("ambulance_orders").put(order);
            return "success";
        });
    }

    private static boolean contains(JSONObject row, String key, String text) {
        return row.optString(key).toLowerCase().contains(text.toLowerCase());
    }
}
