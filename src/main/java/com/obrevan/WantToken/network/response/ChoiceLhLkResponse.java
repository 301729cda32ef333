/*
 * Plain data holder: two public integer counts and no behaviour.
 */
package com.obrevan.WantToken.network.response;

public class ChoiceLhLkResponse {

    public int good_cnt;
    public int bad_cnt;

}
