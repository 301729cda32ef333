package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend: one registered user with profile, candy ledger, exchanges,
 * follows, task marks, imported wallets and coin holdings.
 */
public final class User {
    public final int id;
    public final String phone;
    public String nick, portrait, sourceType;
    public int candy, inviteCount;
    final List<JsonObject> ledger = new ArrayList<>();
    final List<JsonObject> exchanges = new ArrayList<>();
    /** Followed items as "news:<id>" / "project:<id>", oldest first. */
    final List<String> follows = new ArrayList<>();
    /** How often a task (named by its reward key) was done: "<task>:<yyyy-MM-dd>" if daily, else "<task>". */
    final Map<String, Integer> marks = new HashMap<>();
    /** Imported wallets: wallet_addr, wallet_name, logo_url, source 1, create_time. */
    final List<JsonObject> wallets = new ArrayList<>();
    /** Coin rows as the app's UserCoinListBean without valuation; source 0 = added by hand. */
    final List<JsonObject> coins = new ArrayList<>();

    User(int id, String phone) {
        this.id = id;
        this.phone = phone;
        this.nick = "WT用户" + phone.substring(phone.length() - 4);
    }

    /** Adds (or, negative, takes) candy and writes a ledger row with the balance after it. */
    void credit(int amount, String why, String time) {
        candy += amount;
        JsonObject row = new JsonObject();
        row.addProperty("candy", (amount > 0 ? "+" : "") + amount);
        row.addProperty("misc", why);
        row.addProperty("tgNum", String.valueOf(candy));
        row.addProperty("create_time", time);
        ledger.add(0, row);
    }

    int mark(String key) {
        Integer n = marks.get(key);
        return n == null ? 0 : n;
    }

    void addMark(String key) {
        marks.put(key, mark(key) + 1);
    }

    JsonObject wallet(String addr) {
        return wallets.stream().filter(w -> w.get("wallet_addr").getAsString().equals(addr)).findFirst().orElse(null);
    }
}
