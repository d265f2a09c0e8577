/*
 * Appends pages of recommended articles to the fragment's adapter. Unlike the other list callbacks
 * it never clears, even on the first page, and the page counter advances only after a non-empty
 * reply. Errors and empty replies call stopMore instead.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment3;

public class RecommendNewsFragment3Callback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment3 fragment;

    public RecommendNewsFragment3Callback(RecommendNewsFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            RecommendNewsFragment3.getAdapter(fragment).addAll(bean.data);
            RecommendNewsFragment3.nextPage(fragment);
        } else {
            // A null or empty reply still calls addAll with an empty list and leaves the page
            // unchanged.
            RecommendNewsFragment3.getAdapter(fragment).addAll(new ArrayList<>());
        }
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        RecommendNewsFragment3.getAdapter(fragment).stopMore();
    }

    @Override public void onEmpty() {
        RecommendNewsFragment3.getAdapter(fragment).stopMore();
    }
}
