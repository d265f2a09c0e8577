/*
 * Runs after a comment on a post is accepted. It shows the success string from resources and
 * empties the comment box on the user's post list screen. An error shows the message as a toast
 * and leaves the typed text in the box.
 */
package app.callback;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.R;
import net.prinelin.www.activity.UserDynamicListActivity;

/**
 * 动态评论提交回调
 */
public class DynamicPostCallback implements ApiResponse.ResponseCallback {
    private final UserDynamicListActivity activity;

    public DynamicPostCallback(UserDynamicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response, String message) {
        ToastUtils.showMessage(activity.getString(R.string.post_comment_success_text));
        UserDynamicListActivity.getCommentEditText(activity).setText("");
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}
