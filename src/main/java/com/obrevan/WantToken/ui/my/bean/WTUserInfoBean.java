/*
 * Profile holder; PersonalInfoActivity reads it and updates head_portrait on it.
 */
package com.obrevan.WantToken.ui.my.bean;

public class WTUserInfoBean {

	public int user_id, candy;
	public String phone, nick_name, head_portrait;
	public int allow_push;
}
