/*
 * Declares the server endpoints that RetrofitUtil.create() turns into a working service on
 * Constans.BASE_URL. A caller builds the body with RetrofitUtil.buildBody, then enqueues the
 * returned Call. Every answer type is a ResponseBase, so a BaseCallback fits any of them: it sends
 * code 0 to onSuccess and anything else to onFail. The type argument of each ResponseBase tells
 * the Gson converter how to read the data field. All Calls share one OkHttpClient, so the cookies
 * saved from one answer go out with the next request.
 */
package com.obrevan.WantToken.network;

import com.obrevan.WantToken.network.response.CheckUpdateResponse;
import com.obrevan.WantToken.network.response.ChoiceLhLkResponse;
import com.obrevan.WantToken.network.response.MissionStatusResponse;
import com.obrevan.WantToken.network.response.QiNiuResponse;
import com.obrevan.WantToken.ui.found.bean.BannerBean;
import com.obrevan.WantToken.ui.found.bean.CheckTABBean;
import com.obrevan.WantToken.ui.found.bean.CourseBean;
import com.obrevan.WantToken.ui.found.bean.FlollowHeadLineBean;
import com.obrevan.WantToken.ui.found.bean.FollowZxBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineBean;
import com.obrevan.WantToken.ui.found.bean.HeadLineTypeBean;
import com.obrevan.WantToken.ui.found.bean.LineChartBean;
import com.obrevan.WantToken.ui.found.bean.ProjectBean;
import com.obrevan.WantToken.ui.found.bean.QuickNewBean;
import com.obrevan.WantToken.ui.found.bean.TeamPowerBean;
import com.obrevan.WantToken.ui.home.bean.InputPrcentBean;
import com.obrevan.WantToken.ui.home.bean.SearchCoinBean;
import com.obrevan.WantToken.ui.home.bean.WalletBean;
import com.obrevan.WantToken.ui.login.AgreeMentBean;
import com.obrevan.WantToken.ui.my.bean.ExChangeRecordsBase;
import com.obrevan.WantToken.ui.my.bean.ExchangeRecordsBean;
import com.obrevan.WantToken.ui.my.bean.GetCandyBean;
import com.obrevan.WantToken.ui.my.bean.TaskRuleBean;
import com.obrevan.WantToken.ui.my.bean.WTUserInfoBean;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's API: every call is a POST of a JSON body (RetrofitUtil.buildBody) to api/<name>,
 * answered with a ResponseBase.
 */
public interface ApiService {
    // app, push, statistics
    @POST("api/check_upgrade")
    Call<ResponseBase<CheckUpdateResponse>> check_upgrade(@Body RequestBody body);
    /**
     * With a raw ResponseBase, callers can rely only on code and msg; the same holds for every
     * other call declared this way.
     */
    @POST("api/send_token")
    Call<ResponseBase> send_token(@Body RequestBody body);
    @POST("api/operator_bury")
    Call<ResponseBase> operator_bury(@Body RequestBody body);
    @POST("api/share_doc")
    Call<ResponseBase> share_doc(@Body RequestBody body);
    @POST("api/used_for_5_minutes")
    Call<ResponseBase> used_for_5_minutes(@Body RequestBody body);

    // wallets and coins
    @POST("api/refresh_wallets")
    Call<ResponseBase<List<WalletBean>>> refresh_wallets(@Body RequestBody body);
    /**
     * Same element type as refresh_wallets, so either answer can fill one list of WalletBean.
     */
    @POST("api/get_wallets")
    Call<ResponseBase<List<WalletBean>>> get_wallets(@Body RequestBody body);
    /**
     * A single WalletBean, not a list.
     */
    @POST("api/get_wallet")
    Call<ResponseBase<WalletBean>> get_wallet(@Body RequestBody body);
    @POST("api/edit_wallet")
    Call<ResponseBase> edit_wallet(@Body RequestBody body);
    @POST("api/del_wallet_or_coin")
    Call<ResponseBase> del_wallet_or_coin(@Body RequestBody body);
    @POST("api/manual_add_coin")
    Call<ResponseBase> manual_add_coin(@Body RequestBody body);
    @POST("api/edit_coin")
    Call<ResponseBase> edit_coin(@Body RequestBody body);
    @POST("api/sync_wallet")
    Call<ResponseBase> sync_wallet(@Body RequestBody body);
    /**
     * Gson reads the data field as one InputPrcentBean.
     */
    @POST("api/poll_task")
    Call<ResponseBase<InputPrcentBean>> poll_task(@Body RequestBody body);
    @POST("api/search_coins")
    Call<ResponseBase<List<SearchCoinBean>>> search_coins(@Body RequestBody body);

    // account
    @POST("api/get_sms")
    Call<ResponseBase> get_sms(@Body RequestBody body);
    /**
     * Declared untyped, but RetrofitUtil's LoginInterceptor matches the path "/api/login" by its
     * "/login" ending. From a code 0 answer it stores data.user_id in ACache, and the cookie jar
     * keeps any cookies the answer sets.
     */
    @POST("api/login")
    Call<ResponseBase> login(@Body RequestBody body);
    @POST("api/get_agreement")
    Call<ResponseBase<AgreeMentBean>> get_agreement(@Body RequestBody body);
    /**
     * A code 401 from this or any other call makes BaseCallback.onFail clear the local login
     * state.
     */
    @POST("api/logout")
    Call<ResponseBase> logout(@Body RequestBody body);
    /**
     * The only call answered with a QiNiuResponse.
     */
    @POST("api/get_portrait_token")
    Call<ResponseBase<QiNiuResponse>> get_portrait_token(@Body RequestBody body);
    @POST("api/change_portrait")
    Call<ResponseBase> change_portrait(@Body RequestBody body);
    @POST("api/update_nick")
    Call<ResponseBase> update_nick(@Body RequestBody body);
    /**
     * Data is a WTUserInfoBean.
     */
    @POST("api/getInfo")
    Call<ResponseBase<WTUserInfoBean>> getInfo(@Body RequestBody body);

    // candy tasks and exchanges
    @POST("api/mission_status")
    Call<ResponseBase<MissionStatusResponse>> mission_status(@Body RequestBody body);
    /**
     * A plain List, not a ResponseListBase, so the whole list comes in one answer with no
     * has_next_page.
     */
    @POST("api/get_rules")
    Call<ResponseBase<List<TaskRuleBean>>> get_rules(@Body RequestBody body);
    /**
     * Paged: data is a ResponseListBase, and its has_next_page tells whether a further page can be
     * asked for.
     */
    @POST("api/get_water")
    Call<ResponseBase<ResponseListBase<GetCandyBean>>> get_water(@Body RequestBody body);
    @POST("api/sign_in")
    Call<ResponseBase> sign_in(@Body RequestBody body);
    @POST("api/exchange_submit")
    Call<ResponseBase> exchange_submit(@Body RequestBody body);
    /**
     * Wrapped in ExChangeRecordsBase rather than ResponseListBase, so its page fields are whatever
     * that class declares.
     */
    @POST("api/get_exchange_records")
    Call<ResponseBase<ExChangeRecordsBase<ExchangeRecordsBean>>> get_exchange_records(@Body RequestBody body);
    /**
     * Answers with the same InviteShareBean type as MissionStatusResponse's invite_share,
     * project_share and shareNews.
     */
    @POST("api/get_invite")
    Call<ResponseBase<MissionStatusResponse.InviteShareBean>> get_invite(@Body RequestBody body);

    // discovery: headlines, courses, flash news, projects
    @POST("api/get_banner")
    Call<ResponseBase<List<BannerBean>>> get_banner(@Body RequestBody body);
    /**
     * This call and the other ResponseListBase calls below each return one page, with a different
     * element type per endpoint.
     */
    @POST("api/get_news_project_list")
    Call<ResponseBase<ResponseListBase<HeadLineTypeBean>>> get_news_project_list(@Body RequestBody body);
    @POST("api/get_course_list")
    Call<ResponseBase<ResponseListBase<CourseBean>>> get_course_list(@Body RequestBody body);
    /**
     * A single CourseBean, the same element type as the pages of get_course_list.
     */
    @POST("api/click_course")
    Call<ResponseBase<CourseBean>> click_course(@Body RequestBody body);
    @POST("api/finish_course")
    Call<ResponseBase> finish_course(@Body RequestBody body);
    @POST("api/get_quick_new_list")
    Call<ResponseBase<ResponseListBase<QuickNewBean>>> get_quick_new_list(@Body RequestBody body);
    @POST("api/get_project_list")
    Call<ResponseBase<ResponseListBase<FollowZxBean>>> get_project_list(@Body RequestBody body);
    @POST("api/get_news_list")
    Call<ResponseBase<ResponseListBase<FlollowHeadLineBean>>> get_news_list(@Body RequestBody body);
    @POST("api/get_related_news")
    Call<ResponseBase<ResponseListBase<HeadLineBean>>> get_related_news(@Body RequestBody body);
    /**
     * One LineChartBean object rather than a list.
     */
    @POST("api/get_road_map")
    Call<ResponseBase<LineChartBean>> get_road_map(@Body RequestBody body);
    @POST("api/get_team_partner")
    Call<ResponseBase<TeamPowerBean>> get_team_partner(@Body RequestBody body);
    @POST("api/get_basic_info")
    Call<ResponseBase<ProjectBean>> get_basic_info(@Body RequestBody body);
    @POST("api/get_tabs")
    Call<ResponseBase<CheckTABBean>> get_tabs(@Body RequestBody body);
    /**
     * Another InviteShareBean answer, read with the same getters as get_invite.
     */
    @POST("api/project_share")
    Call<ResponseBase<MissionStatusResponse.InviteShareBean>> project_share(@Body RequestBody body);
    @POST("api/concern_submit")
    Call<ResponseBase> concern_submit(@Body RequestBody body);
    @POST("api/get_detail_url")
    Call<ResponseBase<HeadLineBean>> get_detail_url(@Body RequestBody body);
    @POST("api/shareNews")
    Call<ResponseBase<MissionStatusResponse.InviteShareBean>> shareNews(@Body RequestBody body);
    /**
     * Submit and cancel both answer with a ChoiceLhLkResponse.
     */
    @POST("api/bullish_submit")
    Call<ResponseBase<ChoiceLhLkResponse>> bullish_submit(@Body RequestBody body);
    @POST("api/bullish_cancel")
    Call<ResponseBase<ChoiceLhLkResponse>> bullish_cancel(@Body RequestBody body);
}
