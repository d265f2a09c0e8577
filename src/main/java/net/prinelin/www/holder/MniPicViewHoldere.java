/*
 * Binds a news row that shows up to three pictures in a nested three-column grid above the title,
 * source, read count and time. Each bind builds a fresh RecyclerArrayAdapter of MniPicItemHolder
 * cells from the item's imgCollection, and tapping any picture opens WebViewActivity with the
 * item's title and url. The parent's context is kept for the adapter and the click intent.
 */
package net.prinelin.www.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.prinelin.www.R;
import net.prinelin.www.activity.WebViewActivity;
import net.prinelin.www.bean.ArticleListBean;

public class MniPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {

    public EasyRecyclerView recycler;
    public LinearLayout container;
    /**
     * Captured from the parent at construction and read through mniPicContext inside the click
     * listener.
     */
    public final Context context;
    public TextView title;
    public TextView source;
    public TextView readCount;
    public TextView pubTime;

    public MniPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.item_mni_pic_list);
        context = parent.getContext();
        container = $(R.id.ll_img_group);
        recycler = $(R.id.rv);
        title = $(R.id.tv_title);
        source = $(R.id.tv_source);
        readCount = $(R.id.tv_read_count);
        pubTime = $(R.id.tv_pubTime);
        // The grid layout manager is set once here; setData only swaps adapters.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recycler.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void setData(ArticleListBean.DataBean bean) {
        //图片
        if (bean.resources != null && bean.resources.imgCollection.length > 0) {
            container.setVisibility(View.VISIBLE);
            // A new adapter per bind means images from a recycled row are dropped along with the
            // old adapter.
            final RecyclerArrayAdapter<String> adapter = new RecyclerArrayAdapter<String>(context) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new MniPicItemHolder(parent);
                }
            };
            recycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Every picture opens the same article; the tapped position is not used.
                    Intent intent = new Intent(mniPicContext(MniPicViewHoldere.this), WebViewActivity.class);
                    intent.putExtra("title", bean.title);
                    intent.putExtra("url", bean.url);
                    mniPicContext(MniPicViewHoldere.this).startActivity(intent);
                }
            });
            String[] imgCollection = bean.resources.imgCollection;
            // Only the first three images are kept, e.g. five URLs become an array of the first
            // three; three or fewer are added as they are.
            if (imgCollection.length > 3) {
                String[] newArr = new String[3];
                System.arraycopy(imgCollection, 0, newArr, 0, 3);
                adapter.addAll(newArr);
            } else {
                adapter.addAll(imgCollection);
            }
        } else {
            container.setVisibility(View.GONE);
        }

        //标题
        if (!TextUtils.isEmpty(bean.title)) {
            title.setText(bean.title);
        }

        //来源
        if (!TextUtils.isEmpty(bean.source)) {
            source.setVisibility(View.GONE);
            source.setText(bean.source);
        } else {
            source.setVisibility(View.GONE);
        }

        //阅读数
        if (bean.readCnt < 200) {
            readCount.setVisibility(View.GONE);
        } else {
            readCount.setText(bean.readCnt + " 阅读");
            readCount.setVisibility(View.VISIBLE);
        }

        //时间
        if (!TextUtils.isEmpty(bean.pubTime)) {
            pubTime.setVisibility(View.VISIBLE);
            // Times longer than 10 characters show only characters 5 to 9.
            if (bean.pubTime.length() > 10) {
                pubTime.setText(bean.pubTime.substring(5,10));
            } else {
                pubTime.setText(bean.pubTime);
            }
        } else {
            pubTime.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor returning the holder's stored context, used by the anonymous click listener
     * to build and start the intent.
     */
    public static Context mniPicContext(MniPicViewHoldere holder) {
        return holder.context;
    }
}
