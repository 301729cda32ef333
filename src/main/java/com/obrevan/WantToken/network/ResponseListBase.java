package com.obrevan.WantToken.network;

import java.util.List;

/**
 * One page of a paged list; pages are asked for with "_page_num", starting at 1.
 */
public class ResponseListBase<T> {
    public boolean has_next_page;
    public List<T> list;
}
