/*
 * Loads one page of a user's posts into the post list screen when run. It passes the user id to
 * ApiResponse.dispatchResult, and the inner callback uses the screen's page counter to decide
 * whether to replace or extend the adapter data. After adding, it stops load-more once the adapter
 * holds at least the server's count; otherwise it advances the page for the next run. Failures and
 * empty replies end paging and clear the list only on page 0.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;

import net.prinelin.www.activity.UserDynamicListActivity;
import net.prinelin.www.bean.DynamicListBean;

/**
 * 用户动态列表刷新
 */
public class UserDynamicLoader implements Runnable {
    private final UserDynamicListActivity activity;
    private final String userId;

    public UserDynamicLoader(UserDynamicListActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void run() {
        ApiResponse.dispatchResult(userId, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String response, String message) {
                // The list is cleared before parsing, so a reload from page 0 removes old items
                // even when the reply brings none.
                if (UserDynamicListActivity.getPage(activity) == 0) {
                    UserDynamicListActivity.getAdapter(activity).clear();
                }
                Gson gson = new Gson();
                DynamicListBean dynamicListBean = gson.fromJson(response, DynamicListBean.class);

                if (dynamicListBean.data != null && dynamicListBean.data.size() > 0) {
                    UserDynamicListActivity.getAdapter(activity).addAll(dynamicListBean.data);

                    // Example: with count 12 and 10 items held, the page advances. When the next
                    // page brings the total to 12, load-more stops.
                    if (UserDynamicListActivity.getAdapter(activity).getAllData().size() >= dynamicListBean.count) {
                        UserDynamicListActivity.getAdapter(activity).stopMore();
                    } else {
                        UserDynamicListActivity.nextPage(activity);
                    }
                } else {
                    if (UserDynamicListActivity.getPage(activity) == 0) {
                        UserDynamicListActivity.getAdapter(activity).clear();
                    }
                    UserDynamicListActivity.getAdapter(activity).stopMore();
                }
            }

            @Override
            public void onError(String error) {
                if (UserDynamicListActivity.getPage(activity) == 0) {
                    UserDynamicListActivity.getAdapter(activity).clear();
                }
                UserDynamicListActivity.getAdapter(activity).stopMore();
            }

            @Override
            public void onEmpty() {
                if (UserDynamicListActivity.getPage(activity) == 0) {
                    UserDynamicListActivity.getAdapter(activity).clear();
                }
                UserDynamicListActivity.getAdapter(activity).stopMore();
            }
        });
    }
}
