/*
 * Holds the agreement page address returned by the agreement request.
 */
package com.obrevan.WantToken.ui.login;

public class AgreeMentBean {
    public String url;
}
