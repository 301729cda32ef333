/*
 * Holds team and partner strings as public fields, null until assigned.
 */
package com.obrevan.WantToken.ui.found.bean;

public class TeamPowerBean {

    public String team;
    public String partner;
}
