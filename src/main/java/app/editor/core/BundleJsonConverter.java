/*
 * Converts between a Bundle and JSON in both directions with two static methods that share no
 * state. Each recurses into nested Bundles or JSON objects, so a tree of any depth can round-trip.
 * The branches decide which types survive the trip unchanged and which come back as something
 * else.
 */
package app.editor.core;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Project files (data.qc) are a Bundle written as plain JSON: nested Bundles become objects,
 * string lists become arrays, and ints, longs, doubles, booleans and strings are written as they
 * are. A number is read back as an int when it is whole and fits, else as a long or a double.
 */
public class BundleJsonConverter {

    /**
     * Keys whose value is null match no branch and are skipped, so they are gone after a round
     * trip.
     */
    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, toJson((Bundle) value));
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    // Every list item goes through String.valueOf, so a list of numbers comes back
                    // from toBundle as a list of strings. Null items stay JSON null and come back
                    // as null.
                    array.put(item == null ? JSONObject.NULL : String.valueOf(item));
                }
                json.put(key, array);
            } else if (value instanceof Float) {
                // JSON has no float type, so a Float is widened to double and is never restored as
                // a Float.
                json.put(key, ((Float) value).doubleValue());
            } else if (value instanceof Enum) {
                // An enum is stored by its name and comes back from toBundle as a plain String,
                // not as the enum.
                json.put(key, ((Enum<?>) value).name());
            } else if (value != null) {
                // Any other non-null value, such as an int, long, double, boolean or String, is
                // handed to JSONObject.wrap.
                json.put(key, JSONObject.wrap(value));
            }
        }
        return json;
    }

    public static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The checks below run in order. Integer comes before Long, and both come before the
            // general Number test, so whole values keep their narrow type and only the rest
            // (doubles) are stored as double.
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // getString turns numeric elements into strings, and a JSON null element
                    // becomes a null entry.
                    list.add(array.isNull(i) ? null : array.getString(i));
                }
                // Every array becomes an ArrayList<String>, whatever element type it held before.
                bundle.putStringArrayList(key, list);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            }
        }
        // A key holding JSONObject.NULL matches no branch, so it is left out of the Bundle.
        return bundle;
    }
}
