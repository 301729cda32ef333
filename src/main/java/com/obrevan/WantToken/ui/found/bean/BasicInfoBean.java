/*
 * Holds a pair of display strings, set once at construction and read directly.
 */
package com.obrevan.WantToken.ui.found.bean;

public class BasicInfoBean {

    public String left;
    public String right;

    public BasicInfoBean(String left, String right) {
        this.left = left;
        this.right = right;
    }
}
