/*
 * Loads pages of articles into the news fragment's adapter with the same page rules as the
 * activity list: page 0 clears before adding, later pages append, and the page counter moves on
 * only after a non-empty reply. In video mode every article is retyped before it reaches the
 * adapter.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.BaseNewsFragment;

public class NewsListCallback implements ApiResponse.ResponseCallback {
    public final BaseNewsFragment fragment;

    public NewsListCallback(BaseNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            if (BaseNewsFragment.isVideoMode(fragment)) {
                for (ArticleListBean.DataBean dataBean : bean.data) {
                    // Each article's type is overwritten with 7, whatever the server sent, so all
                    // items of this reply share one type.
                    dataBean.type = 7;
                }
            }
            if (BaseNewsFragment.getPage(fragment) == 0) {
                BaseNewsFragment.getAdapter(fragment).clear();
            }
            BaseNewsFragment.getAdapter(fragment).addAll(bean.data);
            BaseNewsFragment.nextPage(fragment);
        } else {
            if (BaseNewsFragment.getPage(fragment) == 0) {
                BaseNewsFragment.getAdapter(fragment).clear();
            }
            BaseNewsFragment.getAdapter(fragment).addAll(new ArrayList<>());
        }
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        // On error or an empty reply a first-page failure still clears the list, and in both cases
        // load-more is paused with the page left unchanged.
        if (BaseNewsFragment.getPage(fragment) == 0) {
            BaseNewsFragment.getAdapter(fragment).clear();
        }
        BaseNewsFragment.getAdapter(fragment).pauseMore();
    }

    @Override public void onEmpty() {
        if (BaseNewsFragment.getPage(fragment) == 0) {
            BaseNewsFragment.getAdapter(fragment).clear();
        }
        BaseNewsFragment.getAdapter(fragment).pauseMore();
    }
}
