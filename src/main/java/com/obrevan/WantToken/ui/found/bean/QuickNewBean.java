package com.obrevan.WantToken.ui.found.bean;

import java.io.Serializable;

/**
 * A flash news item (快讯). Serializable, because ShareActivity receives it as an extra.
 */
public class QuickNewBean implements Serializable {

    private int flash_id;
    private String title;
    private String content;
    private String flash_img;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String published_time;
    private String create_time;
    /** 1 shows the item in red. */
    private int is_important;
    private int good_cnt;
    private int bad_cnt;
    /** The day header text. */
    public String _published_date;
    public DeviceBullishBean t_device_bullish;

    // List state kept on the item: the measured image size (0 = not yet), whether the text
    // overflows two lines (null = not yet measured) and whether it is expanded.
    public int width;
    public int height;
    public Boolean hasEllipsis;
    public boolean isOpen;

    public int getFlash_id() {
        return flash_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFlash_img() {
        return flash_img;
    }

    public String getPublished_time() {
        return published_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_important() {
        return is_important;
    }

    public int getGood_cnt() {
        return good_cnt;
    }

    public void setGood_cnt(int good_cnt) {
        this.good_cnt = good_cnt;
    }

    public int getBad_cnt() {
        return bad_cnt;
    }

    public void setBad_cnt(int bad_cnt) {
        this.bad_cnt = bad_cnt;
    }
}
