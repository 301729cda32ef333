/*
 * Builds one ApiService and keeps it, rebuilding only when Constans.BASE_URL no longer equals the
 * URL it was built with. The one OkHttpClient behind it is made once and survives rebuilds, so its
 * cookie jar and login interceptor stay in place. The jar persists cookies through ACache on every
 * answer and reads them back for every request. buildBody adds the common keys under the caller's
 * params. Answers are posted to the main looper.
 */
package com.obrevan.WantToken.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.utils.ACache;
import com.obrevan.WantToken.utils.AppUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service on Constans.BASE_URL and the JSON request bodies. Cookies live in ACache
 * "cookie" (name -> path, name, value, domain) and a successful login's user_id in ACache "user_id",
 * which together make the app logged in.
 */
public class RetrofitUtil {
    /**
     * Content type of every body that buildBody produces.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * Created once and reused across URL changes, so the cookie jar and interceptor are never
     * duplicated.
     */
    private static OkHttpClient client;
    private static ApiService service;
    /**
     * The BASE_URL the current service was built with; create() compares it with equals on each
     * call.
     */
    private static String serviceUrl;

    /**
     * Synchronized so that threads calling at the same time get one service. Example: BASE_URL
     * changes from A to B, serviceUrl A no longer equals B, and a new Retrofit is built on the
     * same client.
     */
    public static synchronized ApiService create() {
        if (service == null || !Constans.BASE_URL.equals(serviceUrl)) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .cookieJar(new CacheCookieJar())
                        .addInterceptor(new LoginInterceptor())
                        .build();
            }
            // Recorded before building, so the next call sees no change and returns the cached
            // service.
            serviceUrl = Constans.BASE_URL;
            service = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        // Callbacks touch views, so they run on the main thread.
                        @Override
                        public void execute(Runnable command) {
                            // Every Retrofit callback is queued onto the main thread's message
                            // loop.
                            handler.post(command);
                        }
                    })
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * The caller's params plus the common keys device_token and version_code, as a JSON object.
     */
    public static RequestBody buildBody(Map<String, Object> params) {
        // The application context, since the push token and version code lookups need a Context.
        Context context = WTApplication.getApp();
        Map<String, Object> body = new HashMap<>();
        body.put("device_token", XGPushConfig.getToken(context));
        body.put("version_code", AppUtils.getInstance().getVersionCode(context));
        if (params != null) {
            // Added after the common keys, so a caller's entry wins. Example: params with
            // "version_code" replaces the value put just above.
            body.putAll(params);
        }
        return RequestBody.create(JSON, gson.toJson(body));
    }

    /**
     * A body with only device_token and version_code.
     */
    public static RequestBody buildBaseBody() {
        return buildBody(null);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, HashMap<String, String>> loadCookies() {
        // Anything other than a HashMap in the cache, or nothing at all, yields a new empty map.
        // Changes to it persist only once put back into ACache.
        Object cached = ACache.get(WTApplication.getApp()).getAsObject("cookie");
        return cached instanceof HashMap ? (HashMap<String, HashMap<String, String>>) cached
                : new HashMap<String, HashMap<String, String>>();
    }

    /**
     * Both methods are synchronized on the one jar, so the read-modify-write of the cached map is
     * not interleaved.
     */
    private static class CacheCookieJar implements CookieJar {
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Cookies are keyed by name alone, so a cookie of the same name with another domain or
            // path replaces the stored one.
            HashMap<String, HashMap<String, String>> stored = loadCookies();
            for (Cookie cookie : cookies) {
                // An already expired cookie is the server deleting it.
                if (cookie.expiresAt() <= System.currentTimeMillis()) {
                    stored.remove(cookie.name());
                    continue;
                }
                HashMap<String, String> item = new HashMap<>();
                item.put("path", cookie.path());
                item.put("name", cookie.name());
                item.put("value", cookie.value());
                item.put("domain", cookie.domain());
                // Expiry and the secure and httpOnly flags are not stored, so a cookie read back
                // is built without them.
                stored.put(cookie.name(), item);
            }
            // The whole map is written back after each save.
            ACache.get(WTApplication.getApp()).put("cookie", stored);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (HashMap<String, String> item : loadCookies().values()) {
                Cookie cookie = new Cookie.Builder()
                        .name(item.get("name"))
                        .value(item.get("value"))
                        .domain(item.get("domain"))
                        .path(item.get("path"))
                        .build();
                // Keeps only cookies whose domain and path fit this request's URL.
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }

    /**
     * Keeps data.user_id of a successful login answer in ACache "user_id".
     */
    private static class LoginInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request goes out unchanged; only the answer is inspected.
            Response response = chain.proceed(chain.request());
            // encodedPath of api/login is "/api/login", which ends with "/login".
            if (response.isSuccessful() && chain.request().url().encodedPath().endsWith("/login")) {
                try {
                    // peekBody copies the body, so Retrofit can still read the original;
                    // Long.MAX_VALUE places no size limit on the copy.
                    JsonObject answer = new JsonParser().parse(response.peekBody(Long.MAX_VALUE).string()).getAsJsonObject();
                    JsonElement data = answer.get("data");
                    // A non-zero code or a data without user_id leaves the stored user_id as it
                    // was.
                    if (answer.get("code").getAsInt() == 0 && data != null && data.isJsonObject()
                            && data.getAsJsonObject().has("user_id")) {
                        // getAsString accepts both a numeric and a string user_id.
                        ACache.get(WTApplication.getApp()).put("user_id", data.getAsJsonObject().get("user_id").getAsString());
                    }
                } catch (RuntimeException e) {
                    // Not the JSON answer we know: leave the login state as it is.
                }
            }
            return response;
        }
    }
}
