/*
 * Holds one news item with the server's field names. The ids, texts and counts are private with
 * accessors, while is_top, detail_url and the nested follow and bullish records are public fields
 * read directly.
 */
package com.obrevan.WantToken.ui.found.bean;

/**
 * A news item (头条). published_time is "yyyy-MM-dd HH:mm:ss".
 */
public class HeadLineBean {

    private int news_id;
    private String thumbnail;
    private String published_time;
    private String title;
    /**
     * good_cnt and bad_cnt have getters but no setters here, so they keep whatever value the
     * object was built with.
     */
    private int good_cnt;
    private int bad_cnt;
    /** 0 hides the "top" mark. */
    public int is_top;
    public String detail_url;
    /**
     * Nested record holding this item's follow state; its is_concern of 0 means not following.
     */
    public UserConcernBean t_user_concern;
    public DeviceBullishBean t_device_bullish;

    public int getNews_id() {
        return news_id;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPublished_time() {
        return published_time;
    }

    public void setPublished_time(String published_time) {
        this.published_time = published_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGood_cnt() {
        return good_cnt;
    }

    public int getBad_cnt() {
        return bad_cnt;
    }
}
