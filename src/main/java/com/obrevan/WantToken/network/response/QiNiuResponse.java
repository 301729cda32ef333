/*
 * Plain data holder: three public string fields and no behaviour.
 */
package com.obrevan.WantToken.network.response;

public class QiNiuResponse {

    public String img_url;
    public String token;
    public String key;
}
