/*
 * Shows an item's dataBeans entries as a titled image Banner; tapping a slide logs analytics and
 * opens WebViewActivity for the entry at that position.
 */
package net.prinelin.www.holder;

import android.content.Intent;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.xw.banner.Banner;

import com.xw.banner.TitleData;

import app.util.AnalyticsTracker;
import app.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

/**
 * Description: 横向滑动图片
 */

public class HorSlideImageHolder extends BaseViewHolder<ArticleListBean.DataBean> {


    public Banner banner;

    /**
     * Only the Banner view is looked up here; all its content is supplied in setData.
     */
    public HorSlideImageHolder(ViewGroup parent) {
        super(parent, R.layout.banner_normal);
        banner = $(R.id.banner);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        List<ArticleListBean.DataBean> dataBeans = bean.dataBeans;

        // One TitleData per entry, in list order, so title n matches image n.
        List<TitleData> titleList = new ArrayList<>();
        for (ArticleListBean.DataBean item : dataBeans) {
            titleList.add(new TitleData(item.title));
        }
        // The entries themselves are passed as the images, so the Banner's image loader must
        // accept DataBean objects.
        banner.setImages(dataBeans);
        banner.setBannerTitles(titleList);
        banner.start();
        // position indexes dataBeans directly, e.g. tapping the third slide opens
        // dataBeans.get(2).
        banner.setOnBannerListener(position -> {
            ArticleListBean.DataBean data = dataBeans.get(position);
            AnalyticsTracker.logNewsClickEvent(data.id + "", data.classId + "", "推荐", data.title, "C01");
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", data.title);
            // The url is passed unchanged; adding an empty string only turns it into a string.
            intent.putExtra("url", data.url + "");
            intent.putExtra("id", data.id + "");
            intent.putExtra("channelId", data.classId + "");
            intent.putExtra("channelName", "推荐");
            getContext().startActivity(intent);
        });
    }




}
