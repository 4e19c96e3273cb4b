/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of
 * pharmacies, their products and adding to the cart, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.nextId;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class PharmacyEndpoints {
    private PharmacyEndpoints() {
    }

    static void register() {
        // Every pharmacy that has a place on the map; the app measures the distances itself.
        route("/AppTask/getPharmacy.php", r -> {
            List<JSONObject> found = rows("pharmacies");
            found.removeIf(p -> p.optString("latitude").isEmpty() || p.optString("longitude").isEmpty());
            return select(found, "pharmacyname", "latitude", "longitude", "ownername", "address", "id", "telephone", "pic");
        });
        // SearchProductActivity's form (pharmacy id, search text); the patientID sync form is another handler's.
        route("/AppTask/getPharmacyProduct.php", r -> {
            if (!r.form.containsKey("id") || r.form.containsKey("patientID")) {
                return null;
            }
            String text = r.get("product").toLowerCase(Locale.ROOT);
            List<JSONObject> found = where("products", "pharmacy_id", r.get("id"));
            found.removeIf(p -> !p.optString("ProductName").toLowerCase(Locale.ROOT).contains(text)
                    && !p.optString("GenericName").toLowerCase(Locale.ROOT).contains(text));
            return select(found, "ProductName", "Price", "ProductID", "pharmacyname", "pic");
        });
        // The product is named by its name and pharmacy; the cart keeps it under the patient's phone.
        route("/AppTask/sendProductCart.php", r -> {
            JSONObject product = null;
            for (JSONObject p : where("products", "pharmacyname", r.get("pharmacyname"))) {
                if (p.optString("ProductName").equals(r.get("pname"))) {
                    product = p;
                }
            }
            if (product == null || find("patients", "phone", r.get("phone")) == null) {
                return "fail";
            }
            table("cart").put(new JSONObject().put("id", String.valueOf(nextId("cart", "id")))
                    .put("phone", r.get("phone")).put("ProductID", product.optString("ProductID"))
                    .put("ProductName", product.optString("ProductName")).put("Price", r.get("price"))
                    .put("pharmacyname", product.optString("pharmacyname")).put("dateadded", r.get("dateadded"))
                    .put("timepurchase", r.get("timeadded")).put("status", r.get("status"))
                    .put("pic", product.optString("pic")).put("orderid", ""));
            return "success";
        });
    }
}
