/*
 * Maps each news feed item to one of several row layouts by the item's numeric type field. The
 * base adapter asks getViewType for a position and passes that number to OnCreateViewHolder, which
 * builds the matching holder. Binding the item's content is left to each holder.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.holder.BannerViewHolder;
import net.prinelin.www.holder.BigPicViewHoldere;
import net.prinelin.www.holder.EmptyHolder;
import net.prinelin.www.holder.FirstOneHolder;
import net.prinelin.www.holder.HorSlideHolder;
import net.prinelin.www.holder.HorSlideImageHolder;
import net.prinelin.www.holder.LittlePicViewHoldere;
import net.prinelin.www.holder.MniPicViewHoldere;
import net.prinelin.www.holder.TitleNewsViewHolder;
import net.prinelin.www.holder.TopicViewHolder;
import net.prinelin.www.holder.VerHotPointHolder;
import net.prinelin.www.holder.VideoPicViewHoldere;
import net.prinelin.www.holder.VideoPicViewHoldere2;
import net.prinelin.www.holder.dynamic.TwoDataAfter5ViewHolder;

public class BaseNewsAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
    public BaseNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<ArticleListBean.DataBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 8 and 13 both build a TwoDataAfter5ViewHolder, so they share one layout. Type -1
        // is reserved for a missing item.
        switch (viewType) {
            case -1: {
                return new EmptyHolder(parent);
            }

            case 0: {
                return new TitleNewsViewHolder(parent);
            }

            case 1: {
                return new LittlePicViewHoldere(parent);
            }
            case 2: {
                return new BigPicViewHoldere(parent);
            }
            case 3: {
                return new MniPicViewHoldere(parent);
            }
            case 4: { // 视频
                return new VideoPicViewHoldere(parent);
            }

            case 5: { //topic
                return new TopicViewHolder(parent);
            }
            case 6: {
                return new BannerViewHolder(parent);
            }

            case 7: {
                return new VideoPicViewHoldere2(parent);
            }
            case 8: {
                return new TwoDataAfter5ViewHolder(parent);
            }
            case 9: {
                return new FirstOneHolder(parent);
            }
            case 10: {
                return new HorSlideHolder(parent);
            }
            case 11: {
                return new HorSlideImageHolder(parent);
            }
            case 12: {
                return new VerHotPointHolder(parent);
            }
            case 13: {
                return new TwoDataAfter5ViewHolder(parent);
            }

            // Any type outside -1 through 13 throws here. A feed item with, say, type 14 stops row
            // creation rather than being skipped.
            default: {
                throw new InvalidParameterException();
            }
        }
    }
    @Override
    public int getViewType(int position) {

        ArticleListBean.DataBean dataBean = getItem(position);
        // A null item gets -1, so it is drawn by EmptyHolder instead of being read. Otherwise the
        // raw type is returned unchanged; for example, type 4 becomes a VideoPicViewHoldere row.
        if (dataBean == null) {
            return -1;
        }
        return dataBean.type;
    }
}
