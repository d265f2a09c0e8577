/*
 * RecyclerView adapter that shows one tile per article, with the article's small image and its
 * title, inflated from atlas_news_item_layout. It keeps the caller's list rather than a copy, so a
 * later change to that list appears only after a notify call. Each article's resources must be
 * non-null when its tile is bound.
 */
package net.prinelin.www.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.glide.ImageLoadUtils;

import java.util.List;

import net.prinelin.www.R;

public class AtlasAdapter extends RecyclerView.Adapter<AtlasAdapter.ViewHolder> {

    public Context context;
    public List<ArticleListBean.DataBean> dataBeans;

    public AtlasAdapter(Context context, List<ArticleListBean.DataBean> dataBeans) {
        this.context = context;
        this.dataBeans = dataBeans;

    }

    @Override
    public int getItemCount() {
        // One tile per list element, with no extra header or footer tiles.
        return dataBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        ArticleListBean.DataBean articleBean = dataBeans.get(position);
        // Reads resources.smallImg directly, so an article without resources throws here.
        ImageLoadUtils.loadUrlTransformed(context, articleBean.resources.smallImg, viewHolder.ivMain);
        viewHolder.tvTitle.setText(articleBean.title);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.atlas_news_item_layout, viewGroup, false);
        return new ViewHolder(layout);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivMain;
        public TextView tvTitle;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivMain = itemView.findViewById(R.id.ivPicture);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
