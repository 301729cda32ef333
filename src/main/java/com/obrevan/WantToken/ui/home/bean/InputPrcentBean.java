/*
 * Plain data holder carrying a task's status, percentage and message.
 */
package com.obrevan.WantToken.ui.home.bean;

public class InputPrcentBean {

    public int status;
    public int percentage;
    public String msg;
    public int task_id;
}
