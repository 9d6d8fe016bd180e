// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Setup records: accounts (parties, customers, suppliers, banks, expenses, incomes), items, categories,
 * sub categories, brands and salesmen, plus the seeded lists the setup and voucher screens read
 * (level 3 accounts, warehouses, customer types, settings). Replies carry every value as a string.
 */
public class SetupApi {
    static final String[] ACCOUNT_KEYS = {"pid", "name", "limit", "account_id", "mobile", "address", "level3",
            "etype", "active", "spid", "custom_type", "whatsapp"};
    static final String[] ITEM_KEYS = {"item_id", "item_des", "catid", "subcatid", "bid", "cost_price", "srate",
            "srate1", "srate2", "item_barcode", "short_code", "uom", "max_level", "min_level", "item_discount",
            "item_pur_discount", "taxrate", "description", "active"};
    static final String[] SALESMAN_KEYS = {"officer_id", "name", "address", "designation", "covering_area1",
            "covering_area2", "phone_off", "phone_res", "mobile", "sales", "recovery"};

    public static void register(BackendServer server, Store store) {
        server.route("account/fetchAll", p -> accounts(store, p));
        server.route("webapi/saveaccount", p -> saveAccount(store, p));
        server.route("webapi/fetchAllLevel3", p -> level3(store));
        server.route("webapi/fetchcustomertypes", p -> list(store, "customertypes", "id", "name"));
        server.route("department/fetchAllDepartments", p -> list(store, "departments", "did", "name", "strength", "description"));
        server.route("setting_configuration/fetch", p -> settings(store));
        server.route("webapi/fetchAllCategories", p -> list(store, "categories", "catid", "name", "description", "created_at"));
        server.route("webapi/fetchAllBrands", p -> list(store, "brands", "bid", "name", "description", "created_at"));
        server.route("webapi/fetchAllSubCategories", p -> subCategories(store));
        server.route("item/saveSubCategoryAPI", p -> saveSubCategory(store, p));
        server.route("item/fetchAll", p -> items(store, null));
        server.route("webapi/fetchallitems", p -> items(store, p));
        server.route("webapi/saveitem", p -> saveItem(store, p));
        server.route("webapi/fetchallsalesmen", p -> list(store, "salesmen", SALESMAN_KEYS));
        server.route("webapi/salesmanlistfetch", p -> list(store, "salesmen", SALESMAN_KEYS));
        server.route("salesman/saveApi", p -> saveSalesman(store, p));
    }

    // ---- accounts ----

    /** typee "all" or an etype (generalaccounts, customers, ...); active "-1" = any. */
    static JSONArray accounts(Store store, Map<String, String> p) throws Exception {
        String typee = p.getOrDefault("typee", "all");
        String active = p.getOrDefault("active", "-1");
        JSONArray out = new JSONArray();
        synchronized (store) {
            JSONArray rows = store.table("accounts");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!typee.isEmpty() && !typee.equalsIgnoreCase("all") && !typee.equalsIgnoreCase(row.optString("etype"))) continue;
                if (!active.isEmpty() && !active.equals("-1") && !active.equals(str(row, "active"))) continue;
                out.put(account(store, row));
            }
        }
        return out;
    }

    static JSONObject account(Store store, JSONObject row) throws Exception {
        JSONObject a = flat(row, ACCOUNT_KEYS);
        if (a.getString("limit").isEmpty()) a.put("limit", "0");
        if (a.getString("account_id").isEmpty()) a.put("account_id", a.getString("pid"));
        JSONObject l3 = find(store.table("level3"), "l3", a.getString("level3"));
        a.put("level3_name", l3 == null ? "" : level3Name(l3));
        JSONObject type = find(store.table("customertypes"), "id", a.getString("custom_type"));
        a.put("customertype", type == null ? str(row, "customertype") : str(type, "name"));
        return a;
    }

    /**
     * accountDetail (JSON) holds the account as the form built it; an empty pid creates. Parties get
     * {"result":[account]}, customers and suppliers (which also carry spid) get [account].
     */
    static Object saveAccount(Store store, Map<String, String> p) throws Exception {
        JSONObject detail = jsonParam(p, "accountDetail");
        if (detail.optString("name").trim().isEmpty()) throw new ApiError(400, "Please enter the account name");
        String etype = detail.optString("etype");
        boolean party = etype.equalsIgnoreCase("customers") || etype.equalsIgnoreCase("suppliers");
        JSONObject saved;
        synchronized (store) {
            JSONArray rows = store.table("accounts");
            String pid = detail.optString("pid").trim();
            JSONObject row;
            if (pid.isEmpty()) {
                if ("edit".equalsIgnoreCase(p.get("voucher_type_hidden"))) throw new ApiError(400, "No account given to update");
                row = new JSONObject();
                pid = String.valueOf(store.nextNumber("accounts", "pid", null, null));
                rows.put(row);
            } else {
                row = find(rows, "pid", pid);
                if (row == null) throw new ApiError(404, "Account " + pid + " not found");
            }
            copy(detail, row, "pid", "spid");
            row.put("pid", pid);
            if (party) {
                String spid = str(row, "spid");
                if (spid.isEmpty()) spid = String.valueOf(store.nextNumber("accounts", "spid", "etype", etype));
                row.put("spid", spid);
            }
            saved = account(store, row);
        }
        if (party) return new JSONArray().put(saved);
        return new JSONObject().put("result", new JSONArray().put(saved));
    }

    /** Level 3 chart-of-accounts rows with l3 and level3_name. */
    static JSONArray level3(Store store) throws Exception {
        JSONArray out = new JSONArray();
        synchronized (store) {
            JSONArray rows = store.table("level3");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = flat(rows.getJSONObject(i), "l3");
                row.put("level3_name", level3Name(rows.getJSONObject(i)));
                out.put(row);
            }
        }
        return out;
    }

    static String level3Name(JSONObject l3) {
        String name = str(l3, "level3_name");
        return name.isEmpty() ? str(l3, "name") : name;
    }

    static JSONArray settings(Store store) throws Exception {
        JSONObject settings = store.seed("settings");
        JSONArray out = new JSONArray();
        if (settings != null) out.put(flat(settings));
        return out;
    }

    // ---- categories, sub categories ----

    static JSONArray subCategories(Store store) throws Exception {
        JSONArray out = new JSONArray();
        synchronized (store) {
            JSONArray rows = store.table("subcategories");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject s = flat(rows.getJSONObject(i), "subcatid", "catid", "name", "description");
                JSONObject cat = find(store.table("categories"), "catid", s.getString("catid"));
                s.put("category_name", cat == null ? "" : str(cat, "name"));
                out.put(s);
            }
        }
        return out;
    }

    /** category (JSON): name, catid, description, and subcatid when editing; replies with the stored row. */
    static JSONObject saveSubCategory(Store store, Map<String, String> p) throws Exception {
        JSONObject posted = jsonParam(p, "category");
        if (posted.optString("name").trim().isEmpty()) throw new ApiError(400, "Please enter the sub category name");
        synchronized (store) {
            JSONObject row = upsert(store, "subcategories", "subcatid", posted.optString("subcatid").trim());
            copy(posted, row, "subcatid");
            return flat(row, "subcatid", "catid", "name", "description");
        }
    }

    // ---- items ----

    /**
     * Items with their category, sub category and brand names. For webapi/fetchallitems (p not null:
     * type, party_id, activee) each row also carries default_rate (the rate for the party's customer
     * type: Wholesale srate1, Distributor srate2, else srate), credit_rate (srate1) and special_rate (srate2).
     */
    static JSONArray items(Store store, Map<String, String> p) throws Exception {
        String active = p == null ? "-1" : p.getOrDefault("activee", "-1");
        JSONArray out = new JSONArray();
        synchronized (store) {
            String customerType = "";
            if (p != null) {
                JSONObject party = find(store.table("accounts"), "pid", p.getOrDefault("party_id", ""));
                if (party != null) customerType = account(store, party).getString("customertype");
            }
            JSONArray rows = store.table("items");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!active.isEmpty() && !active.equals("-1") && !active.equals(str(row, "active"))) continue;
                JSONObject item = item(store, row);
                if (p != null) {
                    String rate = customerType.equalsIgnoreCase("Wholesale") ? "srate1"
                            : customerType.equalsIgnoreCase("Distributor") ? "srate2" : "srate";
                    item.put("default_rate", item.getString(rate));
                    item.put("credit_rate", item.getString("srate1"));
                    item.put("special_rate", item.getString("srate2"));
                }
                out.put(item);
            }
        }
        return out;
    }

    static JSONObject item(Store store, JSONObject row) throws Exception {
        JSONObject item = flat(row, ITEM_KEYS);
        JSONObject cat = find(store.table("categories"), "catid", item.getString("catid"));
        JSONObject sub = find(store.table("subcategories"), "subcatid", item.getString("subcatid"));
        JSONObject brand = find(store.table("brands"), "bid", item.getString("bid"));
        item.put("category_name", cat == null ? "" : str(cat, "name"));
        item.put("subcategory_name", sub == null ? "" : str(sub, "name"));
        item.put("brand_name", brand == null ? "" : str(brand, "name"));
        if (!item.has("taxexempt")) {
            // no tax rate on the item: exempt ("1"), else its rate applies ("0")
            double rate;
            try {
                rate = Double.parseDouble(item.getString("taxrate").trim());
            } catch (NumberFormatException e) {
                rate = 0;
            }
            item.put("taxexempt", rate == 0 ? "1" : "0");
        }
        return item;
    }

    /** item (JSON) as the product form built it; item_id "0" (voucher_type_hidden "new") creates. Replies with the item. */
    static JSONObject saveItem(Store store, Map<String, String> p) throws Exception {
        JSONObject posted = jsonParam(p, "item");
        if (posted.optString("item_des").trim().isEmpty()) throw new ApiError(400, "Please enter the item description");
        String id = posted.optString("item_id").trim();
        if (id.equals("0") || "new".equalsIgnoreCase(posted.optString("voucher_type_hidden"))) id = "";
        synchronized (store) {
            JSONObject row = upsert(store, "items", "item_id", id);
            copy(posted, row, "item_id");
            return item(store, row);
        }
    }

    // ---- salesmen ----

    /** salesman (JSON), with officer_id when editing; replies {"error":"Successful","officer_id":...}. */
    static JSONObject saveSalesman(Store store, Map<String, String> p) throws Exception {
        JSONObject posted = jsonParam(p, "salesman");
        if (posted.optString("name").trim().isEmpty()) throw new ApiError(400, "Please enter the salesman name");
        synchronized (store) {
            JSONObject row = upsert(store, "salesmen", "officer_id", posted.optString("officer_id").trim());
            copy(posted, row, "officer_id");
            return new JSONObject().put("error", "Successful").put("officer_id", str(row, "officer_id"));
        }
    }

    // ---- helpers ----

    /** The row of table whose idField is id (404 if none), or a new row with the next id when id is empty. Call synchronized on store. */
    static JSONObject upsert(Store store, String table, String idField, String id) throws Exception {
        JSONArray rows = store.table(table);
        if (!id.isEmpty()) {
            JSONObject row = find(rows, idField, id);
            if (row == null) throw new ApiError(404, "Record " + id + " not found");
            return row;
        }
        JSONObject row = new JSONObject().put(idField, String.valueOf(store.nextNumber(table, idField, null, null)));
        rows.put(row);
        return row;
    }

    /** Every row of a table, values as strings, with the given keys present. */
    static JSONArray list(Store store, String table, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        synchronized (store) {
            JSONArray rows = store.table(table);
            for (int i = 0; i < rows.length(); i++) out.put(flat(rows.getJSONObject(i), keys));
        }
        return out;
    }

    static JSONObject find(JSONArray rows, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value.equalsIgnoreCase(str(row, key))) return row;
        }
        return null;
    }

    /** Copies the posted fields into the stored row, leaving out the new/edit flag and the row's own ids (set by the caller). */
    static void copy(JSONObject from, JSONObject to, String... ids) throws Exception {
        Iterator<String> keys = from.keys();
        next:
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.equals("voucher_type_hidden")) continue;
            for (String id : ids) if (k.equals(id)) continue next;
            to.put(k, from.opt(k));
        }
    }

    /** A copy of row with scalar values as strings ("" for null) and each of keys present. */
    static JSONObject flat(JSONObject row, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, "");
        Iterator<String> it = row.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = row.opt(k);
            out.put(k, v instanceof JSONObject || v instanceof JSONArray ? v : str(row, k));
        }
        return out;
    }

    static String str(JSONObject row, String key) {
        Object v = row.opt(key);
        if (v == null || v == JSONObject.NULL) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** The posted field key parsed as a JSON object (400 when missing or not JSON). */
    static JSONObject jsonParam(Map<String, String> p, String key) throws ApiError {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Missing " + key);
        try {
            return new JSONObject(v);
        } catch (Exception e) {
            throw new ApiError(400, "Malformed " + key);
        }
    }
}
