/*
 * Handles the reply for one of two header sections of the recommend screen, chosen by type: 5
 * builds a top flipper view and any other value builds a banner view. A non-empty reply adds that
 * view to the fragment's header views, caches the raw JSON in AppPrefs and calls the matching
 * loaded hook. Empty, failed or blank replies add no view but still call a loaded hook, so the
 * fragment is told either way.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

public class ArticlePageCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;
    public final int type;

    public ArticlePageCallback(RecommendNewsFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess(String result, String msg) {
        ArticleListBean bean = new Gson().fromJson(result, ArticleListBean.class);

        if (null != bean && null != bean.data && bean.data.size() > 0) {
            if (type == 5) {
                RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createTopFlipperView(bean.data));
                AppPrefs.setIndexHeadData(result);
                RecommendNewsFragment.onHeadLoaded(fragment);
            } else {
                RecommendNewsFragment.getHeaderViews(fragment).add(fragment.createBannerView(bean.data));
                AppPrefs.setIndexTopData(result);
                RecommendNewsFragment.onTopLoaded(fragment);
            }
        } else {
            // Failure paths test for type 3 instead of 5: type 3 clears the cached top data and
            // calls onTopLoaded, and any other type, 5 included, calls onHeadLoaded without
            // touching the head cache.
            if (type == 3) {
                AppPrefs.setIndexTopData("");
                RecommendNewsFragment.onTopLoaded(fragment);
            } else {
                RecommendNewsFragment.onHeadLoaded(fragment);
            }
        }
    }

    @Override
    public void onError(String error) {
        if (type == 3) {
            AppPrefs.setIndexTopData("");
            RecommendNewsFragment.onTopLoaded(fragment);
        } else {
            RecommendNewsFragment.onHeadLoaded(fragment);
        }
    }

    @Override
    public void onEmpty() {
        if (type == 3) {
            AppPrefs.setIndexTopData("");
            RecommendNewsFragment.onTopLoaded(fragment);
        } else {
            RecommendNewsFragment.onHeadLoaded(fragment);
        }
    }
}
