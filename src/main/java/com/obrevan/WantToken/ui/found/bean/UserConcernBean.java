package com.obrevan.WantToken.ui.found.bean;

import java.io.Serializable;

/**
 * The user's follow record of a news item or project (t_user_concern); is_concern 0 means not
 * following.
 */
public class UserConcernBean implements Serializable {

    public int is_concern;
}
