// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** In-memory data: tables (JSONArrays of JSONObject rows) seeded from seed.json, login tokens and served files. */
public class Store {
    private final JSONObject seed;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(JSONObject seed) {
        this.seed = seed;
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray rows = seed.optJSONArray(key);
            if (rows != null) tables.put(key, rows);
        }
    }

    public static Store load(String seedPath) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new Store(new JSONObject(text));
    }

    /** The named table, created empty when absent. */
    public synchronized JSONArray table(String name) {
        JSONArray rows = tables.get(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A top-level seed object such as "company" or "settings" (null if absent). */
    public JSONObject seed(String name) {
        return seed.optJSONObject(name);
    }

    /** 1 + the largest integer value of field among rows whose filterField equals filterValue (all rows when filterField is null). */
    public synchronized int nextNumber(String table, String field, String filterField, String filterValue) {
        int max = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            if (filterField != null && !String.valueOf(filterValue).equals(row.optString(filterField))) continue;
            try {
                max = Math.max(max, (int) Double.parseDouble(row.optString(field).trim()));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        }
        return max + 1;
    }

    public synchronized void putFile(String name, byte[] data, String contentType) {
        files.put(name, data);
        fileTypes.put(name, contentType);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized String fileType(String name) {
        return fileTypes.get(name);
    }

    /** The user row a token was issued for, or null. */
    public synchronized JSONObject user(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Issues a fresh random token for the user. */
    public synchronized String issueToken(JSONObject user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user);
        return token.toString();
    }
}
