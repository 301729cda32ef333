/*
 * Holds one project with the server's field names. Most fields are private with accessors, while
 * the description texts, the top flag, the info JSON and the nested records are public. Because it
 * implements Serializable, each nested type must serialize too: UserConcernBean does, and
 * DeviceBullishBean must as well for the whole object to pass as an argument.
 */
package com.obrevan.WantToken.ui.found.bean;

import java.io.Serializable;

/**
 * A project (智选). Serializable, because the detail tabs receive it as a fragment argument.
 */
public class ProjectBean implements Serializable {

    private int project_id;
    private String project_img;
    public String create_time;
    private String symbol;
    private String project_name;
    public String project_desc;
    /**
     * good_cnt, bad_cnt and white_paper have getters but no setters here.
     */
    private int good_cnt;
    private int bad_cnt;
    private String white_paper;
    /** 0 hides the "top" mark. */
    public int is_top;
    /** A JSON object string; each key is one row of the basic info. */
    public String symbol_detail;
    /**
     * A text field separate from project_desc; both are public and read directly.
     */
    public String project_introduction;
    public DeviceBullishBean t_device_bullish;
    public UserConcernBean t_user_concern;

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getProject_img() {
        return project_img;
    }

    public void setProject_img(String project_img) {
        this.project_img = project_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProject_desc() {
        return project_desc;
    }

    public void setProject_desc(String project_desc) {
        this.project_desc = project_desc;
    }

    public int getGood_cnt() {
        return good_cnt;
    }

    public int getBad_cnt() {
        return bad_cnt;
    }

    public String getWhite_paper() {
        return white_paper;
    }
}
