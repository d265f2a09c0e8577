/*
 * Shows an article's comment count in the web view screen's count label. It parses the reply with
 * Gson into a comment list and writes that list's size. Any error, empty reply or missing list
 * sets the label to "0".
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;

import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.NewsCommentListBean;

public class CommentCountCallback implements ApiResponse.ResponseCallback {
    private final WebViewActivity activity;

    public CommentCountCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        NewsCommentListBean newsCommentListBean = gson.fromJson(response, NewsCommentListBean.class);
        if (newsCommentListBean != null && newsCommentListBean.data != null
                && newsCommentListBean.data.size() > 0) {
            // The label shows the size of the returned list: a reply with 7 entries shows "7". No
            // separate total field is read.
            WebViewActivity.getCommentCountView(activity).setText(newsCommentListBean.data.size() + "");
        } else {
            WebViewActivity.getCommentCountView(activity).setText("0");
        }
    }

    @Override
    public void onError(String error) {
        WebViewActivity.getCommentCountView(activity).setText("0");
    }

    @Override
    public void onEmpty() {
        WebViewActivity.getCommentCountView(activity).setText("0");
    }
}
