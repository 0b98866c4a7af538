// Part of the stand-in for Yo's backend server: one JSON request as a route handler sees it.
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * One request to a /json/... path: its body, the JSESSIONID it came with and the user logged in
 * on that session (null if none). The readers accept a value sent as a number or as a string,
 * since the app sends some fields (clientType, isPrivate) either way.
 */
public final class Call {
    public final JsonObject body;
    /** The JSESSIONID cookie value, or null. */
    public final String seId;
    /** The session's user, or null. */
    public final State.User user;

    Call(JsonObject body, String seId, State.User user) {
        this.body = body;
        this.seId = seId;
        this.user = user;
    }

    /** The logged-in user; answers NOT_LOGGED_IN if there is none. */
    public State.User me() {
        if (user == null) {
            throw new Fail(Codes.NOT_LOGGED_IN);
        }
        return user;
    }

    /** A field as a string, or null when absent or JSON null. */
    public String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field that must be a non-empty string; answers BAD_REQUEST otherwise. */
    public String need(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw new Fail(Codes.BAD_REQUEST);
        }
        return s;
    }

    public boolean has(String key) {
        return str(key) != null;
    }

    /** A field as an int (number or numeric string), else the default. */
    public int num(String key, int dflt) {
        return (int) lng(key, dflt);
    }

    /** A field as a long (number or numeric string), else the default. */
    public long lng(String key, long dflt) {
        String s = str(key);
        if (s == null) {
            return dflt;
        }
        try {
            return new java.math.BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A field holding a list of strings; empty when absent. */
    public List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    out.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                }
            }
        }
        return out;
    }

    /** A list field holding objects (e.g. userTeleInfos); empty when absent. */
    public List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    out.add(item.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /**
     * One page of items by the paging fields of the request, newest first:
     * fromTime (-1 or absent = no anchor), needNew (1 = newer than fromTime, 0 = older),
     * needCount (-1, 0 or absent = no limit; else at most that many, the newest ones).
     */
    public <T> List<T> page(Collection<T> items, ToLongFunction<T> time) {
        long from = lng("fromTime", -1);
        boolean newer = num("needNew", 1) != 0;
        int count = num("needCount", -1);
        List<T> out = new ArrayList<>();
        for (T item : items) {
            long t = time.applyAsLong(item);
            if (from < 0 || (newer ? t > from : t < from)) {
                out.add(item);
            }
        }
        out.sort(Comparator.comparingLong(time).reversed());
        return count > 0 && out.size() > count ? new ArrayList<>(out.subList(0, count)) : out;
    }

    // ---- building answers ----

    /** A fresh answer {errorCode: 0}. */
    public static JsonObject ok() {
        return error(Codes.OK);
    }

    /** A fresh answer {errorCode: code}. */
    public static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        return o;
    }

    /** A JSON array of strings. */
    public static JsonArray array(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(new JsonPrimitive(s));
        }
        return a;
    }

    /** Thrown by a handler to answer {errorCode: code} at once. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code) {
            super("errorCode " + code, null, false, false);
            this.code = code;
        }
    }
}
