/*
 * Stand-in for the portal's web service, which can't be had (see PortalServer): the endpoints of the
 * contact card, admin sign-in and the update check, written from the requests the app makes.
 */
package portal.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import static portal.stub.PortalServer.rows;
import static portal.stub.PortalServer.route;
import static portal.stub.PortalServer.select;
import static portal.stub.PortalServer.table;
import static portal.stub.PortalServer.where;

final class EntryEndpoints {
    private EntryEndpoints() {
    }

    static void register() {
        route("/AppTask/getContact.php", r -> select(rows("contact"),
                "company_name", "website", "email", "address", "telephone"));
        route("/AppTask/loginAdmin.php", r -> {
            for (JSONObject admin : where("admins", "username", r.get("username"))) {
                if (admin.optString("password").equals(r.get("password"))) {
                    return "success";
                }
            }
            return "fail";
        });
        // The latest version is the last row of app_versions; the key is the version the app runs.
        route("/AppTask/getUpdate.php", r -> {
            JSONArray versions = table("app_versions");
            JSONObject latest = versions.getJSONObject(versions.length() - 1);
            if (latest.optString("version").equals(r.get("key"))) {
                return "OK#no update";
            }
            return "NEW#" + latest.optString("description");
        });
    }
}
