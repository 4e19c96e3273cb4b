/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of
 * investigation groups, sub-groups, centres and payments, written from the requests the app makes.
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
import static portal.stub.PortalServer.where;

final class InvestigationEndpoints {
    private InvestigationEndpoints() {
    }

    static void register() {
        route("/AppTask/getGroup.php", r -> select(rows("inv_groups"), "group_name", "pic"));
        route("/AppTask/getGroupImage.php", r -> {
            JSONObject group = find("inv_groups", "group_name", r.get("name"));
            return group == null ? null : picture(group.optString("pic"));
        });
        // The sub-groups of one group (InvestigationSubActivity), or every group/sub-group pair (the sync).
        route("/AppTask/getSubInvestigation.php", r -> r.form.containsKey("groupname")
                ? select(where("inv_subgroups", "group", r.get("groupname")), "sub_group", "pic")
                : select(rows("inv_subgroups"), "group", "sub_group"));
        // Callers name a sub-group or a group.
        route("/AppTask/getSubGroupImage.php", r -> {
            JSONObject found = find("inv_subgroups", "sub_group", r.get("name"));
            if (found == null) {
                found = find("inv_groups", "group_name", r.get("name"));
            }
            return found == null ? null : picture(found.optString("pic"));
        });
        // The active centres offering a sub-group's investigation, with the centre's place and picture.
        route("/AppTask/getInvestigation.php", r -> {
            List<JSONObject> centres = new ArrayList<>();
            for (JSONObject offer : rows("inv_centres")) {
                JSONObject hospital = find("hospitals", "name", offer.optString("hospital"));
                if (offer.optString("sub_group").equalsIgnoreCase(r.get("subgroupname"))
                        && hospital != null && "ACTIVE".equals(hospital.optString("status"))) {
                    centres.add(new JSONObject(hospital.toString())
                            .put("inv_name", offer.optString("inv_name")).put("cost", offer.optString("cost")));
                }
            }
            return select(centres, "name", "latitude", "longitude", "address", "inv_name", "cost", "id", "pic");
        });
        route("/AppTask/getHospImage.php", r -> {
            JSONObject hospital = find("hospitals", "name", r.get("name"));
            return hospital == null ? null : picture(hospital.optString("pic"));
        });
        route("/AppTask/saveVipimoPayment.php", r -> {
            JSONObject payment = new JSONObject();
            for (String key : new String[]{"patientId", "name", "kipimo", "amount", "methodpay", "phone", "paydate",
                    "paystatus", "hospital"}) {
                payment.put(key, r.get(key));
            }
            table("vipimo_payments").put(payment);
            return "success";
        });
        route("/AppTask/getBuilding.php", r -> {
            List<JSONObject> active = where("hospitals", "status", "ACTIVE");
            return select(active, "id", "name", "telephone", "email", "address", "latitude", "longitude");
        });
    }
}
