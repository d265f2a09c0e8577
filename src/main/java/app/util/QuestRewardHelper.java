/*
 * Reports a completed quest to ApiUrls.QUEST_POINTS on a shared pool thread. If the activity is
 * still alive, it then handles the reply on the UI thread without the login redirect and shows a
 * toast with the points gained. Errors and empty replies are ignored.
 */
package app.util;

import okhttp3.FormBody;
import android.app.Activity;

import com.google.gson.Gson;

import net.prinelin.www.bean.ScoreBean;

public class QuestRewardHelper {
    /** 提交任务，获得积分时提示 */
    public static void awardQuestPoints(final int questId, Activity activity) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("questId", String.valueOf(questId));
                final String response = HttpClient.putNumeric(ApiUrls.QUEST_POINTS, builder.build());
                // The check runs after the network call returns, so an activity that finished in
                // the meantime gets no UI work.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResultNoLoginRedirect(response, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    // Here the data string from the callback is parsed, not the
                                    // full response.
                                    ScoreBean s = new Gson().fromJson(data, ScoreBean.class);
                                    // A reply with zero or negative points shows nothing.
                                    if (s != null && s.data != null && s.data.points > 0) {
                                        ToastUtils.showMessage("积分加 " + s.data.points);
                                    }
                                }
                                @Override
                                public void onError(String message) {}
                                @Override
                                public void onEmpty() {}
                            });
                        }
                    });
                }
            }
        });
    }
}
