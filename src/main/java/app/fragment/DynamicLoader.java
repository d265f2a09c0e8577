/*
 * Runnable that requests one page of the dynamic feed and merges it into the page's adapter,
 * clearing the adapter first when the page counter is 0. Paging ends with stopMore on any error,
 * empty reply or empty data list, and also once the adapter holds at least as many rows as the
 * reply's count.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;

import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.fragment.DynamicPage;

/**
 * 动态加载器
 */
public class DynamicLoader implements Runnable {

    public final String url;
    public final DynamicPage page;

    public DynamicLoader(DynamicPage page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void run() {
        ApiResponse.dispatchResult(url, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                if (DynamicPage.getPage(page) == 0) {
                    DynamicPage.getAdapter(page).clear();
                }
                DynamicListBean dlb = new Gson().fromJson(result, DynamicListBean.class);
                if (null != dlb.data && dlb.data.size() > 0) {
                    DynamicPage.getAdapter(page).addAll(dlb.data);

                    // count is the total the server reports; e.g. with count 25 and ten rows a
                    // page, the third reply brings the adapter to 25 rows, so stopMore is called
                    // and the page counter stays put.
                    if (DynamicPage.getAdapter(page).getAllData().size() >= dlb.count) {
                        DynamicPage.getAdapter(page).stopMore();
                    } else {
                        DynamicPage.nextPage(page);
                    }
                } else {
                    if (DynamicPage.getPage(page) == 0) {
                        DynamicPage.getAdapter(page).clear();
                    }
                    DynamicPage.getAdapter(page).stopMore();
                }
            }

            @Override
            public void onError(String error) {
                if (DynamicPage.getPage(page) == 0) {
                    DynamicPage.getAdapter(page).clear();
                }
                DynamicPage.getAdapter(page).stopMore();
            }

            @Override
            public void onEmpty() {
                if (DynamicPage.getPage(page) == 0) {
                    DynamicPage.getAdapter(page).clear();
                }
                DynamicPage.getAdapter(page).stopMore();
            }
        });
    }
}
