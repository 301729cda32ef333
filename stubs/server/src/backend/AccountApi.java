package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stands in for the app's backend: account calls (SMS login, logout, profile, nickname,
 * portrait upload token, agreement).
 */
final class AccountApi {
    static void register(WTServer s, Map<String, WTServer.Handler> routes) {
        routes.put("get_sms", r -> {
            String phone = r.str("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Req.Fail(1, "请输入正确的手机号");
            }
            s.sessions.issueCode(phone);
            return null;
        });
        routes.put("login", r -> login(s, r));
        routes.put("logout", r -> {
            r.user();
            s.sessions.close(r.session);
            return null;
        });
        routes.put("getInfo", r -> info(r.state, r.user()));
        routes.put("update_nick", r -> {
            String nick = r.str("nick_name");
            if (nick == null || nick.trim().isEmpty()) {
                throw new Req.Fail(1, "昵称不能为空");
            }
            r.user().nick = nick.trim();
            return null;
        });
        routes.put("get_portrait_token", r -> {
            User u = r.user();
            String key = "portrait/" + u.id + "-" + r.state.newId() + ".jpg";
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("token", s.uploads.issueToken(key));
            o.addProperty("img_url", r.state.url("files/" + key));
            return o;
        });
        routes.put("change_portrait", r -> {
            r.user().portrait = r.str("head_portrait");
            return null;
        });
        routes.put("get_agreement", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("url", r.state.url("page/agreement"));
            return o;
        });
    }

    /** Accepts only the code issued for the phone; registers on first login; opens a session. */
    private static JsonObject login(WTServer s, Req r) {
        State st = r.state;
        String phone = r.str("phone");
        if (phone == null || !s.sessions.useCode(phone, r.str("sms_code"))) {
            throw new Req.Fail(1, "验证码错误");
        }
        User u = st.userByPhone(phone);
        if (u == null) {
            u = st.register(phone);
            u.sourceType = r.str("source_type");
            u.addMark("candy_register");
            u.credit(st.reward("candy_register"), "注册Want Token", st.now());
            String invite = r.str("invite_code");
            User inviter = invite == null || !invite.trim().matches("\\d+") ? null
                    : st.users.get(Integer.parseInt(invite.trim()));
            if (inviter != null && inviter != u) {
                inviter.inviteCount++;
                inviter.credit(st.reward("candy_invite"), "邀请新用户" + u.nick, st.now());
            }
        }
        r.newSession = s.sessions.open(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(u.id));
        return o;
    }

    static JsonObject info(State st, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("candy", u.candy);
        o.addProperty("phone", u.phone);
        o.addProperty("nick_name", u.nick);
        o.addProperty("head_portrait", u.portrait != null ? u.portrait : st.url("img/avatar-" + u.id + ".png"));
        o.addProperty("allow_push", 1);
        return o;
    }
}
