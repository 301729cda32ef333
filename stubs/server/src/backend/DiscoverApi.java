package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend: the discover feed (banners, news, projects, courses, flash
 * news), follows per user, bullish/bearish votes per device, and share payloads.
 */
final class DiscoverApi {
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static void register(Map<String, WTServer.Handler> routes) {
        routes.put("get_banner", r -> {
            JsonArray out = new JsonArray();
            r.state.banners.forEach(b -> out.add(r.state.urls(b.deepCopy(), "banner_img", "banner_url")));
            return out;
        });
        routes.put("get_news_project_list", r -> {
            List<JsonObject> feed = new ArrayList<>(r.state.news);
            feed.addAll(r.state.projects);
            feed.sort(Comparator.comparing((JsonObject o) -> -o.get("is_top").getAsInt()).thenComparing(o -> time(o), Comparator.reverseOrder()));
            return r.paged(feed.stream().map(o -> wrap(o.has("news_id") ? "news" : "project",
                    o.has("news_id") ? news(r, o) : project(r, o))).collect(Collectors.toList()), "list");
        });
        routes.put("get_detail_url", r -> news(r, item(r, "news")));
        routes.put("get_basic_info", r -> project(r, item(r, "project")));
        routes.put("get_tabs", r -> {
            JsonObject p = item(r, "project"), o = new JsonObject();
            o.addProperty("project_introduction", flag(!p.get("project_introduction").getAsString().isEmpty()));
            o.addProperty("team", flag(p.getAsJsonArray("team").size() > 0));
            o.addProperty("roadmap", flag(p.getAsJsonArray("roadmap").size() > 0));
            o.addProperty("_has_news", flag(!related(r.state, p).isEmpty()));
            return o;
        });
        routes.put("get_team_partner", r -> {
            JsonObject p = item(r, "project"), o = new JsonObject();
            JsonArray team = new JsonArray();
            p.getAsJsonArray("team").forEach(m -> team.add(r.state.urls(m.getAsJsonObject().deepCopy(), "img")));
            List<String> partners = new ArrayList<>();
            p.getAsJsonArray("partner").forEach(e -> partners.add(e.getAsString()));
            o.addProperty("team", team.toString());
            o.addProperty("partner", String.join(";", partners));
            return o;
        });
        routes.put("get_road_map", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("roadmap", item(r, "project").get("roadmap").toString());
            return o;
        });
        routes.put("get_related_news", r -> {
            return r.paged(related(r.state, item(r, "project")).stream().map(n -> news(r, n)).collect(Collectors.toList()), "list");
        });
        routes.put("concern_submit", r -> {
            User u = r.user();
            String kind = r.has("news_id") ? "news" : "project";
            String key = kind + ":" + item(r, kind).get(kind + "_id");
            u.follows.remove(key);
            if (r.num("is_concern", 0) == 1) {
                u.follows.add(key);
            }
            return null;
        });
        routes.put("get_project_list", r -> follows(r, "project", "t_project"));
        routes.put("get_news_list", r -> follows(r, "news", "t_news"));
        routes.put("get_course_list", r -> r.paged(r.state.courses.stream().sorted(Comparator.comparing(o -> -o.get("is_top").getAsInt()))
                .map(c -> course(r.state, c)).collect(Collectors.toList()), "list"));
        routes.put("click_course", r -> {
            JsonObject c = item(r, "course");
            c.addProperty("page_view_real", c.get("page_view_real").getAsInt() + 1);
            return course(r.state, c);
        });
        routes.put("finish_course", r -> {
            User u = r.user();
            if (u.mark("candy_finish_course") == 0) {
                u.addMark("candy_finish_course");
                u.credit(r.state.reward("candy_finish_course"), "完成课程", r.state.now());
            }
            return null;
        });
        routes.put("get_quick_new_list", r -> {
            String after = r.str("published_time");
            List<JsonObject> out = r.state.flash.stream().filter(f -> after == null || time(f).compareTo(after) > 0)
                    .sorted(Comparator.comparing(DiscoverApi::time, Comparator.reverseOrder())).map(f -> flash(r, f)).collect(Collectors.toList());
            JsonObject page = r.paged(out, "list");
            if (after != null) {
                // All newer items at once; has_next_page still tells whether older pages follow.
                page.add("list", new Gson().toJsonTree(out));
                page.addProperty("has_next_page", r.page() * 10 < r.state.flash.size());
            }
            return page;
        });
        routes.put("bullish_submit", r -> vote(r, true));
        routes.put("bullish_cancel", r -> vote(r, false));
        routes.put("project_share", r -> {
            JsonObject p = item(r, "project");
            return share(p.get("project_name").getAsString() + "：" + p.get("project_desc").getAsString(),
                    r.state.url("page/project/" + p.get("project_id")), r.state.url(p.get("project_img").getAsString()),
                    p.get("project_introduction").getAsString());
        });
        routes.put("shareNews", r -> {
            JsonObject n = item(r, "news");
            return share(n.get("title").getAsString(), r.state.url("page/news/" + n.get("news_id")),
                    r.state.url(n.get("thumbnail").getAsString()), n.get("content").getAsString());
        });
        routes.put("get_invite", r -> invite(r.state, r.login));
    }

    /** The invite share: its page carries the user's invite code (the user id). */
    static JsonObject invite(State st, User u) {
        return share("邀请你加入Want Token", st.url(u == null ? "page/invite" : "page/invite/" + u.id),
                st.url("img/invite.png"), "注册即得" + st.reward("candy_register") + "WT糖果，一起管理数字资产");
    }

    private static JsonObject share(String title, String h5, String image, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("h5_url", h5);
        o.addProperty("image_url", image);
        o.addProperty("content", content.length() > 40 ? content.substring(0, 40) + "…" : content);
        return o;
    }

    /** The item of the kind named by the request's "<kind>_id". */
    private static JsonObject item(Req r, String kind) {
        JsonObject o = r.state.item(kind, r.num(kind + "_id", -1));
        if (o == null) {
            throw new Req.Fail(1, "内容不存在");
        }
        return o;
    }

    private static String time(JsonObject o) {
        return (o.has("create_time") ? o.get("create_time") : o.get("published_time")).getAsString();
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static List<JsonObject> related(State st, JsonObject project) {
        return st.news.stream().filter(n -> n.get("project_id").equals(project.get("project_id")))
                .sorted(Comparator.comparing(DiscoverApi::time, Comparator.reverseOrder())).collect(Collectors.toList());
    }

    private static JsonObject wrap(String field, JsonObject item) {
        JsonObject o = new JsonObject();
        o.add(field, item);
        return o;
    }

    /** The user's follows of a kind, latest first, each as {field: item}. */
    private static JsonObject follows(Req r, String kind, String field) {
        User u = r.user();
        List<JsonObject> out = new ArrayList<>();
        for (int i = u.follows.size() - 1; i >= 0; i--) {
            String[] key = u.follows.get(i).split(":");
            if (key[0].equals(kind)) {
                JsonObject item = r.state.item(kind, Integer.parseInt(key[1]));
                out.add(wrap(field, kind.equals("news") ? news(r, item) : project(r, item)));
            }
        }
        return r.paged(out, "list");
    }

    private static JsonObject news(Req r, JsonObject n) {
        JsonObject o = r.state.urls(State.pick(n, "news_id", "title", "thumbnail", "published_time", "is_top"), "thumbnail");
        o.addProperty("detail_url", r.state.url("page/news/" + n.get("news_id")));
        return social(r, "news", n, o);
    }

    private static JsonObject project(Req r, JsonObject p) {
        JsonObject o = r.state.urls(State.pick(p, "project_id", "project_name", "symbol", "project_img", "project_desc",
                "create_time", "is_top", "white_paper", "project_introduction"), "project_img", "white_paper");
        o.addProperty("symbol_detail", p.get("symbol_detail").toString());
        return social(r, "project", p, o);
    }

    private static JsonObject flash(Req r, JsonObject f) {
        JsonObject o = r.state.urls(State.pick(f, "flash_id", "title", "content", "flash_img", "published_time", "is_important"), "flash_img");
        o.add("create_time", f.get("published_time"));
        LocalDate day = LocalDate.parse(time(f).substring(0, 10));
        o.addProperty("_published_date", (day.equals(LocalDate.now()) ? "今天 " : "")
                + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 " + WEEK[day.getDayOfWeek().getValue() - 1]);
        return social(r, "flash", f, o);
    }

    private static JsonObject course(State st, JsonObject c) {
        return st.urls(c.deepCopy(), "course_img", "course_url");
    }

    private static Map<String, JsonObject> votes(State st, String kind, JsonObject item) {
        return st.votes.computeIfAbsent(kind + ":" + item.get(kind + "_id"), k -> new HashMap<>());
    }

    /** Vote counts, this device's vote and (not for flash news) the user's follow flag. */
    private static JsonObject social(Req r, String kind, JsonObject item, JsonObject o) {
        counts(r.state, kind, item, o);
        JsonObject mine = votes(r.state, kind, item).get(r.device());
        if (mine == null && kind.equals("flash")) {
            // The flash list keeps this device's record on the item, without is_bullish until it votes.
            mine = State.pick(r.body, "device_token");
            mine.add("flash_id", item.get("flash_id"));
        }
        if (mine != null) {
            o.add("t_device_bullish", mine);
        }
        if (!kind.equals("flash")) {
            boolean follows = r.login != null && r.login.follows.contains(kind + ":" + item.get(kind + "_id"));
            o.add("t_user_concern", new JsonParser().parse("{\"is_concern\":" + (follows ? 1 : 0) + "}"));
        }
        return o;
    }

    /** good_cnt / bad_cnt: the seeded counts plus the devices' votes. */
    private static JsonObject counts(State st, String kind, JsonObject item, JsonObject o) {
        int good = item.get("good").getAsInt(), bad = item.get("bad").getAsInt();
        for (JsonObject v : votes(st, kind, item).values()) {
            if (v.get("is_bullish").getAsInt() == 1) {
                good++;
            } else {
                bad++;
            }
        }
        o.addProperty("good_cnt", good);
        o.addProperty("bad_cnt", bad);
        return o;
    }

    /** Sets this device's vote on a news item, project or flash item, or cancels it. */
    private static JsonObject vote(Req r, boolean submit) {
        String kind = r.has("news_id") ? "news" : r.has("project_id") ? "project" : "flash";
        JsonObject item = item(r, kind);
        Map<String, JsonObject> votes = votes(r.state, kind, item);
        JsonObject mine = votes.get(r.device());
        if (submit) {
            JsonObject v = State.pick(r.body, kind + "_id", "is_bullish", "device_token");
            v.addProperty("create_time", r.state.now());
            votes.put(r.device(), v);
        } else if (mine != null && mine.get("is_bullish").equals(r.body.get("is_bullish"))) {
            votes.remove(r.device());
        }
        return counts(r.state, kind, item, new JsonObject());
    }
}
