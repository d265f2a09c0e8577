package net.prinelin.www.holder.dynamic;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.AppExecutor;
import app.util.HttpClient;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicDetailBean;
import net.prinelin.www.bean.DynamicListBean;

/**
 * Forwarded post. The url of the first media entry is fetched, and the avatar and content it
 * returns fill avatarView2 and contentView2.
 */
public class DynamicTransHolder extends BaseDynamicHolder {
    public ImageView avatarView2;
    public TextView contentView2;

    public DynamicTransHolder(ViewGroup parent) {
        super(parent, R.layout.item_view_dynamic_trans);
        avatarView2 = $(R.id.iv_image);
        contentView2 = $(R.id.tv_sentence_content);
    }

    @Override
    public void setData(DynamicListBean.DataBean bean) {
        super.setData(bean);
        // Requires at least one media entry, since get(0) throws on an empty list.
        loadTransDetail(bean.mediae.get(0).url);
    }

    /**
     * Runs on every bind: fetched off the UI thread and applied on it. The avatar is set only when
     * the detail has an author; the content text is always replaced. Error and empty responses
     * leave both views as they were, and so does a response that comes after the holder was bound
     * to another post.
     */
    public final void loadTransDetail(final String url) {
        final DynamicListBean.DataBean post = bean;
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.get(url);
                Activity activity = (Activity) getContext();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bean != post) return;
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                DynamicDetailBean dataBean = new Gson().fromJson(data, DynamicDetailBean.class);
                                if (dataBean.data.author != null) {
                                    ImageLoadUtils.loadUrlTransformed(getContext(), dataBean.data.author.avatar, avatarView2);
                                }
                                contentView2.setText(dataBean.data.content);
                            }
                            @Override
                            public void onError(String message) {}
                            @Override
                            public void onEmpty() {}
                        });
                    }
                });
            }
        });
    }
}
