/*
 * Reports a completed points task to the server and shows the points earned. postScore posts the
 * task id through MyOkhttp.scorePost inside a Runnable given to AppExecutor. If the activity is
 * still alive, it then passes the reply to DataUtils.checkScoreData on the UI thread and shows a
 * toast for any positive points.
 */
package net.prinelin.www.utils;

import android.app.Activity;

import com.google.gson.Gson;

import net.prinelin.www.bean.ScoreBean;
import app.util.AppExecutor;
import app.util.ToastUtils;

import okhttp3.FormBody;

public class ScoreTaskUtils {


    // 积分任务类型
    public static final int SIGN = 11;                // 签到
    public static final int READ_ARTICLE = 12;        // 浏览文章
    public static final int SEND_COMMENT = 13;        // 发送评论
    public static final int SHARE_ARTICLE = 14;       // 分享文章
    public static final int PRISE_ARTICLE = 15;       // 点赞文章
    public static final int COLLECTION_ARTICLE = 16;  // 收藏文章
    public static final int INVITE_FLASH = 17;
    public static final int ACCOUNT_SUB = 18;
    public static final int WATCH_VIDEO = 19;         // 观看视频
    public static final int PUBLISH_DYNAMIC = 20;      // 发布动态


    public static void postScore(int questId, Activity activity) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // questId goes in as text, and scorePost parses it back to an int, so READ_ARTICLE
                // sends {"questId":12}.
                FormBody.Builder builder = HttpUtils.getBuild().add("questId", String.valueOf(questId));
                String s = MyOkhttp.scorePost(Contast.scordPost, builder.build());

                // With a null or finishing activity, the score is still posted but the reply is
                // dropped and no toast appears.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkScoreData(s, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data, String msg) {
                                    ScoreBean scoreBean = new Gson().fromJson(data, ScoreBean.class);
                                    // A reply without data, or with zero points, shows nothing.
                                    // The fail and nul callbacks are left empty, so errors pass
                                    // silently.
                                    if (scoreBean != null && scoreBean.data != null && scoreBean.data.points > 0) {
                                        ToastUtils.showMessage("积分加 " + scoreBean.data.points);
                                    }
                                }

                                @Override
                                public void fail(String errMsg) {

                                }

                                @Override
                                public void nul() {

                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
