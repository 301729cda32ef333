/*
 * Serializable record linking a device token to a vote value on a project, news item or flash
 * item, with its own bullish_id and string timestamps; every member is a plain getter or setter,
 * so nothing is checked or computed.
 */
package com.obrevan.WantToken.ui.found.bean;

import java.io.Serializable;

public class DeviceBullishBean implements Serializable{

    private String device_token;
    /**
     * These primitive ids read 0 when never set, which cannot be told apart from a real id of 0.
     */
    private int bullish_id;
    private int project_id;
    private int news_id;
    private int flash_id;
    /**
     * Boxed, so it reads null until set; setIs_bullish takes an int and cannot put null back, and
     * unboxing a null from getIs_bullish into an int throws NullPointerException.
     */
    private Integer is_bullish;
    private String create_time;
    private String update_time;

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public int getBullish_id() {
        return bullish_id;
    }

    public void setBullish_id(int bullish_id) {
        this.bullish_id = bullish_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getNews_id() {
        return news_id;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    public int getFlash_id() {
        return flash_id;
    }

    public void setFlash_id(int flash_id) {
        this.flash_id = flash_id;
    }

    public Integer getIs_bullish() {
        return is_bullish;
    }

    public void setIs_bullish(int is_bullish) {
        this.is_bullish = is_bullish;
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
}
