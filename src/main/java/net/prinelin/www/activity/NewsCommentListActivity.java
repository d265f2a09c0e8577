/*
 * Shows the comments of one article and lets the user like a comment; the article id comes from
 * the intent extra articleId. onCreate reads the id, builds the list in initView and calls
 * getData. getData fetches the comment list on a worker thread and passes the response to
 * NewsCommentListCallback on the UI thread. Tapping a row's like area calls requestLike only for
 * comments not yet liked, and the PUT result goes to CommentLikeCallback with the row position.
 * The adapter and view holder are inner, non-static classes so they can reach the activity's
 * commentAdapter and requestLike.
 */
package net.prinelin.www.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.callback.CommentLikeCallback;
import app.callback.NewsCommentListCallback;
import app.glide.ImageLoadUtils;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.HttpClient;

import net.prinelin.www.R;
import net.prinelin.www.bean.NewsCommentListBean;
import net.prinelin.www.view.CircularImage;
import net.prinelin.www.widget.HeadLayout;

/**
 * 评论列表
 */
public class NewsCommentListActivity extends BaseActivity {

    public CommentAdapter2 commentAdapter;

    public String articleId;

    /**
     * Returns the given activity's adapter, which is null until initView has run.
     */
    public static CommentAdapter2 getCommentAdapter(NewsCommentListActivity activity) {
        return activity.commentAdapter;
    }

    public final void getData() {

        // 在子线程执行网络请求
        AppExecutor.getInstance().execute(() -> {
            // The URL is ARTICLE_COMMENTS_BASE, then articleId, then /comments, and no paging
            // parameters are sent. articleId must already be set, which is why onCreate reads it
            // before calling getData.
            String response = HttpClient.get(ApiUrls.ARTICLE_COMMENTS_BASE + articleId + "/comments");
            // 返回主线程更新UI
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new NewsCommentListCallback(NewsCommentListActivity.this)));
        });
    }

    public final void initView() {
        HeadLayout headLayout = findViewById(R.id.headLayout);
        EasyRecyclerView recyclerView = findViewById(R.id.recyclerView);

        headLayout.setTitle("评论列表");
        headLayout.ivClick(v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(NewsCommentListActivity.this));
        recyclerView.setRefreshingColorResources(R.color.color_theme);
        commentAdapter = new CommentAdapter2(NewsCommentListActivity.this);
        recyclerView.setAdapterWithProgress(commentAdapter);
        // Only a no-more footer and an error view are set, with no load-more listener, so the
        // whole list comes from one request.
        commentAdapter.setNoMore(R.layout.view_nomore);
        commentAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                commentAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Clicking the error view reloads the whole list, while merely showing it only
                // calls resumeMore.
                getData();
            }
        });
        commentAdapter.setOnItemClickListener(position -> {

        });
    }




    /**
     * The item id is read from the adapter on the worker thread when the URL is built. The same
     * position is then handed to CommentLikeCallback, so both steps refer to the row at that index
     * when the response arrives.
     */
    public final void requestLike(int position) {
        // 在子线程执行网络请求
        AppExecutor.getInstance().execute(() -> {
            // The PUT has an empty body; the comment is identified only by the path
            // articleId/comments/id/like.
            String response = HttpClient.putEmpty(ApiUrls.COMMENT_LIKE_BASE + articleId + "/comments/"
                    + commentAdapter.getItem(position).id + "/like");
            // 返回主线程更新UI
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new CommentLikeCallback(this, position)));
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comment_list);

        // articleId is read before initView and getData because getData builds the request URL
        // from it.
        articleId = getIntent().getStringExtra("articleId");
        initView();
        getData();
    }


    /**
     * Holds NewsCommentListBean.DataBean items and creates a CommentViewHolder for every view
     * type.
     */
    public class CommentAdapter2 extends RecyclerArrayAdapter<NewsCommentListBean.DataBean> {

        public CommentAdapter2(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<NewsCommentListBean.DataBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(parent);
        }
    }

    /**
     * Fills one item_comment row from a comment and handles taps on its like area.
     */
    public class CommentViewHolder extends BaseViewHolder<NewsCommentListBean.DataBean> {
        public final CircularImage avatarImage;//头像
        public final TextView nickNameText;//昵称
        public final TextView timeText;//时间
        public final TextView likeCountText;//点赞数量
        public final ImageView likeIcon;//点赞的图标
        public final TextView contentText;//内容

        public CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);

            avatarImage = $(R.id.avatar);
            nickNameText = $(R.id.nickName);
            timeText = $(R.id.time);
            likeCountText = $(R.id.likeCount);
            likeIcon = $(R.id.likeIcon);
            contentText = $(R.id.content);
            LinearLayout llLike = $(R.id.ll_like);
            llLike.setOnClickListener(view -> {
                // The position is taken at tap time, not at bind time, so the tap reaches the item
                // now in that row. A comment already marked isLiked sends no request.
                if (!commentAdapter.getItem(getAdapterPosition()).isLiked) {
                    // 点赞
                    requestLike(getAdapterPosition());
                }
            });
        }

        @Override
        public void setData(NewsCommentListBean.DataBean data) {
            // Avatar and nickname are set only when commenter is present; otherwise those views
            // keep what a recycled row last showed.
            if (data.commenter != null) {
                ImageLoadUtils.loadUrlTransformed(getContext(), data.commenter.avatar, avatarImage);
                nickNameText.setText(data.commenter.nickName);
            }
            timeText.setText(data.addTime);
            likeCountText.setText(String.valueOf(data.likeCount));
            contentText.setText(data.content);
            // The icon follows isLiked, the same flag that gates requestLike in the click handler
            // above.
            likeIcon.setBackgroundResource(data.isLiked ? R.drawable.icon_dianzan_yes : R.drawable.icon_dianzan_not);
        }
    }
}
