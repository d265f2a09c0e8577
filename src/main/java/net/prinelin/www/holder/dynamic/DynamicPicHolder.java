/*
 * Feed row for a post with images. After the base bind, it lays out bean.mediae in a grid that
 * does not scroll on its own, and a tap on an image opens the full-screen viewer. The column count
 * depends on the image count, and DynamicPicAdapter receives that same count, which
 * SubDynamicPicHolder uses to size each cell.
 */
package net.prinelin.www.holder.dynamic;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.prinelin.www.R;
import net.prinelin.www.activity.ImageDetailActivity;
import net.prinelin.www.adapter.DynamicPicAdapter;
import net.prinelin.www.bean.DynamicListBean;

public class DynamicPicHolder extends BaseDynamicHolder {
    public EasyRecyclerView picList;

    public DynamicPicHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_dynamic_pic);
        picList = $(R.id.pic_list);
    }

    @Override
    public void setData(DynamicListBean.DataBean bean) {
        super.setData(bean);
        // The grid never scrolls on its own, so all of its rows show inside the outer feed. The
        // span count given here is replaced by the switch below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        int size = bean.mediae.size();
        // Example: 1 image gives 1 column, and 2 or 4 images give 2 columns (four show as 2x2).
        // Any other count, including 3, 5 or more, uses 3 columns.
        switch (size) {
            case 1:
                layoutManager.setSpanCount(1);
                break;
            case 2:
            case 4:
                layoutManager.setSpanCount(2);
                break;
            default:
                layoutManager.setSpanCount(3);
                break;
        }
        picList.setLayoutManager(layoutManager);
        RecyclerArrayAdapter<DynamicListBean.DataBean.MediaeBean> adapter = new DynamicPicAdapter(getContext(), bean.mediae.size());
        picList.setAdapter(adapter);
        adapter.addAll(bean.mediae);
        // The viewer receives every image URL in post order under "imgs", plus the tapped index
        // under "pos".
        adapter.setOnItemClickListener(position -> {
            ArrayList<String> imgs = new ArrayList<>();
            for (DynamicListBean.DataBean.MediaeBean mediaeBean : bean.mediae) {
                imgs.add(mediaeBean.url);
            }
            getContext().startActivity(new Intent(getContext(), ImageDetailActivity.class).putExtra("pos", position).putStringArrayListExtra("imgs", imgs));
        });
    }
}
