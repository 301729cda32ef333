package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend: its whole in-memory state, seeded from data.json (coins,
 * news, projects, courses, flash news, banners, rules, agreement, upgrade) plus what calls add
 * (users, votes, sync tasks, analytics events, push tokens). Callers hold its lock.
 */
public final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject data;
    public final Map<String, JsonObject> coins = new LinkedHashMap<>();
    final List<JsonObject> news, projects, courses, flash, banners, rules;
    final Map<Integer, User> users = new LinkedHashMap<>();
    /** "news:1" / "project:1" / "flash:1" -> device_token -> that device's DeviceBullishBean. */
    final Map<String, Map<String, JsonObject>> votes = new HashMap<>();
    /** Wallet imports and re-syncs: task_id, user_id, wallet_addr, _refresh, percentage. */
    final Map<Integer, JsonObject> tasks = new HashMap<>();
    /** What operator_bury received: funnel_type, period, device_token, user_id, time. */
    public final List<JsonObject> events = new ArrayList<>();
    /** What send_token received: device_token -> user id (0 for a guest). */
    public final Map<String, Integer> pushTokens = new LinkedHashMap<>();
    /** check_upgrade's answer without apk_url: version_code, latest_version, upgrade_info, must_upgrade. */
    public final JsonObject upgrade;
    String base = "http://127.0.0.1/";
    int nextUser = 10001, nextId = 1;

    State(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("coins")) {
            coins.put(e.getAsJsonObject().get("symbol").getAsString(), e.getAsJsonObject());
        }
        news = list("news", "published_time");
        projects = list("projects", "create_time");
        flash = list("flash", "published_time");
        courses = list("courses", null);
        banners = list("banners", null);
        rules = list("rules", null);
        upgrade = data.getAsJsonObject("upgrade");
    }

    static State load(Path file) {
        try {
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            return new State(new JsonParser().parse(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The items of the data's array; with timeKey, each gets that time from its "ago" minutes. */
    private List<JsonObject> list(String key, String timeKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
            if (timeKey != null) {
                e.getAsJsonObject().addProperty(timeKey, LocalDateTime.now().minusMinutes(e.getAsJsonObject().get("ago").getAsLong()).format(TIME));
            }
        }
        return out;
    }

    /** Makes the seeded latest version newer (or older) so check_upgrade offers it. */
    public synchronized void setLatestVersion(int versionCode, String versionName, boolean must) {
        upgrade.addProperty("version_code", versionCode);
        upgrade.addProperty("latest_version", versionName);
        upgrade.addProperty("must_upgrade", must);
    }

    /** Publishes a flash news item now; returns its flash_id. */
    public synchronized int addFlash(String title, String content, int important) {
        JsonObject o = new JsonObject();
        o.addProperty("flash_id", flash.size() + 1);
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.addProperty("is_important", important);
        o.addProperty("good", 0);
        o.addProperty("bad", 0);
        o.addProperty("published_time", now());
        flash.add(0, o);
        return flash.size();
    }

    /**
     * Publishes now a copy of a seeded news item, project or course under a new id; returns the
     * copy, which callers may change before the app asks for it.
     */
    public synchronized JsonObject copy(String kind, int id) {
        JsonObject o = item(kind, id).deepCopy();
        o.addProperty(kind + "_id", items(kind).stream().mapToInt(e -> e.get(kind + "_id").getAsInt()).max().getAsInt() + 1);
        for (String k : new String[]{"published_time", "create_time"}) {
            if (o.has(k)) {
                o.addProperty(k, now());
            }
        }
        items(kind).add(o);
        return o;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User register(String phone) {
        User u = new User(nextUser++, phone);
        users.put(u.id, u);
        return u;
    }

    int newId() {
        return nextId++;
    }

    String now() {
        return LocalDateTime.now().format(TIME);
    }

    String today() {
        return LocalDate.now().toString();
    }

    int reward(String task) {
        return data.getAsJsonObject("rewards").get(task).getAsInt();
    }

    /** A url of this server for a relative path from the data. */
    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    /** The seeded items of a kind: news, project, flash or course. */
    List<JsonObject> items(String kind) {
        return kind.equals("news") ? news : kind.equals("project") ? projects : kind.equals("flash") ? flash : courses;
    }

    /** The item of the kind whose "<kind>_id" is id, or null. */
    JsonObject item(String kind, int id) {
        for (JsonObject o : items(kind)) {
            if (o.get(kind + "_id").getAsInt() == id) {
                return o;
            }
        }
        return null;
    }

    /** A copy of the listed members of src. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k));
            }
        }
        return o;
    }

    /** Turns the listed members of o, paths from the data, into urls of this server. */
    JsonObject urls(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) {
                o.addProperty(k, url(o.get(k).getAsString()));
            }
        }
        return o;
    }
}
