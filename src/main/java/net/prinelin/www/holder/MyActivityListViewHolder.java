/*
 * Binds one joined-activity row: title, organizer, times, address, a status label and colour
 * picked from the state code, and a cancel button. A tap on the button builds a progress dialog,
 * shows it on the UI thread and queues a CancelSignUpTask on AppExecutor. That task and its result
 * runnable then dismiss the dialog, toast the outcome and, on success, refresh MyActivityActivity.
 */
package net.prinelin.www.holder;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.util.AppExecutor;

import net.prinelin.www.R;
import net.prinelin.www.activity.MyActivityActivity;
import net.prinelin.www.bean.JoinActivityListBean;

public class MyActivityListViewHolder extends BaseViewHolder<JoinActivityListBean.DataBean> {

    public TextView titleView;
    public TextView organizerView;
    public TextView beginTimeView;
    public TextView signUpEndView;
    public TextView addressView;
    public TextView endTimeView;
    public TextView statusView;
    public TextView cancelView;
    public ImageView stateColorView; //状态颜色


    public MyActivityListViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_my_activity);
        // Views are looked up once per holder and reused each time setData binds a new bean to
        // this recycled row.
        titleView = $(2131296976);
        organizerView = $(R.id.organizer_tv);
        beginTimeView = $(R.id.begin_time_tv);
        signUpEndView = $(R.id.sign_up_end_tv);
        addressView = $(R.id.address_tv);
        endTimeView = $(R.id.end_time_fb);
        statusView = $(R.id.status_tv);
        cancelView = $(R.id.cancel_tv);

        stateColorView = $(R.id.stateColorView);
    }

    /**
     * 取消报名按钮点击事件
     * @param holder
     * @param activityId
     */
    public static void cancelSignUpFromClick(MyActivityListViewHolder holder, int activityId) {
        holder.cancelSignUp(activityId);
    }
    /**
     * The dialog is created here and passed into the task, so the runnable that handles the result
     * is the one that dismisses it.
     */
    public final void cancelSignUp(final int activityId) {
    	// The holder's context must be a MyActivityActivity, or this cast throws
    	// ClassCastException.
    	final MyActivityActivity activity = (MyActivityActivity) getContext();
    	final ProgressDialog dialog = new ProgressDialog(activity, 2131886083);
        dialog.setMessage("取消报名中...");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is skipped while the activity is finishing, because a dialog cannot be
                // attached to a window that is going away.
                if(dialog != null && !activity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        // The request runs on the executor, so the click handler returns at once and the UI thread
        // is not held during the network call.
        AppExecutor.getInstance().execute(new CancelSignUpTask(this, activityId, activity, dialog));
    }

    @Override
    public void setData(final JoinActivityListBean.DataBean bean) {
        // Concatenating with an empty string makes a null field show as the text null instead of
        // passing null to setText.
        titleView.setText(bean.title+"");
        organizerView.setText(bean.organizer+"");
        beginTimeView.setText(bean.beginTime+"");
        signUpEndView.setText(bean.signUpEnd+"");
        addressView.setText(bean.address+"");
        endTimeView.setText(bean.endTime+"");
        cancelView.setText("取消报名");

        // A state outside 1 to 3 matches no case, so the colour and status text keep whatever the
        // recycled view showed before.
        switch (bean.state) {
            case 1://待审核
                stateColorView.setBackgroundColor(Color.BLUE);
                statusView.setText("待审核");
                break;
            case 2://已通过
                stateColorView.setBackgroundColor(Color.GREEN);
                statusView.setText("已通过");
                break;
            case 3://已拒绝
                stateColorView.setBackgroundColor(Color.YELLOW);
                statusView.setText("已拒绝");
                break;
        }

        // A new listener on each bind captures this bean, so a recycled view cancels the activity
        // it currently shows.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSignUpFromClick(MyActivityListViewHolder.this, bean.activity_id);
            }
        });
    }
}
