/*
 * Supplies fresh OkHttp form builders for callers, and a hostname verifier that hands every check
 * to the platform's default verifier, so it accepts exactly the hosts that verifier accepts.
 */
package net.prinelin.www.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.FormBody;

public class HttpUtils {



	public static FormBody.Builder getBuild() {
		return new FormBody.Builder();
	}

	public  static class UnSafeHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	 }

}
