/*
 * Registers the wallet and coin routes, all behind a login except search_coins. Coin rows live in
 * the user's coin list: source 0 marks a hand-added row under the address "manual-<id>", and
 * source 1 marks a row of an imported wallet. sync_wallet only queues a task; poll_task later
 * completes it, and at 100 percent importWallet fills the amounts from the data's chain table.
 * Worth and totals are recomputed on every read from the seeded CNY and USD prices, so stored rows
 * hold only amounts and costs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend: wallets and coins (imports by address as progress tasks,
 * coins added by hand, costs, deletes, coin search), valued from the seeded coin prices.
 */
final class WalletApi {
    static final String BTC_ADDR = "^[13][a-km-zA-HJ-NP-Z1-9]{25,34}$", ETH_ADDR = "^0x[A-Fa-f0-9]{40}$";
    private static final String MANUAL = "manual";

    static void register(Map<String, WTServer.Handler> routes) {
        routes.put("get_wallets", r -> wallets(r.state, r.user()));
        routes.put("refresh_wallets", r -> {
            if (!r.user().coins.isEmpty()) {
                TaskApi.daily(r.state, r.user(), "candy_refresh_wallet_first_daily", 1, "每日首次更新钱包");
            }
            return wallets(r.state, r.user());
        });
        routes.put("get_wallet", r -> {
            JsonObject w = r.num("source", 0) == 0 ? null : r.user().wallet(r.str("wallet_addr"));
            List<JsonObject> coins = coinsOf(r.user(), w);
            if (w == null && (r.num("source", 0) != 0 || coins.isEmpty())) {
                throw new Req.Fail(-6, "钱包不存在");
            }
            return wallet(r.state, w, coins);
        });
        routes.put("sync_wallet", r -> {
            String addr = r.str("wallet_addr");
            if (addr == null || !(addr.matches(BTC_ADDR) || addr.matches(ETH_ADDR))) {
                throw new Req.Fail(1, "请输入正确的钱包地址");
            }
            JsonObject task = State.pick(r.body, "wallet_addr", "_refresh");
            task.addProperty("task_id", r.state.newId());
            task.addProperty("user_id", r.user().id);
            task.addProperty("percentage", 0);
            r.state.tasks.put(task.get("task_id").getAsInt(), task);
            return State.pick(task, "task_id");
        });
        routes.put("poll_task", WalletApi::poll);
        routes.put("manual_add_coin", r -> {
            String symbol = r.str("symbol") == null ? "" : r.str("symbol").toUpperCase();
            if (!r.state.coins.containsKey(symbol)) {
                throw new Req.Fail(1, "不支持的币种");
            }
            int id = r.state.newId();
            JsonObject c = row(r.state, id, symbol, 0, MANUAL + "-" + id);
            c.addProperty("amount", r.dec("amount"));
            setCost(r, c);
            r.user().coins.add(c);
            return null;
        });
        routes.put("edit_coin", r -> {
            JsonObject c = find(r.user(), r.str("wallet_addr"), r.num("source", 0), r.str("symbol"));
            if (c.get("source").getAsInt() == 0 && r.dec("amount") != null) {
                c.addProperty("amount", r.dec("amount"));
            }
            setCost(r, c);
            return null;
        });
        routes.put("edit_wallet", r -> {
            for (JsonElement e : r.body.getAsJsonArray("coin_list")) {
                Req item = new Req(r.state, e.getAsJsonObject(), r.user(), null);
                for (JsonObject c : r.user().coins) {
                    if (c.get("property_id").getAsInt() == item.num("property_id", -1)) {
                        setCost(item, c);
                    }
                }
            }
            return null;
        });
        routes.put("del_wallet_or_coin", r -> {
            User u = r.user();
            String addr = r.str("wallet_addr");
            boolean wallet = u.wallets.remove(u.wallet(addr));
            if (!u.coins.removeIf(c -> c.get("wallet_addr").getAsString().equals(addr)) && !wallet) {
                throw new Req.Fail(-6, "钱包不存在");
            }
            return null;
        });
        routes.put("search_coins", r -> {
            String q = r.str("symbol") == null ? "" : r.str("symbol").trim().toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonObject c : r.state.coins.values()) {
                String all = (c.get("symbol").getAsString() + " " + c.get("name_en").getAsString()).toLowerCase() + c.get("name_cn").getAsString();
                if (!q.isEmpty() && all.contains(q)) {
                    out.add(State.pick(c, "symbol", "name_en", "name_cn"));
                }
            }
            return out;
        });
    }

    /** Each poll advances the task by half; at 100% the wallet is read from the chain and stored. */
    private static JsonObject poll(Req r) {
        User u = r.user();
        JsonObject t = r.state.tasks.get(r.num("task_id", -1));
        if (t == null || t.get("user_id").getAsInt() != u.id) {
            throw new Req.Fail(1, "任务不存在");
        }
        int percent = t.get("percentage").getAsInt();
        if (percent < 100) {
            // Each poll adds 50, so a task reaches 100 on its second poll and later polls only
            // report it; the import and the candy award run once, on that step.
            t.addProperty("percentage", percent += 50);
            if (percent == 100) {
                importWallet(r.state, u, t.get("wallet_addr").getAsString());
                if (new Req(r.state, t, u, null).num("_refresh", 0) == 1) {
                    TaskApi.daily(r.state, u, "candy_refresh_wallet_first_daily", 1, "每日首次更新钱包");
                } else {
                    TaskApi.daily(r.state, u, "candy_sync_wallet", 5, "钱包导入资产");
                }
            }
        }
        JsonObject o = State.pick(t, "task_id", "percentage");
        o.addProperty("status", percent == 100 ? 1 : 0);
        o.addProperty("msg", percent == 100 ? "导入成功" : "导入中");
        return o;
    }

    /** Creates the wallet or refreshes its amounts, keeping the costs already entered. */
    private static void importWallet(State st, User u, String addr) {
        boolean btc = addr.matches(BTC_ADDR);
        if (u.wallet(addr) == null) {
            JsonObject w = new JsonObject();
            w.addProperty("wallet_addr", addr);
            w.addProperty("wallet_name", btc ? "BTC钱包" : "ETH钱包");
            w.addProperty("logo_url", st.url(btc ? "img/logo-btc.png" : "img/logo-eth.png"));
            w.addProperty("source", 1);
            w.addProperty("create_time", st.now());
            u.wallets.add(w);
        }
        JsonObject chain = st.data.getAsJsonObject("chain").getAsJsonObject(addr);
        if (chain == null) {
            // An address the data doesn't know holds amounts derived from the address itself.
            int hash = Math.abs(addr.hashCode() % 100000);
            chain = new JsonObject();
            // With a hash of 12345, BTC gets 2346 moved three places, i.e. 2.346. ETH gets 23.46
            // plus 345 USDT. The same address always yields the same amounts.
            chain.addProperty(btc ? "BTC" : "ETH", new BigDecimal(hash % 5000 + 1).movePointLeft(btc ? 3 : 2));
            if (!btc) {
                chain.addProperty("USDT", hash % 2000);
            }
        }
        for (Map.Entry<String, JsonElement> e : chain.entrySet()) {
            JsonObject c;
            try {
                c = find(u, addr, 1, e.getKey());
            } catch (Req.Fail notYet) {
                c = row(st, st.newId(), e.getKey(), 1, addr);
                setCost(new Req(st, new JsonObject(), u, null), c);
                u.coins.add(c);
            }
            c.addProperty("amount", e.getValue().getAsBigDecimal());
        }
    }

    private static JsonObject row(State st, int id, String symbol, int source, String addr) {
        JsonObject c = new JsonObject();
        c.addProperty("property_id", id);
        c.addProperty("symbol", symbol);
        c.addProperty("source", source);
        c.addProperty("wallet_addr", addr);
        c.addProperty("create_time", st.now());
        c.addProperty("tips", "");
        return c;
    }

    /** Cost from the request ("" or none = 0); cost_type defaults to total (1), currency to the current one. */
    private static void setCost(Req r, JsonObject c) {
        c.addProperty("cost", r.dec("cost") == null ? BigDecimal.ZERO : r.dec("cost"));
        c.addProperty("cost_type", r.num("cost_type", c.has("cost_type") ? c.get("cost_type").getAsInt() : 1));
        c.addProperty("cost_currency", r.num("cost_currency", c.has("cost_currency") ? c.get("cost_currency").getAsInt() : 0));
        if (r.has("tips")) {
            c.addProperty("tips", r.str("tips"));
        }
    }

    /** A hand-added coin by its own address, or a wallet's coin by address and symbol. */
    private static JsonObject find(User u, String addr, int source, String symbol) {
        for (JsonObject c : u.coins) {
            if (c.get("source").getAsInt() == source && c.get("wallet_addr").getAsString().equals(addr)
                    && (source == 0 || c.get("symbol").getAsString().equals(symbol))) {
                return c;
            }
        }
        throw new Req.Fail(1, "资产不存在");
    }

    /** The hand-added coins (w == null) or the coins of one imported wallet. */
    private static List<JsonObject> coinsOf(User u, JsonObject w) {
        return u.coins.stream().filter(c -> w == null ? c.get("source").getAsInt() == 0
                : c.get("wallet_addr").equals(w.get("wallet_addr"))).collect(Collectors.toList());
    }

    /** All wallets, the hand-added one first; every element carries the portfolio totals. */
    static JsonArray wallets(State st, User u) {
        JsonArray out = new JsonArray();
        List<JsonObject> manual = coinsOf(u, null);
        if (!manual.isEmpty()) {
            out.add(wallet(st, null, manual));
        }
        u.wallets.forEach(w -> out.add(wallet(st, w, coinsOf(u, w))));
        JsonArray coins = new JsonArray();
        out.forEach(w -> coins.addAll(w.getAsJsonObject().getAsJsonArray("user_coin_list")));
        BigDecimal worth = sum(coins, "worth"), earn = sum(coins, "earnings_24h"), before = worth.subtract(earn);
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("total_worth", worth);
            o.addProperty("total_worth_usdt", sum(coins, "worth_usdt"));
            o.addProperty("total_worth_btc", worth.divide(price(st, "BTC", "cny"), 8, RoundingMode.HALF_UP));
            o.addProperty("total_earnings_24h", earn);
            o.addProperty("total_earnings_usdt_24h", sum(coins, "earnings_usdt_24h"));
            o.addProperty("total_earnings_rate_24h", before.signum() == 0 ? BigDecimal.ZERO : earn.divide(before, 6, RoundingMode.HALF_UP));
        }
        return out;
    }

    private static JsonObject wallet(State st, JsonObject w, List<JsonObject> coins) {
        JsonObject o = w != null ? w.deepCopy() : new JsonObject();
        if (w == null) {
            o.addProperty("logo_url", st.url("img/logo-manual.png"));
            o.addProperty("wallet_name", "手动添加钱包");
            o.addProperty("wallet_addr", MANUAL);
            o.addProperty("source", 0);
            o.add("create_time", coins.get(0).get("create_time"));
        }
        JsonArray list = new JsonArray();
        coins.forEach(c -> list.add(value(st, c)));
        o.add("user_coin_list", list);
        o.addProperty("wallet_worth", sum(list, "worth"));
        o.addProperty("wallet_worth_usdt", sum(list, "worth_usdt"));
        return o;
    }

    /** The coin row with prices, worth and 24h earnings (rate in percent) in CNY and USD. */
    private static JsonObject value(State st, JsonObject c) {
        String symbol = c.get("symbol").getAsString();
        // A coin with no 24h change (none in the seed) has no rate and earns nothing.
        BigDecimal change = st.coins.get(symbol).has("change") ? price(st, symbol, "change") : null, amount = c.get("amount").getAsBigDecimal();
        BigDecimal share = change == null ? BigDecimal.ZERO : change.divide(change.add(new BigDecimal(100)), 10, RoundingMode.HALF_UP);
        JsonObject o = c.deepCopy();
        for (String[] cur : new String[][]{{"cny", ""}, {"usd", "_usdt"}}) {
            BigDecimal worth = amount.multiply(price(st, symbol, cur[0])).setScale(2, RoundingMode.HALF_UP);
            o.addProperty("current_price" + cur[1], price(st, symbol, cur[0]));
            o.addProperty("worth" + cur[1], worth);
            o.addProperty("earnings" + cur[1] + "_24h", worth.multiply(share).setScale(2, RoundingMode.HALF_UP));
        }
        o.addProperty("earnings_rate_24h", change);
        return o;
    }

    private static BigDecimal price(State st, String symbol, String key) {
        return st.coins.get(symbol).get(key).getAsBigDecimal();
    }

    private static BigDecimal sum(JsonArray items, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : items) {
            total = total.add(e.getAsJsonObject().get(key).getAsBigDecimal());
        }
        return total;
    }
}
