package com.obrevan.WantToken.ui.found.bean;

/**
 * One followed news item; t_news is null when the news is gone.
 */
public class FlollowHeadLineBean {

    private HeadLineBean t_news;

    public HeadLineBean getT_news() {
        return t_news;
    }
}
