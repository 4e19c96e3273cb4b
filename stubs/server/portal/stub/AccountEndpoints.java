/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of the
 * patient's cart, orders, histories and password, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.stub.PortalServer.find;
import static portal.stub.PortalServer.nextId;
import static portal.stub.PortalServer.picture;
import static portal.stub.PortalServer.remove;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    /** The patient's cart: the cart rows of that phone not yet in an order. */
    static List<JSONObject> cart(String phone) {
        List<JSONObject> rows = where("cart", "phone", phone);
        rows.removeIf(row -> !row.optString("orderid").isEmpty());
        return rows;
    }

    static void register() {
        // CartActivity (clinic-portal) and PaymentActivity (patientportal) ask the same way.
        route("/AppTask/getCart.php", r -> select(cart(r.get("phone")),
                "ProductName", "Price", "ProductID", "pharmacyname", "dateadded", "timepurchase", "status", "pic"));
        route("/AppTask/removeCart.php", r -> {
            for (JSONObject row : cart(r.get("phone"))) {
                if (row.optString("ProductID").equals(r.get("pid"))) {
                    remove("cart", row);
                    return "success";
                }
            }
            return "fail";
        });
        // "phonenumber" is the patient's account phone, "phone" the mobile-money number paid from.
        route("/AppTask/sendOrder.php", r -> {
            List<JSONObject> items = cart(r.get("phonenumber"));
            if (items.isEmpty()) {
                return "fail";
            }
            String order = String.valueOf(nextId("orders", "ordernumber"));
            table("orders").put(new JSONObject().put("ordernumber", order).put("phone", r.get("phonenumber"))
                    .put("order_date", r.get("orderdate")).put("order_time", r.get("ordertime"))
                    .put("order_amount", r.get("amount")).put("method", r.get("method"))
                    .put("phonenumber", r.get("phone")));
            for (JSONObject item : items) {
                item.put("orderid", order);
            }
            return "success";
        });
        route("/AppTask/getOrder.php", r -> select(where("orders", "phone", r.get("phone")),
                "ordernumber", "order_date", "order_time", "order_amount"));
        route("/AppTask/getCart2.php", r -> select(r.get("orderid").isEmpty() ? new ArrayList<>()
                        : where("cart", "orderid", r.get("orderid")),
                "ProductName", "Price", "ProductID", "pharmacyname", "dateadded", "timepurchase", "status"));
        route("/AppTask/getPharmacyProductImage.php", r -> {
            JSONObject product = find("products", "ProductID", r.get("productid"));
            return product == null ? null : picture(product.optString("pic"));
        });
        route("/AppTask/getvipimoHistory.php", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject paid : where("vipimo_payments", "patientId", r.get("phone"))) {
                rows.put(new JSONObject().put("center_name", paid.optString("hospital"))
                        .put("kipimo", paid.optString("kipimo")).put("paymethod", paid.optString("methodpay"))
                        .put("phoneno", paid.optString("phone")).put("paydate", paid.optString("paydate"))
                        .put("paystatus", paid.optString("paystatus")).put("amount", paid.optString("amount")));
            }
            return rows;
        });
        route("/AppTask/getAmbulanceHistory.php", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject trip : where("ambulance_orders", "userPhone", r.get("phone"))) {
                rows.put(new JSONObject().put("center_name", trip.optString("compname"))
                        .put("r_from", trip.optString("from")).put("r_to", trip.optString("to"))
                        .put("cost", trip.optString("cost")).put("datebook", trip.optString("datebook")));
            }
            return rows;
        });
        route("/AppTask/getDoctorAppHistory.php", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject booking : where("appointments", "phone", r.get("phone"))) {
                JSONObject doctor = find("doctors", "phone", booking.optString("docphone"));
                if (doctor != null) {
                    rows.put(new JSONObject().put("firstname", doctor.optString("firstname"))
                            .put("lastname", doctor.optString("lastname"))
                            .put("qualification", doctor.optString("qualification"))
                            .put("address", doctor.optString("address")).put("phoneno", doctor.optString("phone"))
                            .put("datebook", booking.optString("datebook")).put("status", booking.optString("status")));
                }
            }
            return rows;
        });
        route("/AppTask/getDoctorImage.php", r -> {
            JSONObject doctor = find("doctors", "phone", r.get("phone"));
            return doctor == null ? null : picture(doctor.optString("pic"));
        });
        // The patient's form (sendPassword); the id/which/cpassword/password form is another handler's.
        route("/AppTask/changePassword.php", r -> {
            if (!r.form.containsKey("phoneno")) {
                return null;
            }
            JSONObject patient = find("patients", "phone", r.get("phoneno"));
            if (patient == null || r.get("password").isEmpty()) {
                return "fail";
            }
            patient.put("password", r.get("password"));
            return "success";
        });
    }
}
