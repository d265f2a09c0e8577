/*
 * Adds a just-posted comment to a post in the search results without reloading. On success it
 * clears the comment input and builds a list entry from the reply's time, content and, when
 * present, commenter details. It then raises the post's comment count by one, inserts the entry
 * first and redraws that row. Errors show the message as a toast, and an empty reply changes
 * nothing.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.bean.PostCommentBean;

/**
 * 搜索页评论回调
 */
public class SearchCommentCallback implements ApiResponse.ResponseCallback {
    private final DynamicSearchActivity activity;
    /**
     * params[1] holds the post's adapter position as decimal text. It is parsed once to fetch the
     * item and again to redraw it. A non-numeric value makes Integer.parseInt throw.
     */
    private final String[] params;

    public SearchCommentCallback(DynamicSearchActivity activity, String[] params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onSuccess(String response, String message) {
        DynamicSearchActivity.getCommentEdit(activity).setText("");

        Gson gson = new Gson();
        PostCommentBean postCommentBean = gson.fromJson(response, PostCommentBean.class);
        DynamicListBean.DataBean dataBean = DynamicSearchActivity.getAdapter(activity).getItem(Integer.parseInt(params[1]));

        DynamicListBean.DataBean.CommentListBean commentListBean = new DynamicListBean.DataBean.CommentListBean();
        commentListBean.addTime = postCommentBean.data.addTime;
        commentListBean.content = postCommentBean.data.content;

        // If the reply has no commenter, the entry is added without one.
        if (postCommentBean.data.commenter != null) {
            DynamicListBean.DataBean.CommentListBean.CommenterBean commenterBean = new DynamicListBean.DataBean.CommentListBean.CommenterBean();
            commenterBean.avatar = postCommentBean.data.commenter.avatar;
            commenterBean.nickname = postCommentBean.data.commenter.nickname;
            commenterBean.id = postCommentBean.data.commenter.id;

            commentListBean.commenter = commenterBean;
        }
        dataBean.comments = dataBean.comments + 1;
        dataBean.commentList.add(0, commentListBean);
        DynamicSearchActivity.getAdapter(activity).notifyItemChanged(Integer.parseInt(params[1]));
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}
