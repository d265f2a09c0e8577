/*
 * Removes a deleted post from the user's post list adapter, using the index captured when the
 * delete was requested. Errors and empty replies leave the list as it is and show no message.
 */
package app.callback;

import app.util.ApiResponse;

import net.prinelin.www.activity.UserDynamicListActivity;

/**
 * 动态删除回调
 */
public class DynamicRemoveCallback implements ApiResponse.ResponseCallback {
    private final UserDynamicListActivity activity;
    private final int position;

    public DynamicRemoveCallback(UserDynamicListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(String response, String message) {
        UserDynamicListActivity.getAdapter(activity).remove(position);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onEmpty() {
    }
}
