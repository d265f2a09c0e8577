/*
 * Handles the reply that fills the recommend fragment's embedded article list, then starts the
 * news list load with ApiUrls.NEWS_LIST on every outcome, so the news list is only requested after
 * this reply is handled.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ApiUrls;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

public class RecommendLoadCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;

    public RecommendLoadCallback(RecommendNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result, String msg) {
        ArticleListBean alb = new Gson().fromJson(result, ArticleListBean.class);
        // A success with no rows leaves the earlier embedded list in place; only error and empty
        // replies clear it.
        if (null != alb&&null != alb.data && alb.data.size() > 0) {
            RecommendNewsFragment.setEmbeddedArticles(fragment, alb.data);
        }
        fragment.loadNextPage(ApiUrls.NEWS_LIST);
    }

    @Override
    public void onError(String error) {
        RecommendNewsFragment.getEmbeddedArticles(fragment).clear();
        fragment.loadNextPage(ApiUrls.NEWS_LIST);
    }

    @Override
    public void onEmpty() {
        RecommendNewsFragment.getEmbeddedArticles(fragment).clear();
        fragment.loadNextPage(ApiUrls.NEWS_LIST);
    }
}
