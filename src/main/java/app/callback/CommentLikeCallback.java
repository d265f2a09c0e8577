/*
 * Applies a successful comment like locally: the comment at the stored adapter position gets its
 * like count raised by one and is marked liked, its row is redrawn, and a like event is logged.
 * Error and empty replies change nothing.
 */
package app.callback;

import app.util.AnalyticsTracker;
import app.util.ApiResponse;

import net.prinelin.www.activity.NewsCommentListActivity;
import net.prinelin.www.bean.NewsCommentListBean;

public class CommentLikeCallback implements ApiResponse.ResponseCallback {
    public final NewsCommentListActivity activity;
    /**
     * Adapter index of the liked comment, fixed when the callback is built.
     */
    public final int position;

    public CommentLikeCallback(NewsCommentListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override public void onSuccess(String responseBody, String message) {
        NewsCommentListBean.DataBean dataBean = NewsCommentListActivity.getCommentAdapter(activity).getItem(position);
        dataBean.likeCount++;
        dataBean.isLiked = true;
        NewsCommentListActivity.getCommentAdapter(activity).notifyItemChanged(position);
        AnalyticsTracker.logCommentLikeEvent();
    }

    @Override public void onError(String errorMessage) {
    }

    @Override public void onEmpty() {
    }
}
