/*
 * Handles the article-class list for SpecialPage: it caches the raw reply and, when the reply
 * holds classes, also the classes as JSON before passing them on.
 */
package app.fragment;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ArticleJsonUtils;

import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.fragment.SpecialPage;

public class SpecialPageClassesCallback implements ApiResponse.ResponseCallback {
    public final SpecialPage page;

    public SpecialPageClassesCallback(SpecialPage page) {
        this.page = page;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        // The raw body is stored before parsing, so it is cached even when the reply holds no
        // classes or fails to parse.
        AppPrefs.setHomeIndex(responseBody);
        ArticleClasses classes = new Gson().fromJson(responseBody, ArticleClasses.class);
        if (classes.data != null && classes.data.size() > 0) {
            // setAllList receives the parsed classes turned back into JSON by ArticleJsonUtils,
            // not the raw body saved above.
            AppPrefs.setAllList(ArticleJsonUtils.classesToJson(classes.data));
            // With a stored token the classes go to loadClassDetails, and without one straight to
            // mergeSavedClasses. Failures leave the page unchanged.
            if (!TextUtils.isEmpty(AppPrefs.getToken())) {
                page.loadClassDetails(classes.data);
            } else {
                page.mergeSavedClasses(classes.data);
            }
        }
    }

    @Override public void onError(String errorMessage) {
    }

    @Override public void onEmpty() {
    }
}
