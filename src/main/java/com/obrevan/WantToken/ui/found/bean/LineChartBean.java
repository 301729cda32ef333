/*
 * Carries one roadmap string in a public field, null until assigned.
 */
package com.obrevan.WantToken.ui.found.bean;

public class LineChartBean {

    public String roadmap;

}
