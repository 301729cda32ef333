/*
 * Plain data holder whose four fields are all strings.
 */
package com.obrevan.WantToken.ui.my.bean;

public class GetCandyBean {
	public String candy, misc;
	public String tgNum, create_time;
}
