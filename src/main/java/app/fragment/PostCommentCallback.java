/*
 * Handles the reply to posting a comment on a dynamic-feed item. params[1] holds that item's data
 * index as text; on a 2xx status the input box is cleared, the keyboard hidden, and the returned
 * comment copied into the item's own comment list so the row updates without reloading the feed.
 * Other statuses toast the server message, and a null parse toasts a fixed failure text.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

import net.prinelin.www.app.App;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.bean.PostCommentBean;
import net.prinelin.www.fragment.DynamicPage;

/**
 * 发表评论回调
 */
public class PostCommentCallback implements ApiResponse.ResponseCallback {

    public final DynamicPage page;
    public final String[] params;

    public PostCommentCallback(DynamicPage page, String[] params) {
        this.page = page;
        this.params = params;
    }

    @Override
    public void onSuccess(String result, String msg) {
        PostCommentBean cb = new Gson().fromJson(result, PostCommentBean.class);
        if (null != cb) {
            if (cb.status >= 200 && cb.status <= 299) {
                //刷新数据
                DynamicPage.getCommentInput(page).setText("");
                KeyboardUtil.hideKeyboard(App.getInstance(), DynamicPage.getCommentInput(page));
                DynamicListBean.DataBean bean = DynamicPage.getAdapter(page).getItem(Integer.parseInt(params[1]));

                DynamicListBean.DataBean.CommentListBean comment = new DynamicListBean.DataBean.CommentListBean();
                comment.addTime = cb.data.addTime;
                comment.content = cb.data.content;
                if (null != cb.data.commenter) {
                    DynamicListBean.DataBean.CommentListBean.CommenterBean commenter = new DynamicListBean.DataBean.CommentListBean.CommenterBean();
                    commenter.avatar = cb.data.commenter.avatar;
                    commenter.nickname = cb.data.commenter.nickname;
                    commenter.id = cb.data.commenter.id;
                    comment.commenter = commenter;
                }
                bean.comments += 1;
                // The new comment goes to index 0 and the count is raised by one, so it appears
                // first in the item's list.
                bean.commentList.add(0, comment);

                // getItem uses the data index, but the change is notified at that index plus one,
                // e.g. item 3 refreshes adapter position 4.
                DynamicPage.getAdapter(page).notifyItemChanged(Integer.parseInt(params[1]) + 1);
            } else {
                ToastUtils.showMessage(cb.msg);
            }
        } else {
            ToastUtils.showMessage("操作失败");
        }
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
    }

    @Override
    public void onEmpty() {
    }
}
