/*
 * Loads one page of search results into the search screen's list when run. It passes the keyword
 * to ApiResponse.dispatchResult, and the inner callback uses the screen's page counter to decide
 * whether to replace or extend the adapter data. After adding, it stops load-more once the adapter
 * holds at least the server's count; otherwise it advances the page for the next run. Failures and
 * empty replies end paging and clear the list only on page 0.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;

import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.bean.DynamicListBean;

/**
 * 搜索关键词刷新
 */
public class DynamicSearchLoader implements Runnable {
    private final DynamicSearchActivity activity;
    private final String keyword;

    public DynamicSearchLoader(DynamicSearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        ApiResponse.dispatchResult(keyword, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String response, String message) {
                // The list is cleared before parsing, so on page 0 any old results are removed
                // even when the new search returns nothing.
                if (DynamicSearchActivity.getPage(activity) == 0) {
                    DynamicSearchActivity.getAdapter(activity).clear();
                }
                Gson gson = new Gson();
                DynamicListBean dynamicListBean = gson.fromJson(response, DynamicListBean.class);

                if (dynamicListBean.data != null && dynamicListBean.data.size() > 0) {
                    DynamicSearchActivity.getAdapter(activity).addAll(dynamicListBean.data);

                    // Example: with count 25 and 20 items held, the page advances. When the next
                    // page brings the total to 25, load-more stops.
                    if (DynamicSearchActivity.getAdapter(activity).getAllData().size() >= dynamicListBean.count) {
                        DynamicSearchActivity.getAdapter(activity).stopMore();
                    } else {
                        DynamicSearchActivity.nextPage(activity);
                    }
                } else {
                    if (DynamicSearchActivity.getPage(activity) == 0) {
                        DynamicSearchActivity.getAdapter(activity).clear();
                    }
                    DynamicSearchActivity.getAdapter(activity).stopMore();
                }
            }

            @Override
            public void onError(String error) {
                if (DynamicSearchActivity.getPage(activity) == 0) {
                    DynamicSearchActivity.getAdapter(activity).clear();
                }
                DynamicSearchActivity.getAdapter(activity).stopMore();
            }

            @Override
            public void onEmpty() {
                if (DynamicSearchActivity.getPage(activity) == 0) {
                    DynamicSearchActivity.getAdapter(activity).clear();
                }
                DynamicSearchActivity.getAdapter(activity).stopMore();
            }
        });
    }
}
