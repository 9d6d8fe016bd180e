// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports: the filter lists of the report screens (webapi/reportfilters) and the reports themselves
 * (webapi/Print_Voucher), built from tables "vouchers" and "ledger" as a PDF file the app downloads.
 */
public class ReportApi {
    private static final AtomicInteger FILES = new AtomicInteger();
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");
    private static final List<String> LEDGER = Arrays.asList("cpv", "crv", "jv", "expense", "ledger", "accountLedgerReport");
    private static final List<String> STOCK = Arrays.asList("purchase", "purchasereturn", "sale", "salereturn", "gin", "ogp", "navigation");
    private static final Map<String, String> TITLES = new HashMap<>();
    static {
        String[] t = {"pur_order", "Purchase Order Report", "sale_order", "Sale Order Report", "gin", "Inward Report",
                "ogp", "Outward Report", "purchase", "Purchase Report", "purchasereturn", "Purchase Return Report",
                "sale", "Sale Report", "salereturn", "Sale Return Report", "navigation", "Stock Navigation Report",
                "stockNavigationReport", "Stock Navigation Report", "itemLedgerReport", "Item Ledger",
                "stockReport", "Stock Report", "stockValueReport", "Stock Value Report", "cpv", "Cash Payment Report",
                "crv", "Cash Receipt Report", "jv", "Journal Voucher Report", "expense", "Expense Report",
                "ledger", "Account Ledger", "accountLedgerReport", "Account Ledger", "payable", "Payables",
                "receiveable", "Receivables", "trialBalanceReport", "Trial Balance"};
        for (int i = 0; i < t.length; i += 2) TITLES.put(t[i], t[i + 1]);
    }

    public static void register(BackendServer server, Store store) {
        server.route("webapi/reportfilters", p -> filters(store, VoucherApi.param(p, "saleman_id")));
        server.route("webapi/Print_Voucher", p -> print(server, store, p));
    }

    // ---- filter lists ----

    /** Every picker list of the report screen, under the keys and field names it parses. */
    static JSONObject filters(Store store, String salemanId) throws Exception {
        JSONObject out = new JSONObject();
        synchronized (store) {
            out.put("transporters", pick(store.table("transporters"), "transporter_id", "transporter_id", "name", "name"));
            out.put("warehouse", pick(store.table("departments"), "did", "did", "name", "name", "strength", "strength", "description", "description"));
            JSONArray salesmen = pick(store.table("salesmen"), "officer_id", "officer_id", "name", "name");
            List<String> mine = ids(salemanId);
            JSONArray own = new JSONArray();
            for (int i = 0; i < salesmen.length(); i++) {
                if (mine.contains(salesmen.getJSONObject(i).getString("officer_id"))) own.put(salesmen.get(i));
            }
            // saleman_id (the user's salesmen) narrows the list when it names stored salesmen.
            out.put("salesmen", own.length() > 0 ? own : salesmen);
            out.put("parties", pick(store.table("accounts"), "pid", "pid", "name", "name"));
            out.put("cities", distinct(store.table("accounts"), null, "city"));
            out.put("cityareas", distinct(store.table("accounts"), null, "cityarea"));
            out.put("l1s", pick(store.table("level1"), "l1", "l1", "name", "name|level1_name"));
            out.put("l2s", pick(store.table("level2"), "l2", "l2", "level2_name", "level2_name|name"));
            out.put("l3s", pick(store.table("level3"), "l3", "l3", "level3_name", "level3_name|name"));
            out.put("item", pick(store.table("items"), "item_id", "item_id", "item_des", "item_des"));
            out.put("itemcategories", pick(store.table("categories"), "catid", "catid", "name", "name"));
            out.put("subcategory", pick(store.table("subcategories"), "subcatid", "subcatid", "subcategory_name", "subcategory_name|name"));
            out.put("depotes", distinct(store.table("vouchers"), "details", "depot"));
            out.put("categories", distinct(store.table("vouchers"), "details", "category"));
            out.put("brands", pick(store.table("brands"), "bid", "bid", "name", "name"));
            out.put("uoms", distinct(store.table("items"), null, "uom"));
            out.put("userone", pick(store.table("users"), "uid", "uid", "fullname", "fullname|uname"));
        }
        return out;
    }

    /**
     * The rows as {key: the first non-empty of the "|"-separated source fields}, keys given as (key, sources)
     * pairs; rows without the first key's value (the id) are left out.
     */
    static JSONArray pick(JSONArray rows, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null || row.optString(keys[1]).isEmpty()) continue;
            JSONObject o = new JSONObject();
            for (int k = 0; k < keys.length; k += 2) {
                String value = "";
                for (String field : keys[k + 1].split("\\|")) if (value.isEmpty()) value = row.optString(field);
                o.put(keys[k], value);
            }
            out.put(o);
        }
        return out;
    }

    /** The distinct non-empty values of field (in the rows, or in each row's nested array) as [{field: value}]. */
    static JSONArray distinct(JSONArray rows, String nested, String field) throws Exception {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONArray inner = row == null ? null : nested == null ? new JSONArray().put(row) : row.optJSONArray(nested);
            for (int j = 0; inner != null && j < inner.length(); j++) {
                JSONObject r = inner.optJSONObject(j);
                String v = r == null ? "" : r.optString(field).trim();
                if (!v.isEmpty() && !seen.contains(v)) seen.add(v);
            }
        }
        JSONArray out = new JSONArray();
        for (String v : seen) out.put(new JSONObject().put(field, v));
        return out;
    }

    // ---- reports ----

    /** One report row: its grouping values, shown cells and amounts; opening = dated before the from-date. */
    static class Line {
        final Map<String, String> keys = new HashMap<>();
        String[] cells;
        double[] nums;
        LocalDate date;
        String number = "";
        boolean opening;
    }

    /**
     * Fields: etype, from, to (year, month, day with any separator), what (the grouping), type ("detailed" or
     * "summary"), crit (JSON: each filter's chosen ids or names joined by ", "; empty = all), user, company_id,
     * post. Replies {"url": the PDF's address}.
     */
    static JSONObject print(BackendServer server, Store store, Map<String, String> p) throws Exception {
        String etype = VoucherApi.param(p, "etype").trim();
        String title = TITLES.get(etype);
        if (title == null) throw new ApiError(400, "Unknown report type: " + etype);
        LocalDate from = date(p.get("from"), "from"), to = date(p.get("to"), "to");
        if (from.isAfter(to)) throw new ApiError(400, "From date can't be after to date");
        JSONObject crit;
        try {
            crit = new JSONObject(p.getOrDefault("crit", "").trim().isEmpty() ? "{}" : p.get("crit"));
        } catch (Exception e) {
            throw new ApiError(400, "Bad crit");
        }
        String company = VoucherApi.param(p, "company_id").trim();
        String what = VoucherApi.param(p, "what").trim().toLowerCase(Locale.ROOT);
        boolean summary = "summary".equalsIgnoreCase(VoucherApi.param(p, "type").trim());

        String[] cols, nums;
        boolean opening = false, running = false;
        List<Line> lines = new ArrayList<>();
        String[] ledgerWhat = {"voucher", "account", "user", "date", "month", "year", "weekday"};
        boolean inventory = etype.equals("itemLedgerReport") || etype.equals("stockReport") || etype.equals("stockValueReport");
        boolean balances = etype.equals("payable") || etype.equals("receiveable") || etype.equals("trialBalanceReport");
        synchronized (store) {
            if (inventory) {
                opening = true;
                what = "item";
                cols = new String[]{"Date", "Vr #", "Type", "Party", "Warehouse"};
                boolean value = etype.equals("stockValueReport");
                nums = value ? new String[]{"Qty", "Value"} : new String[]{"In", "Out", "Balance"};
                running = !value;
                if (!etype.equals("itemLedgerReport")) summary = true;
                voucherLines(store, STOCK, crit, company, lines, value ? 2 : 1);
            } else if (!LEDGER.contains(etype) && !balances) {
                List<String> types = new ArrayList<>();
                types.add(etype.equals("stockNavigationReport") ? "navigation" : etype);
                if (etype.equals("gin")) types.add("inward");
                if (etype.equals("ogp")) types.add("outward");
                cols = new String[]{"Date", "Vr #", "Party", "Item", "Warehouse", "Rate"};
                nums = new String[]{"Qty", "Amount"};
                voucherLines(store, types, crit, company, lines, 0);
            } else {
                boolean ledger = etype.equals("ledger") || etype.equals("accountLedgerReport");
                if (ledger || balances) {
                    opening = true;
                    running = true;
                    what = "account";
                    nums = new String[]{"Debit", "Credit", "Balance"};
                } else {
                    if (!Arrays.asList(ledgerWhat).contains(what)) what = "voucher";
                    nums = new String[]{"Debit", "Credit"};
                }
                if (balances) summary = true;
                cols = new String[]{"Date", "Vr #", "Account", "Description", "Invoice"};
                ledgerLines(store, etype, crit, company, lines, nums.length == 3);
            }
        }
        boolean withOpening = opening;
        lines.removeIf(l -> l.date.isAfter(to) || (!withOpening && l.date.isBefore(from)));
        lines.sort(Comparator.comparing((Line l) -> l.date).thenComparing(l -> l.number.length()).thenComparing(l -> l.number));

        // Groups in order of first appearance; lines dated before the from-date fold into one opening line.
        Map<String, List<Line>> groups = new LinkedHashMap<>();
        for (Line l : lines) {
            String key = l.keys.getOrDefault(what, l.keys.get("voucher"));
            List<Line> group = groups.computeIfAbsent(key == null || key.isEmpty() ? "(none)" : key, k -> new ArrayList<>());
            if (l.date.isBefore(from)) {
                Line open = group.isEmpty() || !group.get(0).opening ? null : group.get(0);
                if (open == null) {
                    open = new Line();
                    open.opening = true;
                    open.cells = new String[cols.length];
                    Arrays.fill(open.cells, "");
                    open.cells[Math.min(3, cols.length - 1)] = "Opening balance";
                    open.nums = new double[nums.length];
                    group.add(0, open);
                }
                for (int i = 0; i < nums.length; i++) open.nums[i] += l.nums[i];
            } else {
                group.add(l);
            }
        }
        if (etype.equals("payable") || etype.equals("receiveable")) {
            boolean payable = etype.equals("payable");
            groups.values().removeIf(g -> {
                double balance = total(g, 2);
                return payable ? balance >= -0.005 : balance <= 0.005;
            });
        }

        JSONObject companyRow = store.seed("company");
        String heading = companyRow == null ? "" : companyRow.optString("name");
        String name = etype + "-" + FILES.incrementAndGet() + ".pdf";
        byte[] pdf = pdf(heading, title, from, to, summary, groupTitle(what), VoucherApi.param(p, "user"),
                cols, nums, running, groups);
        store.putFile(name, pdf, "application/pdf");
        return new JSONObject().put("url", server.fileUrl(name));
    }

    /**
     * One line per item row of the stored vouchers of the given types that passes crit. mode 0: the row's qty
     * and amount; 1: stock in/out/net (purchase and sale return in, sale and purchase return out, gate passes
     * and navigation by their posted sign); 2: stock qty and its value at the item's cost price.
     */
    static void voucherLines(Store store, List<String> types, JSONObject crit, String company, List<Line> out, int mode) {
        JSONArray vouchers = store.table("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject v = vouchers.optJSONObject(i);
            if (v == null || !types.contains(v.optString("etype")) || !sameCompany(v, company)) continue;
            LocalDate date = parse(v.optString("vrdate", v.optString("date")));
            JSONArray details = v.optJSONArray("details");
            for (int j = 0; date != null && details != null && j < details.length(); j++) {
                JSONObject d = details.optJSONObject(j);
                if (d == null) continue;
                JSONObject item = row(store, "items", "item_id", d.optString("item_id"));
                String partyId = v.optString("party_id");
                if (!in(crit, "warehouse", d.optString("godown_id")) || !in(crit, "user", v.optString("uid"))
                        || !in(crit, "salePerson", v.optString("officer_id")) || !in(crit, "transporter", v.optString("transporter_id"))
                        || !in(crit, "depot", d.optString("depot")) || !in(crit, "category", d.optString("category"))
                        || !in(crit, "item", d.optString("item_id")) || !in(crit, "brand", item.optString("bid"))
                        || !in(crit, "subcategory", item.optString("subcatid")) || !in(crit, "uom", item.optString("uom"))
                        || !in(crit, "itemCategory", item.optString("catid")) || !accountIn(store, crit, partyId)) continue;
                Line l = new Line();
                l.date = date;
                l.number = v.optString("vrnoa");
                String etype = v.optString("etype");
                String party = row(store, "accounts", "pid", partyId).optString("name");
                String warehouse = d.has("godown_id") ? row(store, "departments", "did", d.optString("godown_id")).optString("name") : d.optString("depot");
                String itemName = item.optString("item_des", d.optString("item_id"));
                keys(l, store, etype, l.number, party, v.optString("uid"));
                l.keys.put("godown", warehouse);
                l.keys.put("saleperson", row(store, "salesmen", "officer_id", v.optString("officer_id")).optString("name"));
                String transporter = v.optString("transporter_id");
                l.keys.put("transporter", row(store, "transporters", "transporter_id", transporter).optString("name", transporter));
                l.keys.put("item", itemName);
                l.keys.put("depot", d.optString("depot"));
                l.keys.put("category", d.optString("category"));
                l.keys.put("rate", d.optString("rate"));
                double qty = VoucherApi.num(d.opt("qty"));
                if (mode == 0) {
                    // Outward passes post their quantities negative; only navigation rows keep a meaningful sign here.
                    if (!etype.equals("navigation")) qty = Math.abs(qty);
                    double amount = VoucherApi.num(d.has("netamount") ? d.opt("netamount") : d.opt("amount"));
                    l.cells = new String[]{date.toString(), l.number, party, itemName, warehouse, d.optString("rate")};
                    l.nums = new double[]{qty, amount};
                } else {
                    if (etype.equals("purchase") || etype.equals("salereturn")) qty = Math.abs(qty);
                    if (etype.equals("sale") || etype.equals("purchasereturn")) qty = -Math.abs(qty);
                    l.cells = new String[]{date.toString(), l.number, etype, party, warehouse};
                    l.nums = mode == 1 ? new double[]{Math.max(qty, 0), Math.max(-qty, 0), qty}
                            : new double[]{qty, qty * VoucherApi.num(item.opt("cost_price"))};
                }
                out.add(l);
            }
        }
    }

    /** One line per stored ledger row that belongs to the report (its etype; expense accounts for "expense"). */
    static void ledgerLines(Store store, String etype, JSONObject crit, String company, List<Line> out, boolean balance) {
        JSONArray ledger = store.table("ledger");
        boolean byType = Arrays.asList("cpv", "crv", "jv").contains(etype);
        for (int i = 0; i < ledger.length(); i++) {
            JSONObject r = ledger.optJSONObject(i);
            if (r == null || !sameCompany(r, company) || (byType && !etype.equals(r.optString("etype")))) continue;
            JSONObject account = row(store, "accounts", "pid", r.optString("pid"));
            String kind = account.optString("etype").toLowerCase(Locale.ROOT);
            if (etype.equals("expense") && !kind.startsWith("expense")) continue;
            // Payables and receivables are owed by or to parties, not cash, bank, income or expense accounts.
            if ((etype.equals("payable") || etype.equals("receiveable")) && Arrays.asList("banks", "incomes", "expenses").contains(kind)) continue;
            LocalDate date = parse(r.optString("date"));
            if (date == null || !accountIn(store, crit, r.optString("pid")) || !in(crit, "user", r.optString("uid"))) continue;
            Line l = new Line();
            l.date = date;
            l.number = r.optString("dcno");
            String name = account.optString("name", "Account " + r.optString("pid"));
            keys(l, store, r.optString("etype"), l.number, name, r.optString("uid"));
            l.cells = new String[]{date.toString(), r.optString("etype") + " " + l.number, name,
                    r.optString("description"), r.optString("invoice")};
            double debit = VoucherApi.num(r.opt("debit")), credit = VoucherApi.num(r.opt("credit"));
            l.nums = balance ? new double[]{debit, credit, debit - credit} : new double[]{debit, credit};
            out.add(l);
        }
    }

    static void keys(Line l, Store store, String etype, String number, String account, String uid) {
        l.keys.put("voucher", etype + " #" + number);
        l.keys.put("account", account);
        l.keys.put("user", row(store, "users", "uid", uid).optString("uname", uid));
        l.keys.put("date", l.date.toString());
        l.keys.put("month", l.date.toString().substring(0, 7));
        l.keys.put("year", String.valueOf(l.date.getYear()));
        l.keys.put("weekday", l.date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
    }

    static boolean sameCompany(JSONObject row, String company) {
        return company.isEmpty() || row.optString("company_id").isEmpty() || company.equals(row.optString("company_id"));
    }

    /** crit[key] lists the chosen values joined by ", "; none chosen lets everything through. */
    static boolean in(JSONObject crit, String key, String value) {
        List<String> chosen = ids(crit.optString(key));
        return chosen.isEmpty() || chosen.contains(value.trim());
    }

    /** The account filters: the account itself, its city and area, and its chart-of-accounts levels 3, 2, 1. */
    static boolean accountIn(Store store, JSONObject crit, String pid) {
        JSONObject a = row(store, "accounts", "pid", pid);
        JSONObject l3 = row(store, "level3", "l3", a.optString("level3"));
        JSONObject l2 = row(store, "level2", "l2", l3.optString("l2"));
        return in(crit, "account", pid) && in(crit, "city", a.optString("city")) && in(crit, "area", a.optString("cityarea"))
                && in(crit, "level3", a.optString("level3")) && in(crit, "level2", l3.optString("l2"))
                && in(crit, "level1", l2.optString("l1"));
    }

    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : (joined == null ? "" : joined).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** The first row of table whose field equals value, or an empty object. */
    static JSONObject row(Store store, String table, String field, String value) {
        JSONObject row = VoucherApi.rowWith(store, table, field, value == null ? "" : value.trim());
        return row == null ? new JSONObject() : row;
    }

    static LocalDate parse(String text) {
        Matcher m = DATE.matcher(text == null ? "" : text);
        try {
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate date(String text, String field) throws ApiError {
        LocalDate d = parse(text);
        if (d == null) throw new ApiError(400, "Bad or missing " + field + " date");
        return d;
    }

    static double total(List<Line> lines, int column) {
        double sum = 0;
        for (Line l : lines) sum += l.nums[column];
        return sum;
    }

    static String groupTitle(String what) {
        switch (what) {
            case "saleperson": return "Sale Person";
            case "weekday": return "Weekday";
            default: return what.isEmpty() ? "Voucher" : Character.toUpperCase(what.charAt(0)) + what.substring(1);
        }
    }

    // ---- PDF ----

    /**
     * Title, date range and a table: detailed = per group a heading, its rows and a total; summary = one line
     * per group. A running last amount column (balance) shows the balance after each row. Grand total last.
     */
    static byte[] pdf(String company, String title, LocalDate from, LocalDate to, boolean summary, String groupTitle,
                      String user, String[] cols, String[] nums, boolean running, Map<String, List<Line>> groups) throws Exception {
        Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9), plain = FontFactory.getFont(FontFactory.HELVETICA, 9);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4.rotate(), 30, 30, 30, 30);
        PdfWriter.getInstance(doc, bytes);
        doc.open();
        doc.add(new Paragraph(company, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
        doc.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));
        doc.add(new Paragraph("From " + from + " to " + to + "    " + (summary ? "Summary" : "Detailed") + ", "
                + groupTitle + " wise" + (user.isEmpty() ? "" : "    Printed by " + user), plain));
        doc.add(new Paragraph(" ", plain));
        String[] header = summary ? new String[]{groupTitle, "Entries"} : cols;
        int width = header.length + nums.length;
        PdfPTable table = new PdfPTable(width);
        table.setWidthPercentage(100);
        table.setHeaderRows(1);
        for (String h : header) cell(table, h, bold, 1, false);
        for (String h : nums) cell(table, h, bold, 1, true);
        double[] grand = new double[nums.length];
        for (Map.Entry<String, List<Line>> g : groups.entrySet()) {
            double[] sum = new double[nums.length];
            if (!summary) cell(table, groupTitle + ": " + g.getKey(), bold, width, false);
            for (Line l : g.getValue()) {
                for (int i = 0; i < nums.length; i++) sum[i] += l.nums[i];
                if (summary) continue;
                for (String c : l.cells) cell(table, c, plain, 1, false);
                for (int i = 0; i < nums.length; i++) cell(table, money(running && i == nums.length - 1 ? sum[i] : l.nums[i]), plain, 1, true);
            }
            if (summary) {
                cell(table, g.getKey(), plain, 1, false);
                cell(table, String.valueOf(g.getValue().size()), plain, 1, false);
            } else {
                cell(table, "Total " + g.getKey(), bold, cols.length, false);
            }
            for (int i = 0; i < nums.length; i++) {
                cell(table, money(sum[i]), summary ? plain : bold, 1, true);
                grand[i] += sum[i];
            }
        }
        if (groups.isEmpty()) cell(table, "No records for these dates and criteria", plain, width, false);
        cell(table, "Grand total", bold, header.length, false);
        for (double v : grand) cell(table, money(v), bold, 1, true);
        doc.add(table);
        doc.close();
        return bytes.toByteArray();
    }

    static void cell(PdfPTable table, String text, Font font, int span, boolean right) {
        PdfPCell c = new PdfPCell(new Phrase(text == null ? "" : text, font));
        c.setColspan(span);
        if (right) c.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(c);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%,.2f", Math.abs(v) < 0.005 ? 0 : v);
    }
}
