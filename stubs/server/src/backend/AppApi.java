package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stands in for the app's backend: upgrade check, push token registration and the analytics
 * events (operator_bury).
 */
final class AppApi {
    static void register(Map<String, WTServer.Handler> routes) {
        routes.put("check_upgrade", r -> {
            JsonObject o = r.state.upgrade.deepCopy();
            o.addProperty("apk_url", r.state.url(Pages.apkPath(r.state)));
            return o;
        });
        routes.put("send_token", r -> {
            User u = r.login;
            r.state.pushTokens.put(r.device(), u == null ? 0 : u.id);
            return null;
        });
        routes.put("operator_bury", r -> {
            User u = r.login;
            JsonObject e = State.pick(r.body, "funnel_type", "period");
            e.addProperty("device_token", r.device());
            e.addProperty("user_id", u == null ? 0 : u.id);
            e.addProperty("time", r.state.now());
            r.state.events.add(e);
            return null;
        });
    }
}
