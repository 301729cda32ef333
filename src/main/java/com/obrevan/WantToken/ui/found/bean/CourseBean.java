/*
 * Public-field record of one course entry; unset ints read 0 and unset strings read null, and
 * nothing is validated.
 */
package com.obrevan.WantToken.ui.found.bean;

public class CourseBean {

    public int course_id;
    public String course_img;
    public String title;
    public String info;
    public String content;
    public String author;
    public int page_view;
    public int is_top;
    public int page_view_real;
    public int is_del;
    public int status;

    public String course_url;

}
