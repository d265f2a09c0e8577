/*
 * Sends authenticated JSON or form requests with OkHttp and returns the response body as a string.
 * The post, putParams, patch, delete and putNumeric methods turn a FormBody into a JSON object
 * body, while getWithParams puts it into the query string. Each request carries a Bearer token
 * read from AppPrefs at call time. Every call builds a fresh client through createClient, so
 * cookies survive between calls only through the static cookieStore. Calls run synchronously on
 * the caller's thread, and most methods treat a 401 as a lost session by clearing preferences,
 * opening the login screen and returning null.
 */
package app.util;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.app.App;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; no instance is needed and the only shared state is cookieStore.
 */
public class HttpClient {

    /**
     * Shared by every client createClient builds and keyed by url.host(); a save replaces the whole
     * list under that key instead of merging into it.
     */
    public static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    //POST承载JSON格式的数据
    public static String post(String url, FormBody params) {

        Request request;

        // Null or empty params take the else branch, which sends an empty form body instead of
        // JSON, so the request's Content-Type differs between the two cases.
        if (params != null && params.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            // JSONObject.put replaces an existing key, so when a name repeats, the last value for
            // that name is the one sent.
            for (int i = 0; i < params.size(); i++) {
                try {
                    // A value starting with "[" is parsed as a JSON array; if that parse throws, the
                    // put is skipped and the key is left out of the body.
                    jsonObject.put(params.name(i), params.value(i).startsWith("[") ? new JSONArray(params.value(i)) : params.value
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Undoes org.json's escaped slash, e.g. "a/b" is written as "a\/b" and sent as "a/b";
            // every other escape stays.
            String jsToStr = jsonObject.toString().replace("\\/", "/");
            RequestBody requestBody = RequestBody.create(jsToStr, MediaType.get("application/json; charset=utf-8"));
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .url(url)
                    .post(requestBody);

            request = rqBuilder.build();
        } else {
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .post(new FormBody.Builder().build())
                    .url(url);
            request = rqBuilder.build();
        }

        // A new client is built on every call, so the TLS setup and logging interceptor are redone
        // each time.
        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            // execute() blocks until the response arrives, so callers must stay off the Android
            // main thread, where network access throws.
            response = client.newCall(request).execute();

            // Only 401 gets special handling; other error codes such as 404 or 500 still return
            // their body text, so a non-null result does not by itself mean success.
            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            // The whole body is read into a String; if the body is missing, requireNonNull throws
            // NullPointerException, which the IOException catch does not handle.
            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, such as a timeout or no network.
        return null;
    }

    //GET
    public static String get(String url) {
        // Passing null keeps url as given, with no "?" appended.
        return getWithParams(url, null);
    }

    public static String getWithParams(String url, FormBody params) {

        if (params != null) {
            // Joins params.name(i)=params.value(i) with "&" and no separator after the last, e.g. two
            // entries give "url?a=1&b=2". Values are appended unchanged. A non-null params with no
            // entries leaves a trailing "?".
            StringBuilder sb = new StringBuilder(url + "?");

            for (int i = 0; i < params.size(); i++) {
                if (i == params.size() - 1) {
                    sb.append(params.name(i)).append("=").append(params.value(i));
                } else {
                    sb.append(params.name(i)).append("=").append(params.value(i)).append("&");
                }
            }

            url = sb.toString();
        }

        // GET carries no body, only the same Bearer header used by the other methods.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + AppPrefs.getToken())
                .url(url)
                .get().build();

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            response = client.newCall(request).execute();

            // Same 401 handling as post: clear the session, open login, return null.
            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //创建OkHttpClient客户端为发送请求做准备，包括使用Log
    public static OkHttpClient createClient() {
        // Both stay null if any TLS step throws, and the check below then leaves OkHttp's default
        // socket factory in place.
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;

        try {
            sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initializes the factory with the platform's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            // The cast assumes the first manager is an X509TrustManager; if it is not, the
            // ClassCastException lands in the catch below.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJar() {
            @NonNull
            @Override
            public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                // Cookies are looked up by exact host, so a cookie saved for one host is not sent
                // to its subdomains or parent, and path and expiry are not checked here.
                List<Cookie> cookies = cookieStore.get(url.host());
                // Returns an empty list, never null, when the host has no entry.
                return cookies != null ? cookies : new ArrayList<>();
            }

            @Override
            public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }
        });

        // sslSocketFactory takes the socket factory and its matching trust manager together, so it
        // is set only when both were built.
        if (sslContext != null && trustManager != null) {
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        // Added as an application interceptor, so it logs each request as built here, before
        // OkHttp adds its own headers such as cookies.
        builder.addInterceptor(createLogInterceptor());

        return builder.build();
    }

    //创建Log拦截器
    public static HttpLoggingInterceptor createLogInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(message ->
                Log.e("OkHttp", "log = " + message));
        // HEADERS logs the request and response lines and headers at error level, not the bodies,
        // which carry login codes and personal data; the Authorization header is redacted so the
        // bearer token is not written to the log.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logInterceptor.redactHeader("Authorization");

        return logInterceptor;
    }

    //PUT
    public static String putEmpty(String url) {
        // Null params sends a PUT with an empty form body.
        return putParams(url, null);
    }

    public static String putParams(String url, FormBody params) {
        Request request;

        // Builds the body the same way post does, with the same array parsing, keys dropped when a
        // parse fails, and slash unescaping; only the HTTP method differs.
        if (params != null && params.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.size(); i++) {
                try {
                    jsonObject.put(params.name(i), params.value(i).startsWith("[") ? new JSONArray(params.value(i)) : params.value
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replace("\\/", "/");
            RequestBody requestBody = RequestBody.create(jsToStr, MediaType.get("application/json; charset=utf-8"));
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .url(url)
                    .put(requestBody);
            request = rqBuilder.build();
        } else {
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .put(new FormBody.Builder().build())
                    .url(url);
            request = rqBuilder.build();
        }

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            // Response handling matches post: null on 401 or IOException, otherwise the body text.
            response = client.newCall(request).execute();

            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends params.toString() unchanged, so unlike putParams the escaped slash "\/" is kept. A null
     * params throws NullPointerException.
     */
    public static String putJson(String url, JSONObject params) {
        RequestBody requestBody = RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8"));
        Request.Builder rqBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + AppPrefs.getToken())
                .url(url)
                .put(requestBody);
        Request request = rqBuilder.build();

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            response = client.newCall(request).execute();

            // Same 401 redirect as the other methods; only body building differs from putParams.
            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //PATCH
    public static String patch(String url, FormBody params) {
        Request request;

        // Same JSON building as post, sent as PATCH.
        if (params != null && params.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.size(); i++) {
                try {
                    jsonObject.put(params.name(i), params.value(i).startsWith("[") ? new JSONArray(params.value(i)) : params.value
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replace("\\/", "/");
            RequestBody requestBody = RequestBody.create(jsToStr, MediaType.get("application/json; charset=utf-8"));
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .url(url)
                    .patch(requestBody);
            request = rqBuilder.build();
        } else {
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .patch(new FormBody.Builder().build())
                    .url(url);
            request = rqBuilder.build();
        }

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            response = client.newCall(request).execute();

            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //DELETE
    public static String delete(String url, FormBody params) {
        Request request;

        // The JSON body goes with the DELETE, which OkHttp permits for this method; null or empty
        // params send an empty form body.
        if (params != null && params.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.size(); i++) {
                try {
                    jsonObject.put(params.name(i), params.value(i).startsWith("[") ? new JSONArray(params.value(i)) : params.value(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replace("\\/", "/");
            RequestBody requestBody = RequestBody.create(jsToStr, MediaType.get("application/json; charset=utf-8"));
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .url(url)
                    .delete(requestBody);
            request = rqBuilder.build();
        } else {
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .delete(new FormBody.Builder().build())
                    .url(url);
            request = rqBuilder.build();
        }

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            response = client.newCall(request).execute();

            if (response.code() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String putNumeric(String url, FormBody params) {
        Request request;

        // Same structure as putParams, but each non-array value is sent as an int instead of a
        // string.
        if (params != null && params.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.size(); i++) {
                try {
                    // "42" becomes the JSON number 42 rather than the string "42"; a value such as
                    // "4.2", "" or one beyond int range throws NumberFormatException, which is not
                    // a JSONException and so leaves the method.
                    jsonObject.put(params.name(i), params.value(i).startsWith("[") ? new JSONArray(params.value(i)) : Integer
                            .parseInt(params.value(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replace("\\/", "/");
            // This media type has no charset parameter, unlike the other JSON methods in this
            // class.
            RequestBody requestBody = RequestBody.create(jsToStr, MediaType.get("application/json"));
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .url(url)
                    .put(requestBody);
            request = rqBuilder.build();
        } else {
            Request.Builder rqBuilder = new Request.Builder()
                    .header("Authorization", "Bearer " + AppPrefs.getToken())
                    .put(new FormBody.Builder().build())
                    .url(url);
            request = rqBuilder.build();
        }

        OkHttpClient client = HttpClient.createClient();
        Response response;

        try {
            // No 401 check here: any status, 401 included, returns the body and does not open the
            // login screen.
            response = client.newCall(request).execute();

            return Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void redirectToLogin() {
        // Preferences are reset before the login screen is started.
        App.resetPreferences();
        // Starting an activity from the application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; the "info" extra carries a login prompt string.
        App.getInstance().startActivity(new Intent(App.getInstance(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("info", "请先登录！"));
    }
}
