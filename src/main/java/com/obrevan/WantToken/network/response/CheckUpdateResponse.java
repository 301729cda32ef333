/*
 * Plain data holder: five public fields, no behaviour, set and read directly.
 */
package com.obrevan.WantToken.network.response;

public class CheckUpdateResponse {
    public int version_code;
    public String latest_version;
    public String apk_url;
    public String upgrade_info;
    public boolean must_upgrade;

}
