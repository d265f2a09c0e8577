package app.fragment;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

/**
 * Second flipper step. It caches under the second key, and every outcome then continues with
 * loadDisplayData(3).
 */
public class RecommendNewsMoreCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;

    public RecommendNewsMoreCallback(RecommendNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            // Only a non-empty reply overwrites the cached body and adds a flipper.
            AppPrefs.setIndexMutiData2(responseBody);
            RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createFlipperView(bean.data));
        }
        fragment.loadDisplayData(3);
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        fragment.loadDisplayData(3);
    }

    @Override public void onEmpty() {
        fragment.loadDisplayData(3);
    }
}
