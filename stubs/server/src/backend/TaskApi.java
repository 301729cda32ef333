/*
 * Registers the candy routes on the server's route map. Every route except get_rules needs a
 * login. Daily tasks are counted per user under the task key plus today's date, so a second
 * sign-in on the same day fails with code 1, while a repeated share or five-minute use simply
 * awards nothing.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stands in for the app's backend: candy tasks (status, sign-in, share, 5 minutes of use),
 * the candy ledger, and exchanging candy for coins.
 */
final class TaskApi {
    static void register(Map<String, WTServer.Handler> routes) {
        routes.put("mission_status", r -> status(r.state, r.user()));
        routes.put("get_rules", r -> {
            JsonArray out = new JsonArray();
            r.state.rules.forEach(out::add);
            return out;
        });
        routes.put("get_water", r -> r.paged(r.user().ledger, "list"));
        routes.put("sign_in", r -> {
            if (!daily(r.state, r.user(), "candy_daily_sign", 1, "每日签到")) {
                throw new Req.Fail(1, "今日已签到");
            }
            return null;
        });
        routes.put("share_doc", r -> {
            daily(r.state, r.user(), "candy_daily_share", 1, "每日首次分享");
            return null;
        });
        routes.put("used_for_5_minutes", r -> {
            daily(r.state, r.user(), "candy_daily_use_more_than_5_min", 1, "连续使用时长达5分钟");
            return null;
        });
        routes.put("exchange_submit", TaskApi::exchange);
        routes.put("get_exchange_records", r -> r.paged(r.user().exchanges, "water"));
    }

    /** Awards the task's candy if it was done fewer than perDay times today; false otherwise. */
    static boolean daily(State st, User u, String task, int perDay, String why) {
        String key = task + ":" + st.today();
        if (u.mark(key) >= perDay) {
            return false;
        }
        u.addMark(key);
        u.credit(st.reward(task), why, st.now());
        return true;
    }

    private static JsonObject exchange(Req r) {
        User u = r.user();
        int id = r.num("exchange_rule_id", -1);
        JsonObject rule = r.state.rules.stream().filter(o -> o.get("exchange_rule_id").getAsInt() == id)
                .findFirst().orElseThrow(() -> new Req.Fail(1, "兑换规则不存在"));
        String addr = r.str("addr");
        if (addr == null || addr.trim().isEmpty()) {
            throw new Req.Fail(1, "请输入收币地址");
        }
        int candy = rule.get("candy").getAsInt();
        if (u.candy < candy) {
            throw new Req.Fail(1, "糖果不足");
        }
        u.credit(-candy, "兑换" + rule.get("symbol").getAsString(), r.state.now());
        JsonObject o = State.pick(rule, "symbol", "symbol_count", "candy");
        o.addProperty("exchange_water_id", r.state.newId());
        o.addProperty("status", 0);
        o.addProperty("addr", addr.trim());
        o.addProperty("create_time", r.state.now());
        u.exchanges.add(0, o);
        return null;
    }

    private static JsonObject status(State st, User u) {
        String today = ":" + st.today();
        JsonObject o = st.data.getAsJsonObject("rewards").deepCopy();
        o.addProperty("invite_count", u.inviteCount);
        o.addProperty("today_has_sign_in", u.mark("candy_daily_sign" + today) > 0);
        o.addProperty("today_has_refreshed_wallet", u.mark("candy_refresh_wallet_first_daily" + today) > 0);
        o.addProperty("today_has_run_5_minutes", u.mark("candy_daily_use_more_than_5_min" + today) > 0);
        o.addProperty("has_registere", u.mark("candy_register") > 0);
        o.addProperty("has_finished_course", u.mark("candy_finish_course") > 0);
        o.add("invite_share", DiscoverApi.invite(st, u));
        return o;
    }
}
