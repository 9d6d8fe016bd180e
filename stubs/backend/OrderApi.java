// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale/purchase orders, inward/outward gate passes (saved as "gin"/"ogp", with the pending-order lookup and
 * the item's stock locations) and stock navigation, all in table "vouchers". The next number comes from
 * VoucherApi's shared "purchase/getMaxVrnoaApi".
 */
public class OrderApi {

    public static void register(BackendServer server, Store store) {
        server.route("webapi/savesaleorder", p -> saveAndReply(store, p.get("etype"), p.get("ordermain"), p.get("orderdetail"), p));
        server.route("webapi/saveOgp", p -> saveAndReply(store, p.get("etype"), p.get("stockmain"), p.get("stockdetail"), p));
        server.route("webapi/savenavigation", p -> saveAndReply(store, "navigation", p.get("stockmain"), p.get("stockdetail"), p));
        for (String etype : new String[]{"pur_order", "sale_order", "inward", "outward"}) {
            String stored = VoucherApi.storedEtype(etype);
            server.route(etype + "/fetch", p -> VoucherApi.lines(store, VoucherApi.find(store, stored, p.get("vrnoa"))));
        }
        server.route("stocknavigation/fetch", p -> navigation(store, VoucherApi.find(store, "navigation", p.get("vrnoa"))));
        server.route("webapi/fetchpendingorderlookup", p -> pending(store, VoucherApi.param(p, "etype"), null));
        server.route("webapi/fetchpendingorder", p -> pending(store, VoucherApi.param(p, "etype"), VoucherApi.param(p, "vrnoa")));
        server.route("webapi/last_stockLocations", p -> new JSONObject().put("result", locations(store, VoucherApi.param(p, "item_id"))));
    }

    private static JSONArray saveAndReply(Store store, String etype, String main, String details, Map<String, String> p)
            throws Exception {
        JSONObject mainRow = VoucherApi.parseObject(main, "voucher main");
        if (etype == null || etype.isEmpty()) etype = mainRow.optString("etype");
        if (etype.isEmpty()) throw new ApiError(400, "Missing etype");
        synchronized (store) {
            VoucherApi.save(store, etype, mainRow, VoucherApi.parseArray(details, "voucher details"),
                    p.get("vrnoa"), p.get("voucher_type_hidden"));
            return VoucherApi.numberReply(store, etype);
        }
    }

    /** One row per transfer (the incoming line of each posted pair), with the warehouse names. */
    private static JSONArray navigation(Store store, JSONObject voucher) throws JSONException {
        JSONArray out = new JSONArray();
        if (voucher == null) return out;
        JSONArray details = voucher.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.optJSONObject(i);
            if (d == null || VoucherApi.num(d.opt("qty")) <= 0) continue;
            JSONObject row = VoucherApi.line(store, voucher, d, VoucherApi.num(d.opt("qty")));
            row.put("dept_to", name(store, "departments", "did", d.optString("godown_id")));
            row.put("dept_from", name(store, "departments", "did", d.optString("godown_id2")));
            for (String key : new String[]{"godown_id2", "uom", "weight"}) {
                if (!row.has(key)) row.put(key, "");
            }
            out.put(row);
        }
        return out;
    }

    /**
     * Lines of orders of etype (one order when vrnoa is given) that still have a quantity pending: the
     * ordered quantity less what gate passes naming that order (order_vrno) have moved, gin for pur_order
     * and ogp for sale_order. Each row has the voucher fields plus party_name and s_qty = the pending quantity.
     */
    private static JSONArray pending(Store store, String etype, String vrnoa) throws JSONException {
        String passType = "pur_order".equals(etype) ? "gin" : "ogp";
        JSONArray out = new JSONArray();
        List<JSONObject> orders = new ArrayList<>();
        Map<String, Double> moved = new HashMap<>();
        synchronized (store) {
            JSONArray vouchers = store.table("vouchers");
            for (int i = 0; i < vouchers.length(); i++) {
                JSONObject v = vouchers.optJSONObject(i);
                if (v == null) continue;
                if (etype.equals(v.optString("etype")) && (vrnoa == null || vrnoa.trim().equals(v.optString("vrnoa")))) orders.add(v);
                if (passType.equals(v.optString("etype"))) {
                    JSONArray details = v.optJSONArray("details");
                    for (int j = 0; details != null && j < details.length(); j++) {
                        JSONObject d = details.optJSONObject(j);
                        if (d == null) continue;
                        String key = v.optString("order_vrno").trim() + "|" + d.optString("item_id");
                        moved.merge(key, Math.abs(VoucherApi.num(d.opt("qty"))), Double::sum);
                    }
                }
            }
        }
        for (JSONObject order : orders) {
            JSONArray lines = new JSONArray();
            JSONArray details = order.optJSONArray("details");
            for (int j = 0; details != null && j < details.length(); j++) {
                JSONObject d = details.optJSONObject(j);
                if (d == null) continue;
                String key = order.optString("vrnoa") + "|" + d.optString("item_id");
                double qty = Math.abs(VoucherApi.num(d.opt("qty")));
                double taken = Math.min(qty, moved.getOrDefault(key, 0.0));
                moved.put(key, moved.getOrDefault(key, 0.0) - taken);
                if (qty - taken <= 0) continue;
                JSONObject row = VoucherApi.line(store, order, d, qty - taken);
                row.put("party_name", name(store, "accounts", "pid", order.optString("party_id")));
                lines.put(row);
            }
            // What is left of the order: its net is the sum of the pending lines.
            VoucherApi.fillNet(lines, true);
            for (int j = 0; j < lines.length(); j++) out.put(lines.get(j));
        }
        return out;
    }

    /**
     * The warehouses that hold the item now, most recently moved first: each stored line's quantity at its
     * godown_id, counted in for purchase/salereturn, out for sale/purchasereturn, and with its posted sign for
     * gate passes (ogp posts negative) and navigation. Rows: did, location (the warehouse name), qty.
     */
    private static JSONArray locations(Store store, String itemId) throws JSONException {
        Map<String, Double> qty = new HashMap<>();
        List<String> order = new ArrayList<>();
        synchronized (store) {
            JSONArray vouchers = store.table("vouchers");
            for (int i = 0; i < vouchers.length(); i++) {
                JSONObject v = vouchers.optJSONObject(i);
                if (v == null) continue;
                String etype = v.optString("etype");
                double sign;
                if (etype.equals("purchase") || etype.equals("salereturn")) sign = 1;
                else if (etype.equals("sale") || etype.equals("purchasereturn")) sign = -1;
                else if (etype.equals("gin") || etype.equals("ogp") || etype.equals("navigation")) sign = 0;
                else continue;
                JSONArray details = v.optJSONArray("details");
                for (int j = 0; details != null && j < details.length(); j++) {
                    JSONObject d = details.optJSONObject(j);
                    if (d == null) continue;
                    String did = d.optString("godown_id");
                    if (!itemId.equals(d.optString("item_id")) || did.isEmpty()) continue;
                    double q = VoucherApi.num(d.opt("qty"));
                    qty.merge(did, sign == 0 ? q : sign * Math.abs(q), Double::sum);
                    order.remove(did);
                    order.add(0, did);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (String did : order) {
            if (qty.get(did) <= 0) continue;
            out.put(new JSONObject().put("did", did).put("location", name(store, "departments", "did", did))
                    .put("qty", VoucherApi.fmt(qty.get(did))));
        }
        return out;
    }

    private static String name(Store store, String table, String idField, String id) {
        JSONObject row = VoucherApi.rowWith(store, table, idField, id);
        return row == null ? "" : row.optString("name");
    }
}
