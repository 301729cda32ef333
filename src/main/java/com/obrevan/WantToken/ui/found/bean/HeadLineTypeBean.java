/*
 * Groups a HeadLineBean and a ProjectBean; unset fields stay null.
 */
package com.obrevan.WantToken.ui.found.bean;

public class HeadLineTypeBean {

    public HeadLineBean news;
    public ProjectBean project;
}
