/*
 * Wraps OkHttp for authenticated calls. Each public method builds a request carrying
 * "Authorization: Bearer" plus the stored token, runs it synchronously with execute() on a newly
 * built client, and returns the response body as a string. Form fields passed in are re-encoded as
 * a JSON body for post, scorePost, put and delete, and as a query string for get. Every method
 * except scorePost treats a 401 as a lost login: it calls startLogin and returns null. Cookies
 * carry over between calls only through the static cookieStore, since each call builds a fresh
 * client.
 */
package net.prinelin.www.utils;

import android.content.Intent;
import android.util.Log;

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
import app.util.AppPrefs;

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

public class MyOkhttp {
	/**
	 * Cookies are keyed by host name only. Each list OkHttp saves replaces the host's whole
	 * previous list rather than merging with it. The map is static, so it outlives the per-call
	 * clients.
	 */
	static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();


	/**
	 * A new client is built on every call. Trust comes from the platform's default key store,
	 * because init is given a null KeyStore, and the first trust manager offered is used. If any
	 * step throws, the stack trace is printed and the builder keeps OkHttp's own default TLS
	 * setup.
	 */
	private static  OkHttpClient getHttpClient() {
		SSLContext sslContext = null;
		X509TrustManager trustManager = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}

		OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
				.cookieJar(new CookieJar() {
					@Override
					public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
						cookieStore.put(url.host(), cookies);
					}

					@Override
					public List<Cookie> loadForRequest(HttpUrl url) {
						List<Cookie> cookies = cookieStore.get(url.host());
						// A host with no stored cookies gets an empty list instead of null, which
						// OkHttp expects from a cookie jar.
						return cookies != null ? cookies : new ArrayList<>();
					}
				}).connectTimeout(20000, TimeUnit.MILLISECONDS);

		// The custom socket factory is installed only when both the context and the trust manager
		// were initialised, because sslSocketFactory takes the pair.
		if (sslContext != null && trustManager != null) {
			okHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
		}

		return okHttpClientBuilder.addInterceptor(getHttpLoggingInterceptor()).build();
	}

	public static String post(String url) {
		// A null form body takes post's empty branch, so this still sends a POST, with an empty
		// form body.
		return  post(url , null);
	}

	public static String get(String url) {
		// With no form body, the URL is requested exactly as given, with no query string.
		return  get(url , null);
	}

	/**
	 * Sends the given JSON unchanged, without the slash unescaping done in post. jsonObject
	 * must not be null. Returns null after a 401 or an I/O failure.
	 */
	public static String postPublish(String url, JSONObject jsonObject) {
		// FormBody.create here is RequestBody's static create, so the body is the raw JSON text,
		// not form-encoded fields.
		RequestBody requestBody = FormBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));

		Request request = new Request.Builder()
				.header("Authorization", "Bearer " + AppPrefs.getToken())
				.url(url)
				.post(requestBody)
				.build();

		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			// Only 401 is handled specially. Any other status, server errors included, returns the
			// body text for the caller to inspect.
			if (response.code() == 401) {
				// token失效，跳转登录页
				startLogin();
				return null;
			} else {
				return Objects.requireNonNull(response.body()).string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Form fields are turned into a JSON object. A value starting with "[" is parsed as a JSON array
	 * and every other value is sent as a string, e.g. ids="[1,2]", name="a" gives
	 * {"ids":[1,2],"name":"a"}. If that parse throws, the field is left out.
	 */
	public static String post(String url, FormBody formBody) {
		String s = null;
		Request request;
		if (formBody != null && formBody.size()!= 0) {
			JSONObject json = new JSONObject();
			// Fields are written in order, so a repeated name keeps its last value: a=1 followed
			// by a=2 gives {"a":"2"}.
			for (int index = 0; index < formBody.size(); index++) {
				try {
					if (formBody.value(index).startsWith("[")) {
						json.put(formBody.name(index), new JSONArray(formBody.value(index)));
					} else {
						json.put(formBody.name(index), formBody.value(index));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 去掉JSON字符串中转义斜杠的反斜杠
			String jsonText = json.toString().replace("\\/", "/");

			// Only org.json's escaped slash "\/" loses its backslash and is sent as "/"; every
			// other escape stays.
			RequestBody requestBody = FormBody.create(jsonText, MediaType.parse("application/json; charset=utf-8"));
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.url(url)
					.post(requestBody)
					.build();
		} else {
			// With no fields, a POST with an empty form body is still sent, so the request always
			// carries a body.
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.post(new FormBody.Builder().build())
					.url(url)
					.build();
		}

		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			if (response.code() == 401) {
				// token失效，跳转登录页
				startLogin();
				return null;
			} else {
				// A response without a body makes requireNonNull throw NullPointerException, which
				// is not caught here. Only an IOException leaves s as null.
				s = Objects.requireNonNull(response.body()).string();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Uses the same JSON conversion as post, but non-array values go through Integer.parseInt, so
	 * questId="12" is sent as {"questId":12}. A non-numeric value throws NumberFormatException,
	 * which the JSONException catch does not stop. The media type has no charset, and there is no
	 * 401 check: any status returns its body.
	 */
	public static String scorePost(String url, FormBody formBody) {
		String s = null;
		Request request;
		if (formBody != null && formBody.size() != 0) {
			JSONObject json = new JSONObject();
			for (int index = 0; index < formBody.size(); index++) {
				try {
					if (formBody.value(index).startsWith("[")) {
						json.put(formBody.name(index), new JSONArray(formBody.value(index)));
					} else {
						json.put(formBody.name(index), Integer.parseInt(formBody.value(index)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			RequestBody requestBody = FormBody.create(json.toString().replace("\\/", "/"), MediaType.parse("application/json"));
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.url(url)
					.post(requestBody)
					.build();
		} else {
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.post(new FormBody.Builder().build())
					.url(url)
					.build();
		}

		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			s = Objects.requireNonNull(response.body()).string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Preferences are reset first, and then LoginActivity is started from the application context.
	 * That start needs FLAG_ACTIVITY_NEW_TASK because no calling activity exists. The "info" extra
	 * carries the prompt text.
	 */
	public static void startLogin() {
		App.resetPreferences();
		App.getInstance().startActivity(new Intent(App.getInstance(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("info", "请先登录！"));
	}

	private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
		// Every request and response is logged at error level, headers but not bodies.
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.e("OkHttp", "log = " + message));
		interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// 日志中不输出token
		interceptor.redactHeader("Authorization");
		return  interceptor;
	}

	/**
	 * get方法附加url请求参数。
	 * @param formBody 请求参数
	 */
	public static String get(String url, FormBody formBody) {
		Request request;
		if (formBody != null) {
			// Pairs are joined as name=value with "&" between them and no URL encoding. For
			// example, url "u" with a=1 and b=x gives "u?a=1&b=x". A non-null but empty body
			// leaves a trailing "?".
			StringBuilder stringBuilder = new StringBuilder(url + "?");
			for (int index = 0; index < formBody.size(); index++) {
				if (index == formBody.size() -1) {
					stringBuilder.append(formBody.name(index)).append("=").append(formBody.value(index));
				} else {
					stringBuilder.append(formBody.name(index)).append("=").append(formBody.value(index)).append("&");
				}
			}

			url = stringBuilder.toString();
		}

		request = new Request.Builder()
				.header("Authorization", "Bearer " + AppPrefs.getToken())
				.url(url)
				.get()
				.build();
		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			if (response.code() == 401) {
				// token失效，跳转登录页
				startLogin();
				return null;
			} else {
				return Objects.requireNonNull(response.body()).string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mirrors post but sends PUT. An empty form still gets an empty form body, because OkHttp
	 * refuses a PUT without one.
	 */
	public static String put(String url, FormBody formBody) {
		String s = null;
		Request request;
		if (formBody != null && formBody.size() != 0) {
			JSONObject json = new JSONObject();
			for (int index = 0; index < formBody.size(); index++) {
				try {
					if (formBody.value(index).startsWith("[")) {
						json.put(formBody.name(index), new JSONArray(formBody.value(index)));
					} else {
						json.put(formBody.name(index), formBody.value(index));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			RequestBody requestBody = FormBody.create(json.toString().replace("\\/", "/"), MediaType.parse("application/json; charset=utf-8"));
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.url(url)
					.put(requestBody)
					.build();
		} else {
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.put(new FormBody.Builder().build())
					.url(url)
					.build();
		}

		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			if (response.code() == 401) {
				// token失效，跳转登录页
				startLogin();
				return null;
			} else {
				s = Objects.requireNonNull(response.body()).string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Mirrors post with DELETE, and the JSON built from the fields is sent as the DELETE request's
	 * body.
	 */
	public static String delete(String url, FormBody formBody) {
		String s = null;
		Request request;
		if (formBody != null && formBody.size() != 0) {
			JSONObject json = new JSONObject();
			for (int index = 0; index < formBody.size(); index++) {
				try {
					if (formBody.value(index).startsWith("[")) {
						json.put(formBody.name(index), new JSONArray(formBody.value(index)));
					} else {
						json.put(formBody.name(index), formBody.value(index));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			RequestBody requestBody = FormBody.create(json.toString().replace("\\/", "/"), MediaType.parse("application/json; charset=utf-8"));
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.url(url)
					.delete(requestBody)
					.build();
		} else {
			request = new Request.Builder()
					.header("Authorization", "Bearer " + AppPrefs.getToken())
					.delete(new FormBody.Builder().build())
					.url(url)
					.build();
		}

		try {
			Response response = MyOkhttp.getHttpClient().newCall(request).execute();
			if (response.code() == 401) {
				// token失效，跳转登录页
				startLogin();
				return null;
			} else {
				s = Objects.requireNonNull(response.body()).string();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

}
