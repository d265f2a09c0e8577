/*
 * Handles the reply for an extra article list on the recommend screen: a non-empty list becomes a
 * flipper title view appended to the fragment's header views. Success, error and empty replies all
 * end by setting the fragment's more-loaded flag to true, so the flag records that the request
 * finished, not that it brought data.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

public class ArticleMoreCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;

    public ArticleMoreCallback(RecommendNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result, String msg) {
        ArticleListBean bean = new Gson().fromJson(result, ArticleListBean.class);
        if (null != bean && null != bean.data && bean.data.size() > 0) {
            RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createFlipperTitleView(bean.data));
        }
        RecommendNewsFragment.setMoreLoaded(fragment, true);
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
        RecommendNewsFragment.setMoreLoaded(fragment, true);
    }

    @Override
    public void onEmpty() {
        RecommendNewsFragment.setMoreLoaded(fragment, true);
    }
}
