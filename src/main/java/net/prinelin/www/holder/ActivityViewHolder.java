/*
 * Binds one activity-list item from an ArticleListBean.DataBean into the views of item_activity:
 * the constructor looks up the image, state, target, count and title views once, and setData fills
 * them each time the list binds a row.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.view.RoundImageView;

/**
 * Description: 活动项
 */

public class ActivityViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    public RoundImageView image;
    public TextView state;
    public TextView target;
    public TextView signedCount;
    public TextView title;

    public ActivityViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_activity);
        image = $(R.id.riv);
        state = $(R.id.tv_actState);
        target = $(R.id.tv_target);
        signedCount = $(R.id.tv_signedCount);
        title = $(R.id.tv_title);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        // The image is loaded only when both resources and its smallImg are present; otherwise the
        // view keeps whatever an earlier bind left in it.
        if (data.resources != null && data.resources.smallImg != null) {
            ImageLoadUtils.loadUrlTransformed(getContext(), data.resources.smallImg, image);
        }
        if (!TextUtils.isEmpty(data.title)) {
            title.setText(data.title);
        }
        ArticleListBean.ActivityBean info = data.activityInfo;
        if (info != null) {
            // Only states 1, 2 and 3 set a label; any other value leaves the state text as it was.
            switch (info.state) {
                case 1:
                    state.setText("招募中");
                    break;
                case 2:
                    state.setText("进行中");
                    break;
                case 3:
                    state.setText("已结束");
                    break;
            }
            // These lines run only when activityInfo is non-null, so without it the target and
            // count views are not updated.
            target.setText("目标：" + info.target);
            signedCount.setText("岗位：" + info.signed + "人");
        }
    }

}
