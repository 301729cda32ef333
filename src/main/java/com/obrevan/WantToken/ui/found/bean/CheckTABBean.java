/*
 * Plain bean of four strings, each with a getter and a setter; every getter returns what its
 * setter last stored, or null if it was never set.
 */
package com.obrevan.WantToken.ui.found.bean;

public class CheckTABBean {

    private String project_introduction;
    private String team;
    private String roadmap;
    /**
     * Accessed through get_has_news and set_has_news, which keep the leading underscore; the value
     * is a String, not a boolean.
     */
    private String _has_news;

    public String getProject_introduction() {
        return project_introduction;
    }

    public void setProject_introduction(String project_introduction) {
        this.project_introduction = project_introduction;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getRoadmap() {
        return roadmap;
    }

    public void setRoadmap(String roadmap) {
        this.roadmap = roadmap;
    }

    public String get_has_news() {
        return _has_news;
    }

    public void set_has_news(String _has_news) {
        this._has_news = _has_news;
    }
}
