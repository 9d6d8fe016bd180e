// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock vouchers (sale, purchase, salereturn, purchasereturn): next number, save (voucher + ledger rows)
 * and fetch. Also holds the voucher helpers OrderApi shares (table "vouchers": one row per voucher with
 * "etype", "vrnoa", the main fields as posted and "details", the item rows as posted).
 */
public class VoucherApi {

    public static void register(BackendServer server, Store store) {
        // One path serves the next number for every voucher screen (stock, orders, gate passes, navigation).
        server.route("purchase/getMaxVrnoaApi", p -> numberReply(store, storedEtype(p.get("etype"))));
        server.route("webapi/save", p -> {
            String etype = p.get("etype");
            JSONObject main = parseObject(p.get("stockmain"), "stockmain");
            if (etype == null || etype.isEmpty()) etype = main.optString("etype");
            JSONArray ledger = parseArray(p.get("ledger"), "ledger");
            synchronized (store) {
                String vrnoa = save(store, etype, main, parseArray(p.get("stockdetail"), "stockdetail"),
                        p.get("vrnoa"), p.get("voucher_type_hidden"));
                saveLedger(store, etype, vrnoa, ledger);
                return numberReply(store, etype);
            }
        });
        for (String etype : new String[]{"sale", "purchase", "salereturn", "purchasereturn"}) {
            server.route(etype + "/fetch", p -> lines(store, find(store, etype, p.get("vrnoa"))));
        }
    }

    /** The screens ask with their own type; gate passes are saved as "gin" (inward) and "ogp" (outward). */
    static String storedEtype(String etype) {
        if ("inward".equalsIgnoreCase(etype)) return "gin";
        if ("outward".equalsIgnoreCase(etype)) return "ogp";
        return etype == null ? "" : etype;
    }

    /** [{"vrnoa": next number}], the reply of the number request and of every save. */
    static JSONArray numberReply(Store store, String etype) throws JSONException {
        int next = store.nextNumber("vouchers", "vrnoa", "etype", etype);
        return new JSONArray().put(new JSONObject().put("vrnoa", String.valueOf(next)));
    }

    /**
     * Stores a voucher and returns its number: an "edit" of an existing number replaces that voucher,
     * anything else gets the next number. Callers hold the store lock.
     */
    static String save(Store store, String etype, JSONObject main, JSONArray details, String vrnoa, String mode)
            throws Exception {
        if (details.length() == 0) throw new ApiError(400, "Plz add at least one item!");
        if (vrnoa == null || vrnoa.isEmpty()) vrnoa = main.optString("vrnoa");
        JSONArray vouchers = store.table("vouchers");
        int at = "edit".equalsIgnoreCase(mode) ? indexOf(store, etype, vrnoa) : -1;
        String number = at >= 0 ? vrnoa.trim() : String.valueOf(store.nextNumber("vouchers", "vrnoa", "etype", etype));
        JSONObject row = new JSONObject(main.toString());
        row.put("etype", etype);
        row.put("vrnoa", number);
        row.put("details", details);
        if (at >= 0) vouchers.put(at, row);
        else vouchers.put(row);
        return number;
    }

    /**
     * Ledger rows as posted (the app always posts dcno ""), with dcno set to the voucher number and a fresh
     * pledid; earlier rows of etype+dcno are replaced.
     */
    static void saveLedger(Store store, String etype, String vrnoa, JSONArray posted) throws JSONException {
        JSONArray ledger = store.table("ledger");
        for (int i = ledger.length() - 1; i >= 0; i--) {
            JSONObject row = ledger.optJSONObject(i);
            if (row != null && etype.equals(row.optString("etype")) && vrnoa.equals(row.optString("dcno"))) ledger.remove(i);
        }
        for (int i = 0; i < posted.length(); i++) {
            JSONObject row = posted.optJSONObject(i);
            // The app always adds the paid-account pair and zero discount/expense lines; lines that move nothing are left out.
            if (row == null || (num(row.opt("debit")) == 0 && num(row.opt("credit")) == 0)) continue;
            row.put("etype", etype);
            row.put("dcno", vrnoa);
            if (row.optString("pledid").isEmpty()) row.put("pledid", String.valueOf(store.nextNumber("ledger", "pledid", null, null)));
            ledger.put(row);
        }
    }

    static int indexOf(Store store, String etype, String vrnoa) {
        JSONArray vouchers = store.table("vouchers");
        String number = vrnoa == null ? "" : vrnoa.trim();
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject row = vouchers.optJSONObject(i);
            if (row != null && etype.equals(row.optString("etype")) && number.equals(row.optString("vrnoa"))) return i;
        }
        return -1;
    }

    /** The stored voucher, or null. */
    static JSONObject find(Store store, String etype, String vrnoa) {
        synchronized (store) {
            int at = indexOf(store, etype, vrnoa);
            return at < 0 ? null : store.table("vouchers").optJSONObject(at);
        }
    }

    /**
     * A voucher as the screens read it back: one row per item line, each with the main fields repeated, the
     * line's fields as posted and the names the parsers use (s_qty, s_rate, s_amount, s_discount, s_damount,
     * s_net, taxup, item_name, ...). Every value is a string. No voucher gives an empty array, which the
     * screens skip.
     */
    static JSONArray lines(Store store, JSONObject voucher) throws JSONException {
        JSONArray out = new JSONArray();
        if (voucher == null) return out;
        JSONArray details = voucher.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.optJSONObject(i);
            if (d != null) out.put(line(store, voucher, d, Math.abs(num(d.opt("qty")))));
        }
        fillNet(out, false);
        return out;
    }

    /** One line row for detail d of voucher v, showing quantity qty (amounts scaled to it). */
    static JSONObject line(Store store, JSONObject v, JSONObject d, double qty) throws JSONException {
        JSONObject row = new JSONObject();
        copyStrings(v, row);
        // Main fields some vouchers don't post are blank, so a line field of the same name can't stand in for them.
        for (String key : new String[]{"party_id", "discp", "discount", "exppercent", "expense", "paid", "paidaccount",
                "remarks", "customer_name", "drivername", "officer_id"}) {
            if (!row.has(key)) row.put(key, "");
        }
        if (!row.has("mobile")) row.put("mobile", v.optString("drivernumber"));
        copyStrings(d, row);
        double posted = Math.abs(num(d.opt("qty")));
        double part = posted == 0 ? 1 : qty / posted;
        boolean hasNet = d.has("netamount");
        // Gate passes post the line's net as "amount"; the stock vouchers and orders post gross "amount" and "netamount".
        double gross = hasNet ? num(d.opt("amount")) * part : qty * num(d.opt("rate"));
        double net = (hasNet ? num(d.opt("netamount")) : num(d.opt("amount"))) * part;
        row.put("s_qty", fmt(qty));
        row.put("s_rate", str(d.opt("rate"), "0"));
        row.put("s_amount", fmt(gross));
        row.put("s_discount", str(d.opt("discount"), "0"));
        row.put("s_damount", fmt(num(d.opt("damount")) * part));
        row.put("s_net", fmt(net));
        row.put("taxup", str(d.opt("tax"), "0"));
        row.put("taxamount", fmt(num(d.opt("taxamount")) * part));
        row.put("nettaxamount", d.has("nettaxamount") ? fmt(num(d.opt("nettaxamount")) * part) : fmt(net));
        JSONObject item = rowWith(store, "items", "item_id", d.optString("item_id"));
        row.put("item_name", item == null ? "" : item.optString("item_des"));
        row.put("item_barcode", item == null ? "" : item.optString("item_barcode"));
        for (String key : new String[]{"godown_id", "gravity", "ex_rate", "f_rate"}) {
            if (!row.has(key)) row.put(key, "");
        }
        return row;
    }

    /** Sets namount to the sum of the rows' s_net: always, or only where none was posted (gate passes). */
    static void fillNet(JSONArray rows, boolean always) throws JSONException {
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) sum += num(rows.getJSONObject(i).opt("s_net"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (always || row.optString("namount").isEmpty()) row.put("namount", fmt(sum));
        }
    }

    /** Copies every field of from (except the nested details) as a string, keeping fields to already has. */
    static void copyStrings(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = from.opt(key);
            if (!to.has(key) && !(value instanceof JSONArray) && !(value instanceof JSONObject)) to.put(key, str(value, ""));
        }
    }

    /** The first row of table whose field equals value, or null. */
    static JSONObject rowWith(Store store, String table, String field, String value) {
        synchronized (store) {
            JSONArray rows = store.table(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null && !value.isEmpty() && value.equals(row.optString(field))) return row;
            }
            return null;
        }
    }

    static JSONObject parseObject(String text, String field) throws ApiError {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new ApiError(400, "Bad or missing " + field);
        }
    }

    static JSONArray parseArray(String text, String field) throws ApiError {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            throw new ApiError(400, "Bad or missing " + field);
        }
    }

    static double num(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object value, String empty) {
        if (value == null || value == JSONObject.NULL) return empty;
        String s = String.valueOf(value);
        return s.isEmpty() ? empty : s;
    }

    static String fmt(double value) {
        return BigDecimal.valueOf(Math.round(value * 10000) / 10000.0).stripTrailingZeros().toPlainString();
    }

    static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
