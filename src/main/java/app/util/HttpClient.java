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

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Shared by every client createClient builds and keyed by url.h(); a save replaces the whole
     * list under that key instead of merging into it.
     */
    public static HashMap<String, List<h.n>> cookieStore = new HashMap<>();

    //POST承载JSON格式的数据
    public static String post(String url, h.v params) {

        // Returns the response body text, or null after a 401 or an IOException, so callers must
        // handle null. A null body makes requireNonNull throw NullPointerException, which is not
        // caught.
        h.e0 request;

        if (params != null && params.k() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.k(); i++) {
                try {
                    // A value containing "[" is parsed as a JSON array; if that parse throws, the
                    // put is skipped and the key is left out of the body.
                    jsonObject.put(params.j(i), params.l(i).contains("[") ? new JSONArray(params.l(i)) : params.l
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Removes every backslash from the serialized text, e.g. org.json writes "a/b" as
            // "a\/b", which is sent as "a/b".
            String jsToStr = jsonObject.toString().replaceAll("\\\\", "");
            h.f0 requestBody = h.f0.c(jsToStr, h.a0.f("application/json; charset=utf-8"));
            // A null token is concatenated as the text "Bearer null".
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .k(url)
                    .c(requestBody);

            request = rqBuilder.b();
        } else {
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .c(new h.v.a().b())
                    .k(url);
            request = rqBuilder.b();
        }

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            response = client.a(request).execute();

            // A 401 clears preferences and opens the login screen before returning null.
            if (response.e() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //GET
    public static String get(String url) {
        return getWithParams(url, null);
    }

    public static String getWithParams(String url, h.v params) {

        if (params != null) {
            // Joins params.j(i)=params.l(i) with "&" and no separator after the last, e.g. two
            // entries give "url?a=1&b=2". Values are appended unchanged. A non-null params with no
            // entries leaves a trailing "?".
            StringBuilder sb = new StringBuilder(url + "?");

            for (int i = 0; i < params.k(); i++) {
                if (i == params.k() - 1) {
                    sb.append(params.j(i)).append("=").append(params.l(i));
                } else {
                    sb.append(params.j(i)).append("=").append(params.l(i)).append("&");
                }
            }

            url = sb.toString();
        }

        h.e0 request = new h.e0.a()
                .e("Authorization", "Bearer " + AppPrefs.getToken())
                .k(url)
                .d().b();

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            response = client.a(request).execute();

            if (response.e() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //创建OkHttpClient客户端为发送请求做准备，包括使用Log
    public static h.c0 createClient() {
        // A new client is built for every request. TLS uses the platform default trust store (the
        // null KeyStore); if any setup step throws, the override below is skipped and the builder
        // keeps its own defaults.
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;

        try {
            sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }

        h.c0.a builder = new h.c0.a();
        builder.d(20000, TimeUnit.MILLISECONDS);
        builder.e(new h.p() {
            @NonNull
            @Override
            public List<h.n> a(@NonNull h.y url) {
                // Never returns null: a key with no saved cookies yields a new empty list.
                List<h.n> cookies = cookieStore.get(url.h());
                return cookies != null ? cookies : new ArrayList<>();
            }

            @Override
            public void b(@NonNull h.y url, @NonNull List<h.n> cookies) {
                cookieStore.put(url.h(), cookies);
            }
        });

        if (sslContext != null && trustManager != null) {
            builder.M(sslContext.getSocketFactory(), trustManager);
        }

        builder.a(createLogInterceptor());

        return builder.b();
    }

    //创建Log拦截器
    public static HttpLoggingInterceptor createLogInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(message ->
                Log.e("OkHttp", "log = " + message));
        // BODY logs full request and response bodies at error level; the Authorization header is
        // redacted so the bearer token is not written to the log.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        logInterceptor.redactHeader("Authorization");

        return logInterceptor;
    }

    //PUT
    public static String putEmpty(String url) {
        // Takes the same empty-params branch as putParams with null.
        return putParams(url, null);
    }

    public static String putParams(String url, h.v params) {
        h.e0 request;

        if (params != null && params.k() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.k(); i++) {
                try {
                    jsonObject.put(params.j(i), params.l(i).contains("[") ? new JSONArray(params.l(i)) : params.l
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replaceAll("\\\\", "");
            h.f0 requestBody = h.f0.c(jsToStr, h.a0.f("application/json; charset=utf-8"));
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .k(url)
                    .h(requestBody);
            request = rqBuilder.b();
        } else {
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .h(new h.v.a().b())
                    .k(url);
            request = rqBuilder.b();
        }

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            response = client.a(request).execute();

            if (response.e() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends params.toString() unchanged, so unlike putParams backslashes are kept. A null params
     * throws NullPointerException.
     */
    public static String putJson(String url, JSONObject params) {
        h.f0 requestBody = h.f0.c(params.toString(), h.a0.f("application/json; charset=utf-8"));
        h.e0.a rqBuilder = new h.e0.a()
                .e("Authorization", "Bearer " + AppPrefs.getToken())
                .k(url)
                .h(requestBody);
        h.e0 request = rqBuilder.b();

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            response = client.a(request).execute();

            if (response.e() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //PATCH
    public static String patch(String url, h.v params) {
        h.e0 request;

        if (params != null && params.k() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.k(); i++) {
                try {
                    jsonObject.put(params.j(i), params.l(i).contains("[") ? new JSONArray(params.l(i)) : params.l
                            (i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replaceAll("\\\\", "");
            h.f0 requestBody = h.f0.c(jsToStr, h.a0.f("application/json; charset=utf-8"));
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .k(url)
                    .i(requestBody);
            request = rqBuilder.b();
        } else {
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .i(new h.v.a().b())
                    .k(url);
            request = rqBuilder.b();
        }

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            response = client.a(request).execute();

            if (response.e() == 401) {
                redirectToLogin();

                return null;
            }

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Non-array values go through Integer.parseInt; a value that is not an integer throws
     * NumberFormatException, which the JSONException catch does not handle, so it reaches the
     * caller.
     */
    public static String putNumeric(String url, h.v params) {
        h.e0 request;

        if (params != null && params.k() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < params.k(); i++) {
                try {
                    jsonObject.put(params.j(i), params.l(i).contains("[") ? new JSONArray(params.l(i)) : Integer
                            .parseInt(params.l(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsToStr = jsonObject.toString().replaceAll("\\\\", "");
            // This content type has no charset parameter, unlike the other senders.
            h.f0 requestBody = h.f0.c(jsToStr, h.a0.f("application/json"));
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .k(url)
                    .h(requestBody);
            request = rqBuilder.b();
        } else {
            h.e0.a rqBuilder = new h.e0.a()
                    .e("Authorization", "Bearer " + AppPrefs.getToken())
                    .h(new h.v.a().b())
                    .k(url);
            request = rqBuilder.b();
        }

        h.c0 client = HttpClient.createClient();
        h.g0 response;

        try {
            // No 401 check here: the body is returned whatever the status.
            response = client.a(request).execute();

            return Objects.requireNonNull(response.a()).f();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void redirectToLogin() {
        // Preferences are reset before the login screen starts. Android requires
        // FLAG_ACTIVITY_NEW_TASK whenever startActivity is called outside an Activity context.
        App.resetPreferences();
        App.getInstance().startActivity(new Intent(App.getInstance(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("info", "请先登录！"));
    }
}
