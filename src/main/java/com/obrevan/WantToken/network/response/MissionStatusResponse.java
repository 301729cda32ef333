package com.obrevan.WantToken.network.response;

/**
 * Candy tasks of the user: the reward of each task and what is done today.
 */
public class MissionStatusResponse {
    public int candy_daily_sign;
    public boolean today_has_sign_in;
    public int candy_daily_share;
    public int candy_refresh_wallet_first_daily;
    public boolean today_has_refreshed_wallet;
    public int candy_daily_use_more_than_5_min;
    public boolean today_has_run_5_minutes;
    public int candy_invite;
    public int invite_count;
    public int candy_sync_wallet;
    public int candy_register;
    public boolean has_registere;
    public int candy_finish_course;
    public boolean has_finished_course;
    private InviteShareBean invite_share;

    public InviteShareBean getInvite_share() {
        return invite_share;
    }

    /**
     * A share card: also the answer of get_invite, project_share and shareNews.
     */
    public static class InviteShareBean {
        private String title;
        private String h5_url;
        private String image_url;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getContent() {
            return content;
        }
    }
}
