/*
 * Plain data holder for coin names and symbol; the constructor sets only name and leaves the rest
 * null.
 */
package com.obrevan.WantToken.ui.home.bean;

public class SearchCoinBean {
    public String name_cn;
    public String name_en;
    public String symbol;
    public String virtual_name;
    public String name;

    public SearchCoinBean(String name) {
        this.name = name;
    }
}
