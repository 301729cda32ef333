package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * Stands in for the app's backend: one API call, i.e. its JSON body (the app's common keys
 * device_token and version_code plus the caller's keys) and the session it carries.
 */
final class Req {
    /** A refused call: answered as {code, msg, data:null}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final State state;
    final JsonObject body;
    /** The logged-in user, or null for a guest. */
    final User login;
    /** The wt_session token the call carried, or null. */
    final String session;
    /** Set by login: the session token the answer hands out as a cookie. */
    String newSession;

    Req(State state, JsonObject body, User user, String session) {
        this.state = state;
        this.body = body;
        this.login = user;
        this.session = session;
    }

    /** The logged-in user; a call without a session is answered with code 401. */
    User user() {
        if (login == null) {
            throw new Fail(401, "请先登录");
        }
        return login;
    }

    String device() {
        String d = str("device_token");
        return d == null ? "" : d;
    }

    boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    String str(String key) {
        return has(key) ? body.get(key).getAsString() : null;
    }

    /** A number sent as a number or as a numeric string; def when absent or blank. */
    int num(String key, int def) {
        String s = str(key);
        return s == null || s.trim().isEmpty() ? def : new BigDecimal(s.trim()).intValue();
    }

    BigDecimal dec(String key) {
        String s = str(key);
        return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
    }

    int page() {
        return Math.max(1, num("_page_num", 1));
    }

    /** The page _page_num (10 a page) of all: {"<listKey>":[...], "has_next_page":bool}. */
    JsonObject paged(List<? extends JsonElement> all, String listKey) {
        int from = Math.min(all.size(), (page() - 1) * 10), to = Math.min(all.size(), from + 10);
        JsonArray list = new JsonArray();
        for (JsonElement e : all.subList(from, to)) {
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add(listKey, list);
        o.addProperty("has_next_page", to < all.size());
        return o;
    }
}
