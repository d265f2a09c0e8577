/*
 * Shows the comments on a dynamic post, one row per comment with avatar, nickname, time and text.
 * The inner holder is non-static so it can use the adapter's two date formats, which every row
 * this adapter creates shares.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.glide.ImageLoadUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicListBean;

public class CommentAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.CommentListBean> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.CommentListBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(parent);
    }

    /**
     * Parses the server's time string. The result is reformatted with dateCnFormat below, which
     * drops the seconds and leaves no leading zeros on month and day.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public SimpleDateFormat dateCnFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);

    /**
     * Each row reads its views once at construction and fills them from one CommentListBean in
     * setData.
     */
    public class CommentViewHolder extends BaseViewHolder<DynamicListBean.DataBean.CommentListBean> {
        public ImageView badgeView = $(R.id.TA_badge);
        public ImageView avatarView = $(R.id.avatar);

        public TextView nicknameView = $(R.id.nickname);
        public TextView timeView = $(R.id.time);
        public TextView contentView = $(R.id.content);

        public CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment_holder_view);
        }

        @Override
        public void setData(DynamicListBean.DataBean.CommentListBean data) {

            if (getAdapterPosition() == 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            // The commenter object must be present. Its avatar URL is loaded into the image view
            // through the shared rounded loader.
            ImageLoadUtils.loadUrlRounded(getContext(), data.commenter.avatar, avatarView, 3);

            try {
                // Converts the timestamp between the two patterns. If the string does not match
                // yyyy-MM-dd HH:mm:ss, the catch shows the original string unchanged, so the time
                // field is still filled.
                timeView.setText(dateCnFormat.format(dateTimeFormat.parse(data.addTime)));
            } catch (ParseException e) {
                e.printStackTrace();
                timeView.setText(data.addTime);
            }
            nicknameView.setText(data.commenter.nickname);
            contentView.setText(data.content);
        }
    }
}
