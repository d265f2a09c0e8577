package app.fragment;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ArticleJsonUtils;
import app.util.ToastUtils;

import java.util.List;

import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.fragment.SpecialPage;

/**
 * Caches the server's classes as the selected list when any come back. The tabs are always rebuilt
 * from the list passed in, merged with that selection, not from the response.
 */
public class SpecialPageSaveCallback implements ApiResponse.ResponseCallback {
    public final SpecialPage page;
    public final List list;

    public SpecialPageSaveCallback(SpecialPage page, List list) {
        this.page = page;
        this.list = list;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleClasses classes = new Gson().fromJson(responseBody, ArticleClasses.class);
        if (classes != null && classes.data != null && classes.data.size() > 0) {
            AppPrefs.setSeleList(ArticleJsonUtils.classesToJson(classes.data));
        }
        page.mergeSavedClasses(list);
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
    }

    @Override public void onEmpty() {
    }
}
