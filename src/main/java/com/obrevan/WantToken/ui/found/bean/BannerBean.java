package com.obrevan.WantToken.ui.found.bean;

/**
 * A banner of the headline tab. url_type 0 opens banner_url in a web page, 1 opens the course
 * course_id.
 */
public class BannerBean {

    private String banner_img;
    private int url_type;
    private String banner_url;
    private int course_id;

    public String getBanner_img() {
        return banner_img;
    }

    public int getUrl_type() {
        return url_type;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public int getCourse_id() {
        return course_id;
    }
}
