/*
 * Binds a video article row: a MyVideoPlayer with a cover thumbnail, plus title, source, read
 * count and a shortened publish time. When resources is present, the player is set up in
 * list-window mode with its video URL and the cover loads if it is non-empty. When resources is
 * null, the player is set up with no video and the cover load is given null.
 */
package net.prinelin.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.widget.MyVideoPlayer;

public class VideoPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {

    public TextView titleView;
    public TextView sourceView;
    public TextView readCountView;
    public TextView timeView;
    public MyVideoPlayer videoPlayer;


    public VideoPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.item_video_pic);
        titleView = $(R.id.tv_title);
        sourceView = $(R.id.tv_org);
        readCountView = $(R.id.tv_read_count);
        timeView = $(R.id.tv_time);
        videoPlayer = $(R.id.mJzvd);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        // The scale type is set on every bind, so the thumbnail fills and crops whatever state the
        // view had before.
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //加载视频和封面
        if (bean.resources != null) {
            //加载封面图
            if (!TextUtils.isEmpty(bean.resources.videoCover)) {
                // An empty cover URL skips this load, so the thumbnail is not reloaded for that
                // bean.
                ImageLoadUtils.loadUrlTransformed(getContext(), bean.resources.videoCover, videoPlayer.thumbImageView);
            }
            // The video URL is passed as it is, and setUp runs whether or not the cover loaded.
            videoPlayer.setUp(bean.resources.video, JZVideoPlayer.SCREEN_WINDOW_LIST);
        } else {
            // No video: the player and cover drop what the row this view showed before had.
            videoPlayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_LIST);
            ImageLoadUtils.loadUrlTransformed(getContext(), null, videoPlayer.thumbImageView);
        }

        if (!TextUtils.isEmpty(bean.title)) {
            titleView.setText(bean.title);
        }
        if (!TextUtils.isEmpty(bean.source)) {
            sourceView.setVisibility(View.GONE);
            sourceView.setText(bean.source);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        // A count below 200 hides the view: 150 is hidden, while 1500 shows "1500 阅读".
        if (bean.readCnt < 200) {
            readCountView.setVisibility(View.GONE);
        } else {
            readCountView.setText(bean.readCnt + " 阅读");
            readCountView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(bean.pubTime)) {
            timeView.setVisibility(View.VISIBLE);
            // Longer strings keep indexes 5 to 9, so a yyyy-MM-dd HH:mm value shows MM-dd; strings
            // of ten characters or fewer are shown whole.
            if (bean.pubTime.length() > 10) {
                timeView.setText(bean.pubTime.substring(5, 10));
            } else {
                timeView.setText(bean.pubTime);
            }
        } else {
            timeView.setVisibility(View.GONE);
        }
    }
}
