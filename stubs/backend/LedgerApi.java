// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cash payment ("cpv"), cash receipt ("crv") and journal ("jv") vouchers: rows of table "ledger" as the
 * voucher screen posts them (pairs: the party's row, then the cash account's row with the party in pid_key),
 * numbered per etype by "dcno".
 */
public class LedgerApi {

    public static void register(BackendServer server, Store store) {
        // [{"DCNO": the next free number}]: the screen loads numbers below it and shows it for a new voucher.
        server.route("webapi/getMaxIdLedger", p -> next(store, etype(p)));
        server.route("webapi/savepayment", p -> save(store, etype(p), p.get("saveObj"), p.get("dcno"), p.get("voucher_type_hidden")));
        server.route("payment/fetch", p -> fetch(store, etype(p), VoucherApi.param(p, "dcno").trim()));
    }

    static String etype(java.util.Map<String, String> p) throws ApiError {
        String etype = VoucherApi.param(p, "etype").trim();
        if (etype.isEmpty()) throw new ApiError(400, "No voucher type given");
        return etype;
    }

    static JSONArray next(Store store, String etype) throws Exception {
        return new JSONArray().put(new JSONObject().put("DCNO", store.nextNumber("ledger", "dcno", "etype", etype)));
    }

    /**
     * Stores the posted rows under one number: an "edit" of a given dcno replaces that voucher's rows, anything
     * else takes the next number. Replies like getMaxIdLedger (the next free number), which the screen shows.
     */
    static JSONArray save(Store store, String etype, String saveObj, String dcno, String mode) throws Exception {
        JSONArray posted = VoucherApi.parseArray(saveObj, "saveObj");
        if (posted.length() == 0) throw new ApiError(400, "Plz add at least one item!");
        for (int i = 0; i < posted.length(); i++) {
            JSONObject row = posted.optJSONObject(i);
            if (row == null || row.optString("pid").trim().isEmpty()) throw new ApiError(400, "Plz choose a party!");
            if (VoucherApi.num(row.opt("debit")) == 0 && VoucherApi.num(row.opt("credit")) == 0)
                throw new ApiError(400, "Plz enter valid amount!");
        }
        synchronized (store) {
            JSONArray ledger = store.table("ledger");
            String number = dcno == null ? "" : dcno.trim();
            boolean edit = "edit".equalsIgnoreCase(mode) && !number.isEmpty();
            if (edit) {
                for (int i = ledger.length() - 1; i >= 0; i--) {
                    JSONObject row = ledger.optJSONObject(i);
                    if (row != null && etype.equals(row.optString("etype")) && number.equals(row.optString("dcno"))) ledger.remove(i);
                }
            } else {
                number = String.valueOf(store.nextNumber("ledger", "dcno", "etype", etype));
            }
            for (int i = 0; i < posted.length(); i++) {
                JSONObject row = posted.getJSONObject(i);
                row.put("etype", etype);
                row.put("dcno", number);
                row.put("pledid", String.valueOf(store.nextNumber("ledger", "pledid", null, null)));
                ledger.put(row);
            }
            return next(store, etype);
        }
    }

    /**
     * The voucher's rows in saved order, every value a string, each with party_name (the account's name) and
     * pid_key: as posted, or for the party's row (posted without one) the pid of the row it is paired with.
     * A number with no rows gives an empty array, which the screen shows as an empty voucher.
     */
    static JSONArray fetch(Store store, String etype, String dcno) throws Exception {
        JSONArray rows = new JSONArray();
        synchronized (store) {
            JSONArray ledger = store.table("ledger");
            for (int i = 0; i < ledger.length(); i++) {
                JSONObject row = ledger.optJSONObject(i);
                if (row != null && etype.equals(row.optString("etype")) && dcno.equals(row.optString("dcno"))) {
                    rows.put(new JSONObject(row.toString()));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject pair = rows.optJSONObject(i % 2 == 0 ? i + 1 : i - 1);
            if (row.optString("pid_key").isEmpty()) row.put("pid_key", pair == null ? "" : pair.optString("pid"));
            JSONObject account = VoucherApi.rowWith(store, "accounts", "pid", row.optString("pid"));
            row.put("party_name", account == null ? "" : account.optString("name"));
            JSONObject line = new JSONObject();
            VoucherApi.copyStrings(row, line);
            for (String key : new String[]{"dcno", "date", "debit", "credit", "invoice", "pid", "description"}) {
                if (!line.has(key)) line.put(key, "");
            }
            out.put(line);
        }
        return out;
    }
}
