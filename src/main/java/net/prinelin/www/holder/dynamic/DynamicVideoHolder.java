/*
 * Feed row for a video post. After the base bind, it shows a thumbnail for the first media entry.
 * A tap opens the player with that entry's url, and a long press broadcasts a request to save it.
 * The broadcast action depends on whether the hosting activity is the search activity.
 */
package net.prinelin.www.holder.dynamic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.activity.PlayVideoActivity;
import net.prinelin.www.bean.DynamicListBean;

public class DynamicVideoHolder extends BaseDynamicHolder implements View.OnLongClickListener {
    public ImageView thumbView;

    public DynamicVideoHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_dynamic_video);
        thumbView = $(R.id.iv_video);
    }

    @Override
    public void setData(DynamicListBean.DataBean bean) {
        super.setData(bean);
        // Only the first media entry is used, so mediae must contain at least one item.
        DynamicListBean.DataBean.MediaeBean mediaeBean = bean.mediae.get(0);
        ImageLoadUtils.loadUrlFitCenterPlaceholder(getContext(), mediaeBean.url, thumbView);
        // A long press asks to save the video, whose url onLongClick reads from the tag.
        thumbView.setTag(mediaeBean.url);
        thumbView.setOnLongClickListener(this);
        thumbView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PlayVideoActivity.class);
            intent.putExtra("path", mediaeBean.url);
            getContext().startActivity(intent);
        });
    }

    @Override
    public boolean onLongClick(View v) {
        String url = (String) thumbView.getTag();
        // Inside DynamicSearchActivity the action is "saveVideoOnActivity"; every other host gets
        // "saveVideo". Both carry the url under "path".
        if (getContext() instanceof DynamicSearchActivity) {
            getContext().sendBroadcast(new Intent("saveVideoOnActivity").putExtra("path", url));
        } else {
            getContext().sendBroadcast(new Intent("saveVideo").putExtra("path", url));
        }
        // Returning true consumes the long press, so the tap handler that opens the player does
        // not also fire.
        return true;
    }
}
