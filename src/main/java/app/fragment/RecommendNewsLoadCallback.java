package app.fragment;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

/**
 * First flipper step: builds a flipper from the reply, then always moves on to the secondary list,
 * even after an error or an empty reply.
 */
public class RecommendNewsLoadCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;

    public RecommendNewsLoadCallback(RecommendNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            // The raw body is cached only when it holds at least one article, so an empty reply
            // keeps the previous cache.
            AppPrefs.setIndexMutiData(responseBody);
            RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createFlipperView(bean.data));
        }
        fragment.loadSecondaryList();
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        fragment.loadSecondaryList();
    }

    @Override public void onEmpty() {
        fragment.loadSecondaryList();
    }
}
