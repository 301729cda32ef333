package com.obrevan.WantToken.ui.found.bean;

/**
 * One followed project; t_project is null when the project is gone.
 */
public class FollowZxBean {

    private ProjectBean t_project;

    public ProjectBean getT_project() {
        return t_project;
    }
}
