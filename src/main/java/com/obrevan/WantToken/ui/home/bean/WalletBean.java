/*
 * Serializable data holder for a wallet and the coin holdings in it. The wallet's BigDecimal
 * totals have no setters in this class and are read through getters that return zero when the
 * field is null, so callers can do arithmetic on them without null checks. The nested holding type
 * is built the same way, but only its cost getter guards against null. Its other BigDecimal
 * getters return the raw field, which may be null. The coin list has no fallback either.
 */
package com.obrevan.WantToken.ui.home.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Java serialization also needs the list instance in user_coin_list to be serializable, since List
 * itself is not; the nested holding type implements Serializable so its elements qualify.
 */
public class WalletBean implements Serializable {

    private String logo_url;
    private String wallet_name;
    private String wallet_addr;
    private int source;
    private String create_time;
    /**
     * Returned as-is by its getter, so a wallet with no holdings may give null rather than an
     * empty list.
     */
    private List<UserCoinListBean> user_coin_list;

    private BigDecimal total_earnings_rate_24h;
    private BigDecimal total_earnings_24h;
    private BigDecimal total_earnings_usdt_24h;
    private BigDecimal wallet_worth;
    private BigDecimal wallet_worth_usdt;
    private BigDecimal total_worth;
    private BigDecimal total_worth_usdt;
    private BigDecimal total_worth_btc;

    /**
     * The zero fallback is built on each call and never stored, so the field stays null. A missing
     * 24h rate reads as 0, and a later add() or compareTo() does not throw.
     */
    public BigDecimal getTotal_earnings_rate_24h() {
        return total_earnings_rate_24h == null ? new BigDecimal(0) : total_earnings_rate_24h;
    }

    /**
     * The same null-to-zero fallback applies to this and to every wallet total getter that
     * follows.
     */
    public BigDecimal getTotal_earnings_24h() {
        return total_earnings_24h == null ? new BigDecimal(0) : total_earnings_24h;
    }

    public BigDecimal getTotal_earnings_usdt_24h() {
        return total_earnings_usdt_24h == null ? new BigDecimal(0) : total_earnings_usdt_24h;
    }

    public BigDecimal getWallet_worth() {
        return wallet_worth == null ? new BigDecimal(0) : wallet_worth;
    }

    public BigDecimal getWallet_worth_usdt() {
        return wallet_worth_usdt == null ? new BigDecimal(0) : wallet_worth_usdt;
    }

    public BigDecimal getTotal_worth() {
        return total_worth == null ? new BigDecimal(0) : total_worth;
    }

    public BigDecimal getTotal_worth_usdt() {
        return total_worth_usdt == null ? new BigDecimal(0) : total_worth_usdt;
    }

    public BigDecimal getTotal_worth_btc() {
        return total_worth_btc == null ? new BigDecimal(0) : total_worth_btc;
    }

    /**
     * The public field and the isHide()/setHide pair read and write the same value, so a direct
     * field write is seen by the getter.
     */
    public boolean isHide;

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getWallet_name() {
        return wallet_name;
    }

    public void setWallet_name(String wallet_name) {
        this.wallet_name = wallet_name;
    }

    public String getWallet_addr() {
        return wallet_addr;
    }

    public void setWallet_addr(String wallet_addr) {
        this.wallet_addr = wallet_addr;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<UserCoinListBean> getUser_coin_list() {
        return user_coin_list;
    }

    public void setUser_coin_list(List<UserCoinListBean> user_coin_list) {
        this.user_coin_list = user_coin_list;
    }

    /**
     * Static, so a holding keeps no reference to its enclosing wallet and serializes on its own.
     */
    public static class UserCoinListBean implements Serializable {

        private int property_id;
        private int user_id;
        private String symbol;
        private String create_time;
        private String update_time;
        private int source;
        private String wallet_name;
        private String wallet_addr;
        private int is_del;
        private BigDecimal worth;
        private BigDecimal amount;
        private BigDecimal current_price;
        private BigDecimal earnings_24h;
        private BigDecimal earnings_rate_24h;
        private BigDecimal cost;

        /**
         * This is the only getter in the holding type that substitutes zero for null.
         */
        public BigDecimal getCost() {
            return cost == null ? new BigDecimal(0) : cost;
        }

        public void setCost(BigDecimal cost) {
            this.cost = cost;
        }

        /**
         * Like worth, amount and the other holding figures, these are returned raw by their
         * getters, so any of them can come back null.
         */
        private BigDecimal worth_usdt;
        private BigDecimal current_price_usdt;
        private BigDecimal earnings_usdt_24h;

        /**
         * Public fields with no accessors; when nothing sets them they stay 0 or null.
         */
        public int cost_currency;
        public int cost_type;
        public String tips;

        public int getProperty_id() {
            return property_id;
        }

        public void setProperty_id(int property_id) {
            this.property_id = property_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getWallet_name() {
            return wallet_name;
        }

        public void setWallet_name(String wallet_name) {
            this.wallet_name = wallet_name;
        }

        public String getWallet_addr() {
            return wallet_addr;
        }

        public void setWallet_addr(String wallet_addr) {
            this.wallet_addr = wallet_addr;
        }

        public int getIs_del() {
            return is_del;
        }

        public void setIs_del(int is_del) {
            this.is_del = is_del;
        }

        /**
         * Unlike the wallet's getWallet_worth, a null worth passes straight through here, so check
         * for null before doing arithmetic.
         */
        public BigDecimal getWorth() {
            return worth;
        }

        public void setWorth(BigDecimal worth) {
            this.worth = worth;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public BigDecimal getCurrent_price() {
            return current_price;
        }

        public void setCurrent_price(BigDecimal current_price) {
            this.current_price = current_price;
        }

        public BigDecimal getEarnings_24h() {
            return earnings_24h;
        }

        public void setEarnings_24h(BigDecimal earnings_24h) {
            this.earnings_24h = earnings_24h;
        }

        public BigDecimal getEarnings_rate_24h() {
            return earnings_rate_24h;
        }

        public void setEarnings_rate_24h(BigDecimal earnings_rate_24h) {
            this.earnings_rate_24h = earnings_rate_24h;
        }

        public BigDecimal getWorth_usdt() {
            return worth_usdt;
        }

        public void setWorth_usdt(BigDecimal worth_usdt) {
            this.worth_usdt = worth_usdt;
        }

        public BigDecimal getCurrent_price_usdt() {
            return current_price_usdt;
        }

        public void setCurrent_price_usdt(BigDecimal current_price_usdt) {
            this.current_price_usdt = current_price_usdt;
        }

        public BigDecimal getEarnings_usdt_24h() {
            return earnings_usdt_24h;
        }

        public void setEarnings_usdt_24h(BigDecimal earnings_usdt_24h) {
            this.earnings_usdt_24h = earnings_usdt_24h;
        }
    }
}
