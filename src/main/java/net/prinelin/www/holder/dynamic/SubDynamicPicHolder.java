/*
 * Sizes and loads one cell of a post's image grid. The cell size follows the same image-count
 * cases that DynamicPicHolder uses for its column count, so cells and columns stay in step.
 */
package net.prinelin.www.holder.dynamic;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import app.glide.ImageLoadUtils;
import app.util.DensityUtils;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicListBean;

/**
 * One cell of a post's image grid. imageCount is the post's total image count.
 */
public class SubDynamicPicHolder extends BaseViewHolder<DynamicListBean.DataBean.MediaeBean> {
    public final int imageCount;

    public SubDynamicPicHolder(ViewGroup parent, int imageCount) {
        super(parent, R.layout.item_view_image);
        this.imageCount = imageCount;
    }

    @Override
    public void setData(DynamicListBean.DataBean.MediaeBean data) {
        // Example: a single image gets a 230dp square cell. With 2 or 4 images the height is 166dp
        // and the width is left to the layout. Any other count gets a 100dp height.
        switch (imageCount) {
            case 1:
                itemView.getLayoutParams().height = DensityUtils.dp2px(getContext(), 230f);
                itemView.getLayoutParams().width = DensityUtils.dp2px(getContext(), 230f);
                // A null or empty url is replaced with a fixed non-empty string before loading.
                // The size passed to the loader is the same number as the dp height set above.
                ImageLoadUtils.loadUrlSized(getContext(), TextUtils.isEmpty(data.url) ? "sss" : data.url, itemView, 230);
                break;
            case 2:
            case 4:
                itemView.getLayoutParams().height = DensityUtils.dp2px(getContext(), 166f);
                ImageLoadUtils.loadUrlSized(getContext(), TextUtils.isEmpty(data.url) ? "sss" : data.url, itemView, 166);
                break;
            default:
                itemView.getLayoutParams().height = DensityUtils.dp2px(getContext(), 100f);
                ImageLoadUtils.loadUrlSized(getContext(), TextUtils.isEmpty(data.url) ? "sss" : data.url, itemView, 100);
                break;
        }
    }
}
