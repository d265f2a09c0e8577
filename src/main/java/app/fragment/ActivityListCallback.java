/*
 * Feeds pages of articles into the activity fragment's adapter. The fragment's page counter
 * decides the mode: on page 0 the adapter is cleared before adding, so a first load replaces the
 * list, while later pages append. The counter advances only after a non-empty reply.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.fragment.ActivityFragment;

public class ActivityListCallback implements ApiResponse.ResponseCallback {
    public final ActivityFragment fragment;

    public ActivityListCallback(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        ArticleListBean bean = new Gson().fromJson(responseBody, ArticleListBean.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            if (ActivityFragment.getPage(fragment) == 0) {
                fragment.adapter.clear();
            }
            // Example: page 0 with 10 items clears, adds 10 and moves the page on; a later page
            // with no items clears nothing, adds an empty list and leaves the page where it is.
            fragment.adapter.addAll(bean.data);
            ActivityFragment.nextPage(fragment);
        } else {
            if (ActivityFragment.getPage(fragment) == 0) {
                fragment.adapter.clear();
            }
            fragment.adapter.addAll(new ArrayList<>());
        }
    }

    @Override public void onError(String errorMessage) {
        ToastUtils.showMessage(errorMessage);
        if (ActivityFragment.getPage(fragment) == 0) {
            fragment.adapter.clear();
        }
        fragment.adapter.pauseMore();
    }

    @Override public void onEmpty() {
        if (ActivityFragment.getPage(fragment) == 0) {
            fragment.adapter.clear();
        }
        fragment.adapter.pauseMore();
    }
}
