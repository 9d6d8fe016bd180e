// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Login: "welcome/loginAPI" checks uname/pass against the seeded users and issues a token. */
public class AuthApi {
    public static void register(BackendServer server, Store store) {
        server.route("welcome/loginAPI", params -> login(store, params.get("uname"), params.get("pass")));
    }

    static JSONObject login(Store store, String uname, String pass) throws Exception {
        JSONObject user = null;
        synchronized (store) {
            JSONArray users = store.table("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject row = users.getJSONObject(i);
                if (row.optString("uname").equalsIgnoreCase(String.valueOf(uname).trim())
                        && row.optString("pass").equals(pass)) {
                    user = row;
                    break;
                }
            }
        }
        if (user == null) throw new ApiError(401, "Invalid user name or password");
        // The app reads every field with getString and parses desc a second time, so desc goes out as a JSON string.
        Object desc = user.opt("desc");
        JSONObject reply = new JSONObject();
        reply.put("token", store.issueToken(user));
        reply.put("company_id", user.optString("company_id"));
        reply.put("uid", user.optString("uid"));
        reply.put("cashaccount", user.optString("cashaccount"));
        reply.put("salesmen", user.optString("salesmen"));
        reply.put("uname", user.optString("uname"));
        reply.put("desc", desc == null ? "{\"vouchers\":{},\"reports\":{}}" : desc.toString());
        return reply;
    }
}
