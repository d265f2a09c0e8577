/*
 * Finishes submitting an article comment from the web view screen. On success it shows a
 * moderation notice, hides the keyboard for the comment field, clears the field and re-enables the
 * submit button. It then reloads the comments, logs an analytics event with the article's id,
 * channel, title and URL, and awards quest points. Both failure paths show a message and re-enable
 * the submit button, and neither clears the typed comment.
 */
package app.callback;

import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.KeyboardUtil;
import app.util.QuestRewardHelper;
import app.util.ToastUtils;

import net.prinelin.www.activity.WebViewActivity;

public class NewsCommentCallback implements ApiResponse.ResponseCallback {
    private final WebViewActivity activity;

    public NewsCommentCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response, String message) {
        ToastUtils.showMessage("您的评论已提交审核");
        KeyboardUtil.hideKeyboard(activity, WebViewActivity.getCommentEditText(activity));
        WebViewActivity.getCommentEditText(activity).setText("");
        WebViewActivity.getSubmitCommentView(activity).setEnabled(true);
        WebViewActivity.refreshComments(activity);
        AnalyticsTracker.logSearchEvent(WebViewActivity.getArticleId(activity),
                WebViewActivity.getChannelId(activity), WebViewActivity.getChannelName(activity),
                WebViewActivity.getArticleTitle(activity), WebViewActivity.getPageUrl(activity),
                "C01");
        QuestRewardHelper.awardQuestPoints(13, activity);
    }

    @Override
    public void onError(String error) {
        ToastUtils.showMessage(error);
        WebViewActivity.getSubmitCommentView(activity).setEnabled(true);
    }

    @Override
    public void onEmpty() {
        ToastUtils.showMessage("评论失败");
        WebViewActivity.getSubmitCommentView(activity).setEnabled(true);
    }
}
