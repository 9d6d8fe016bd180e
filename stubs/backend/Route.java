// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import java.util.Map;

/** One API path: gets the decoded request fields, returns a JSONObject or JSONArray (or throws ApiError). */
public interface Route {
    Object handle(Map<String, String> params) throws Exception;
}
