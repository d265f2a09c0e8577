/*
 * Removes a deleted post from the search results adapter, using the index captured when the delete
 * was requested. Errors and empty replies leave the list as it is and show no message.
 */
package app.callback;

import app.util.ApiResponse;

import net.prinelin.www.activity.DynamicSearchActivity;

/**
 * 搜索页删除回调
 */
public class SearchRemoveCallback implements ApiResponse.ResponseCallback {
    private final DynamicSearchActivity activity;
    private final int position;

    public SearchRemoveCallback(DynamicSearchActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(String response, String message) {
        DynamicSearchActivity.getAdapter(activity).remove(position);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onEmpty() {
    }
}
