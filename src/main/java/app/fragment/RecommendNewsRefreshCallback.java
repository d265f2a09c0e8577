/*
 * Collects the first article of a reply into the fragment's shared article list. With refresh set,
 * the list is cleared before adding and the chain continues with loadTabData(false); without it, a
 * two-news header view is built from the list when it holds any articles and addHeaders is called.
 * Error and empty replies take the same two branches without touching the list.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

public class RecommendNewsRefreshCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;
    public final boolean refresh;

    public RecommendNewsRefreshCallback(RecommendNewsFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        if (refresh) {
            // Clearing happens only on a successful reply, so a refresh that fails keeps the
            // articles gathered earlier.
            RecommendNewsFragment.getArticles(fragment).clear();
        }
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            // Only the first item is kept: with one article already stored, a non-refresh reply of
            // 3 items adds one, so createTwoNewsView receives 2.
            RecommendNewsFragment.getArticles(fragment).add(bean.data.get(0));
        }
        if (refresh) {
            fragment.loadTabData(false);
        } else {
            if (RecommendNewsFragment.getArticles(fragment).size() > 0) {
                RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createTwoNewsView(RecommendNewsFragment.getArticles(fragment)));
            }
            fragment.addHeaders();
        }
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        if (refresh) {
            fragment.loadTabData(false);
        } else {
            if (RecommendNewsFragment.getArticles(fragment).size() > 0) {
                RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createTwoNewsView(RecommendNewsFragment.getArticles(fragment)));
            }
            fragment.addHeaders();
        }
    }

    @Override public void onEmpty() {
        if (refresh) {
            fragment.loadTabData(false);
        } else {
            if (RecommendNewsFragment.getArticles(fragment).size() > 0) {
                RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createTwoNewsView(RecommendNewsFragment.getArticles(fragment)));
            }
            fragment.addHeaders();
        }
    }
}
