/*
 * Applies one article-list response to the HistoryFragment adapter. For page 0 it always clears
 * the list first, and the fragment's page counter advances only when rows arrive.
 */
package net.prinelin.www.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.ArticleListBean;

public class ResponseCallback implements ApiResponse.ResponseCallback {
    private final UiPoster uiPoster;
    public ResponseCallback(UiPoster uiPoster) {
        this.uiPoster = uiPoster;
    }
    @Override
    public void onSuccess(String json, String message) {
        ArticleListBean data = new Gson().fromJson(json, ArticleListBean.class);
        if (null != data && null != data.data && data.data.size() > 0) {
            // A page-0 result replaces the list, while any later page is appended to it.
            if (uiPoster.loadTask.page == 0) {
                uiPoster.loadTask.fragment.getAdapter().clear();
            }
            uiPoster.loadTask.fragment.getAdapter().addAll(data.data);
            // Only a non-empty page moves the counter on, so the next load-more asks for the
            // following offset.
            uiPoster.loadTask.fragment.getAndIncrementPage();
        } else {
            if (uiPoster.loadTask.page == 0) {
                uiPoster.loadTask.fragment.getAdapter().clear();
            }
            // With no rows the counter stays where it is, so a later load-more requests the same
            // offset again.
            uiPoster.loadTask.fragment.getAdapter().addAll(new ArrayList<>());
        }
    }
    @Override
    public void onError(String message) {
        ToastUtils.showMessage(message);
        if (uiPoster.loadTask.page == 0) {
            uiPoster.loadTask.fragment.getAdapter().clear();
        }
        // pauseMore stops further loading; the error view's click handler in HistoryFragment
        // retries the same page.
        uiPoster.loadTask.fragment.getAdapter().pauseMore();
    }
    @Override
    public void onEmpty() {
        if (uiPoster.loadTask.page == 0) {
            uiPoster.loadTask.fragment.getAdapter().clear();
        }
        // An empty response clears a first page and stops load-more in the same way as an error.
        uiPoster.loadTask.fragment.getAdapter().pauseMore();
    }
}
