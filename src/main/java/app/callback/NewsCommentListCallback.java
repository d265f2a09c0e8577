/*
 * Loads a comment list into the activity's comment adapter as one whole page: every outcome clears
 * the adapter first, then adds either the parsed comments or an empty list. There is no paging, so
 * each reply replaces whatever was shown before.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;

import java.util.ArrayList;

import net.prinelin.www.activity.NewsCommentListActivity;
import net.prinelin.www.bean.NewsCommentListBean;

public class NewsCommentListCallback implements ApiResponse.ResponseCallback {
    public final NewsCommentListActivity activity;

    public NewsCommentListCallback(NewsCommentListActivity activity) {
        this.activity = activity;
    }

    @Override public void onSuccess(String responseBody, String message) {
        NewsCommentListBean bean = new Gson().fromJson(responseBody, NewsCommentListBean.class);
        // A null bean, null data or zero comments all fall to the else branch, which still calls
        // addAll with an empty list after clearing.
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            NewsCommentListActivity.getCommentAdapter(activity).clear();
            NewsCommentListActivity.getCommentAdapter(activity).addAll(bean.data);
        } else {
            NewsCommentListActivity.getCommentAdapter(activity).clear();
            NewsCommentListActivity.getCommentAdapter(activity).addAll(new ArrayList<>());
        }
    }

    @Override public void onError(String errorMessage) {
        NewsCommentListActivity.getCommentAdapter(activity).clear();
        NewsCommentListActivity.getCommentAdapter(activity).addAll(new ArrayList<>());
    }

    @Override public void onEmpty() {
        NewsCommentListActivity.getCommentAdapter(activity).clear();
        NewsCommentListActivity.getCommentAdapter(activity).addAll(new ArrayList<>());
    }
}
