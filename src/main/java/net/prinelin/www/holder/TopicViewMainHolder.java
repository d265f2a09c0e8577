/*
 * Binds a topic from TopicListBean into the item_topic layout that TopicViewHolder also uses,
 * showing the topic's image and its name.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.TopicListBean;
import net.prinelin.www.view.RoundImageView;

public class TopicViewMainHolder extends BaseViewHolder<TopicListBean.DataBean> {

    public TextView nameView;
    public RoundImageView coverView;

    public TopicViewMainHolder(ViewGroup parent) {
        super(parent, R.layout.item_topic);
        nameView = $(R.id.tv_title);
        coverView = $(R.id.iv_cover);
    }

    @Override
    public void setData(TopicListBean.DataBean bean) {
        if(TextUtils.isEmpty(bean.img)){
            // An empty img is overwritten in the bean with a fixed non-empty string before
            // loading, so the bean keeps the change afterwards.
            bean.img = "sss";
        }
            ImageLoadUtils.loadUrlTransformed(App.getInstance(), bean.img, coverView);
        // An empty name leaves the previous text on a recycled view.
        if(!TextUtils.isEmpty(bean.name)) {
            nameView.setText(bean.name);
        }
    }
}
