/*
 * Compares two JSON values by structure. Object and array comparison recurse through valueEquals,
 * so nesting of any depth is compared member by member.
 */
package app.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deep comparison of JSON values: objects by their keys, arrays by position, numbers by value
 * (1 equals 1.0), everything else with equals.
 */
public class JsonDiff {

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean isEqual(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Equal sizes, plus every key of a found in b, mean the key sets are equal. So b's keys
        // need no pass of their own.
        if (a.length() != b.length()) {
            return false;
        }
        Iterator<String> keys = a.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!b.has(key) || !valueEquals(a.opt(key), b.opt(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEqual(JSONArray a, JSONArray b) {
        if (a.length() != b.length()) {
            return false;
        }
        // Order counts: [1,2] and [2,1] are unequal.
        for (int i = 0; i < a.length(); i++) {
            if (!valueEquals(a.opt(i), b.opt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valueEquals(Object x, Object y) {
        if (x == y) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        if (x instanceof JSONObject && y instanceof JSONObject) {
            return isEqual((JSONObject) x, (JSONObject) y);
        }
        if (x instanceof JSONArray && y instanceof JSONArray) {
            return isEqual((JSONArray) x, (JSONArray) y);
        }
        // Integer, Long, Short and Byte compare exactly as longs. Any other mix goes through
        // doubles, so Integer 1 equals Double 1.0. Double.compare treats NaN as equal to NaN and
        // 0.0 as unequal to -0.0.
        if (x instanceof Number && y instanceof Number) {
            Number m = (Number) x;
            Number n = (Number) y;
            if (isIntegral(m) && isIntegral(n)) {
                return m.longValue() == n.longValue();
            }
            return Double.compare(m.doubleValue(), n.doubleValue()) == 0;
        }
        // Strings and booleans end here, so the string "1" never equals the number 1.
        return x.equals(y);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
