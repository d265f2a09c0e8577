/*
 * Merges one page of the recommend news list into the fragment's adapter, driven by the fragment's
 * page counter. At page 0 the raw reply is cached in AppPrefs, the adapter is cleared and, if
 * enough rows came back, a type-8 item holding a copy of the embedded articles is spliced in. The
 * page only advances after rows arrive.
 */
package app.fragment;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.RecommendNewsFragment;

public class RecommendRefreshCallback implements ApiResponse.ResponseCallback {
    public final RecommendNewsFragment fragment;

    public RecommendRefreshCallback(RecommendNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result, String msg) {
        ArticleListBean alb = new Gson().fromJson(result, ArticleListBean.class);

        if (null != alb&&null != alb.data && alb.data.size() > 0) {
            if (RecommendNewsFragment.getPage(fragment) == 0) {
                AppPrefs.setIndexNewsData(result);
                RecommendNewsFragment.getAdapter(fragment).clear();

                // 在第5条位置插入类型8的条目
                if (alb.data.size() >= 5 && RecommendNewsFragment.getEmbeddedArticles(fragment).size() > 0) {
                    ArticleListBean.DataBean bean = new ArticleListBean.DataBean(8);
                    bean.dataBeans = new ArrayList<>();
                    bean.dataBeans.addAll(RecommendNewsFragment.getEmbeddedArticles(fragment));
                    alb.data.add(5, bean);
                }
            }
            RecommendNewsFragment.getAdapter(fragment).addAll(alb.data);
            RecommendNewsFragment.nextPage(fragment);
        } else {
            if (RecommendNewsFragment.getPage(fragment) == 0) {
                RecommendNewsFragment.getAdapter(fragment).clear();
            }
            RecommendNewsFragment.getAdapter(fragment).addAll(new ArrayList<ArticleListBean.DataBean>());
        }
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
        // When a cached news reply exists, errors and empty replies leave the adapter as it is
        // instead of clearing it and pausing load-more.
        if (TextUtils.isEmpty(AppPrefs.getIndexNewsData())) {
            if (RecommendNewsFragment.getPage(fragment) == 0) {
                RecommendNewsFragment.getAdapter(fragment).clear();
            }
            RecommendNewsFragment.getAdapter(fragment).pauseMore();
        }
    }

    @Override
    public void onEmpty() {
        if (TextUtils.isEmpty(AppPrefs.getIndexNewsData())) {
            if (RecommendNewsFragment.getPage(fragment) == 0) {
                RecommendNewsFragment.getAdapter(fragment).clear();
            }
            RecommendNewsFragment.getAdapter(fragment).pauseMore();
        }
    }
}
