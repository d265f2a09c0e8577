/*
 * Binds one feed post (DynamicListBean.DataBean) into a list row. The row shows the author's
 * avatar and nickname, linkified content, a relative post time, the like state, and an optional
 * area that lists likers and comments. setData stores the post in bean, and every later action
 * reads it from there: onClick, the comment menu, the delete and load requests. showExtras builds
 * fresh adapters for likers and comments, and adds a footer that loads the full comment list when
 * only some comments are present. Network calls run on AppExecutor and apply their results on the
 * activity's UI thread. Subclasses call super.setData and then bind their own media views.
 */
package net.prinelin.www.holder.dynamic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.glide.ImageLoadUtils;
import app.text.span.LinkTouchListener;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DensityUtils;
import app.util.HttpClient;
import app.util.LinkifyUtils;
import app.util.TimeFormatUtils;
import app.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.prinelin.www.R;
import net.prinelin.www.adapter.CommentAdapter;
import net.prinelin.www.adapter.PriseAdapter;
import net.prinelin.www.bean.DynamicCommentListBean;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.widget.ListItemMenu;

import org.jetbrains.annotations.NotNull;

public class BaseDynamicHolder extends BaseViewHolder<DynamicListBean.DataBean> implements View.OnClickListener {
    /**
     * The post currently bound to this row. Only setBean writes it, and setData calls setBean
     * first, so handlers that run later see whichever post was bound last.
     */
    public DynamicListBean.DataBean bean;
    /**
     * Receives every tap that onClick forwards. While it is null, taps on the row's controls do
     * nothing.
     */
    public OnChildClickListener clickListener;
    /**
     * Parses bean.addTime, so server times must match this pattern. If parsing fails, the time
     * view keeps whatever text it had before.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public ImageView avatarView, likeButton;
    public TextView nicknameView, timeView, contentView, stateView, deleteView;
    public LinearLayout shareLayout, commentLayout, likeLayout, actionBar, likeContainer, commentArea;
    public EasyRecyclerView likerList, commentList;
    public View divider;

    /**
     * Looks up every child view once. res must be a layout that contains each of these ids,
     * because setData and showExtras use the views without null checks.
     */
    public BaseDynamicHolder(ViewGroup parent, int res) {
        super(parent, res);
        avatarView = $(R.id.iv_album_art);
        nicknameView = $(R.id.song_name);
        likeButton = $(R.id.player_love);
        timeView = $(R.id.tv_time);
        contentView = $(R.id.tv_read);
        actionBar = $(R.id.all_controller);
        shareLayout = $(R.id.controller_layout5);
        stateView = $(R.id.player_open_album);
        commentLayout = $(R.id.controller_layout1);
        likeLayout = $(R.id.controller_layout2);
        likeContainer = $(R.id.like_container);
        likerList = $(R.id.likes_list);
        commentList = $(R.id.comment_list);
        deleteView = $(R.id.player_pic);

        divider = $(R.id.divider);
        commentArea = $(R.id.comments_area);
    }

    @Override
    public void setData(DynamicListBean.DataBean bean) {
        setBean(bean);
        // The pink icon marks a post the user has liked, and the grey icon one they have not. It
        // is set on every bind, so a recycled row never keeps the old state.
        likeButton.setBackgroundResource(bean.isLiked ? R.drawable.icon_favor_pink : R.drawable.icon_favor_grey);
        ImageLoadUtils.loadUrlRounded(getContext(), bean.author.avatar, avatarView, 3);
        nicknameView.setText(bean.author.nickname);
        // Line breaks arrive as a backslash followed by n. For example, the stored text a\nb
        // becomes two lines, a and b, before the link spans are built.
        String text = bean.content.replace("\\n", "\n");
        contentView.setText(LinkifyUtils.buildLinkedText(text, LinkifyUtils.LinkType.FEED));
        // Installed on every bind so that taps on the link spans in the content fire.
        contentView.setOnTouchListener(new LinkTouchListener());
        try {
            timeView.setText(TimeFormatUtils.formatRelativeTime(dateFormat.parse(bean.addTime), true));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: with 0 comments and 0 likes the whole area is hidden. With 2 comments and 0
        // likes, showExtras shows the area with only the comment list.
        if (bean.comments + bean.likes <= 0) {
            commentArea.setVisibility(View.GONE);
        } else {
            showExtras(bean);
        }
        // A state of 0 hides the state label, and any other value shows it.
        stateView.setVisibility(bean.state == 0 ? View.GONE : View.VISIBLE);

        // All six controls share this holder as their listener. onClick passes the tapped View
        // along, and the receiver tells the controls apart by that View.
        actionBar.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // The author id is turned into a string so it can be compared with the stored user id.
        // Only the author of the post sees the delete control.
        String userId = AppPrefs.getUserId();
        if (userId.equals("" + bean.author.id)) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the request on AppExecutor and applies the result on the UI thread. pos is the
     * comment's index in bean.commentList when the menu was opened. On success the count drops by
     * one and that entry is removed from that post, even if this holder shows another one by then.
     * Error and empty responses change nothing.
     */
    public final void deleteComment(final int id, final int pos, final CommentAdapter commentAdapter) {
        // Captures the post at call time. The request URL and the count change then target this
        // post even if the row is rebound before the response arrives.
        final DynamicListBean.DataBean post = bean;
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sent as a POST with an empty form body to the comment's path under the post's
                // path. This call blocks, which is why it runs on the executor.
                String result = HttpClient.post(ApiUrls.DYNAMICS + "/" + post.id + "/comments/" + id, ClientFactory.newFormBuilder().build());
                // Views may only be changed on the UI thread, so the result is handed back through
                // the hosting activity.
                Activity activity = (Activity) getContext();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                post.comments--;
                                post.commentList.remove(pos);
                                // Rebinding rebuilds both adapters and the comment area from the
                                // updated data, rather than editing the list that is on screen.
                                setData(bean);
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

    /**
     * setData calls this only when comments plus likes is above zero. Each call makes new layout
     * managers and adapters, so a recycled row carries nothing over from the post it showed
     * before.
     */
    public final void showExtras(@NotNull DynamicListBean.DataBean bean) {
        commentArea.setVisibility(View.VISIBLE);
        if (bean.comments == 0) {
            commentList.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.VISIBLE);
        }
        if (bean.likes == 0) {
            likeContainer.setVisibility(View.GONE);
        } else {
            likeContainer.setVisibility(View.VISIBLE);
        }
        // The divider separates the two sections, so it shows only when both are visible. Example:
        // 3 comments and 1 like show it; 3 comments and 0 likes hide it.
        if (bean.comments == 0 || bean.likes == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        likerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Vertical scrolling is turned off so that the comment list grows to fit all of its rows
        // inside the outer feed, instead of scrolling on its own.
        commentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        RecyclerArrayAdapter<DynamicListBean.DataBean.LikerListBean> likerAdapter = new PriseAdapter(getContext());
        likerList.setAdapter(likerAdapter);
        likerAdapter.clear();
        likerAdapter.addAll(bean.likerList);
        CommentAdapter commentAdapter = new CommentAdapter(getContext());
        commentList.setAdapter(commentAdapter);
        commentAdapter.clear();
        commentAdapter.addAll(bean.commentList);
        // A long press opens the copy/delete menu for that comment. Returning true consumes the
        // press.
        commentAdapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                showCommentMenu(position, commentAdapter);
                return true;
            }
        });
        // Example: if commentList holds 3 entries and comments is 10, a footer is added, and a tap
        // on it fetches all 10. Once the list is complete, any footer is removed.
        if (bean.commentList.size() < bean.comments) {
            commentAdapter.addFooter(new CommentFooterView(this, commentAdapter));
        } else {
            commentAdapter.removeAllFooter();
        }
    }

    /**
     * Opens a popup a third of the screen wide, anchored to the pressed comment. position indexes
     * both the adapter and bean.commentList, so the two must hold the same entries in the same
     * order.
     */
    public final void showCommentMenu(int position, CommentAdapter commentAdapter) {
        ListItemMenu menu = new ListItemMenu(DensityUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, getContext());
        menu.update();
        int xOffset = DensityUtils.dp2px(getContext(), 24f);
        int yOffset = DensityUtils.dp2px(getContext(), 24f);
        // This returns null for a row that has no laid-out holder. In that case the popup is not
        // shown, but its entries and listener are still set up.
        RecyclerView.ViewHolder holder = commentList.getRecyclerView().findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // The popup is shifted right by a third of the screen plus 24dp, and moved 24dp up so
            // that it overlaps the pressed row.
            menu.showAsDropDown(holder.itemView, DensityUtils.getScreenWidth(getContext()) / 3 + xOffset, -yOffset);
        }
        DynamicListBean.DataBean.CommentListBean bean = this.bean.commentList.get(position);
        // The user's own comments get two entries, copy and delete; other comments get copy only.
        // Index 0 copies, and any other index deletes.
        if (AppPrefs.getUserId().equals("" + bean.commenter.id)) {
            menu.setDouble();
        } else {
            menu.setSingle();
        }
        menu.setOnClickListener(index -> {
            if (index == 0) {
                copyText(bean.content);
            } else {
                deleteComment(bean.id, position, commentAdapter);
            }
        });
    }

    /**
     * Copies the text to the clipboard as plain text. The confirmation toast is shown even when
     * the clipboard service is null and nothing was copied.
     */
    public final void copyText(String content) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
        ToastUtils.showMessage("内容已复制");
    }

    /**
     * Fetches every comment of the post and converts each entry into the CommentListBean shape
     * that CommentAdapter holds, replacing the adapter's items and the post's commentList, which
     * the comment menu indexes. The footer is removed on every outcome, so a tap on it loads the
     * list at most once per bind.
     */
    public final void loadComments(final CommentAdapter commentAdapter) {
        // Captures the post so that the fetched list is stored on the post that asked for it, even
        // if the row has been rebound in the meantime.
        final DynamicListBean.DataBean post = bean;
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpClient.get(ApiUrls.DYNAMICS + "/" + post.id + "/comments");
                Activity activity = (Activity) getContext();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String data, String message) {
                                // Gson parses the payload into the comment-list response type.
                                // Every entry is then copied field by field, because
                                // CommentAdapter holds the shape used by the feed.
                                DynamicCommentListBean dataBean = new Gson().fromJson(data, DynamicCommentListBean.class);
                                List<DynamicCommentListBean.DataBean> dataBeans = dataBean.data;
                                // A null or empty list leaves the shown comments and
                                // post.commentList as they were, and only removes the footer.
                                if (dataBeans != null && dataBeans.size() > 0) {
                                    List<DynamicListBean.DataBean.CommentListBean> listBeans = new ArrayList<>();
                                    for (DynamicCommentListBean.DataBean itemBean : dataBean.data) {
                                        DynamicListBean.DataBean.CommentListBean listBean = new DynamicListBean.DataBean.CommentListBean();
                                        listBean.id = itemBean.id;
                                        listBean.content = itemBean.content;
                                        listBean.addTime = itemBean.addTime;
                                        listBean.state = itemBean.state;
                                        DynamicListBean.DataBean.CommentListBean.CommenterBean commenterBean = new DynamicListBean.DataBean.CommentListBean.CommenterBean();
                                        listBean.commenter = commenterBean;
                                        // This local bean hides the field of the same name. It is
                                        // this entry's commenter, and it must be non-null, since
                                        // its fields are read without a check.
                                        DynamicCommentListBean.DataBean.CommenterBean bean = itemBean.commenter;
                                        commenterBean.id = bean.id;
                                        commenterBean.avatar = bean.avatar;
                                        commenterBean.nickname = bean.nickname;
                                        listBeans.add(listBean);
                                    }
                                    // Replacing commentList makes later menu lookups and any
                                    // rebind use the full list. post.comments is left unchanged.
                                    post.commentList = listBeans;
                                    commentAdapter.clear();
                                    commentAdapter.addAll(listBeans);
                                    commentAdapter.removeAllFooter();
                                } else {
                                    commentAdapter.removeAllFooter();
                                }
                            }

                            @Override
                            public void onError(String message) {
                                commentAdapter.removeAllFooter();
                            }

                            @Override
                            public void onEmpty() {
                                commentAdapter.removeAllFooter();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The only place bean is written. setData calls it before it reads any field.
     */
    public final void setBean(DynamicListBean.DataBean bean) {
        this.bean = bean;
    }

    /**
     * Returns this, so a holder can be created and wired in a single expression.
     */
    public BaseDynamicHolder setClickListener(OnChildClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes the tapped view, the bound post and the current adapter position. The
            // position is RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
            clickListener.onChildClick(v, bean, getAdapterPosition());
        }
    }

    public interface OnChildClickListener {
        void onChildClick(View view, DynamicListBean.DataBean item, int position);
    }

    /**
     * Footer row that showExtras adds while some comments are still unloaded. It inflates the
     * footer layout and makes a tap on it load the full list into the given adapter.
     */
    class CommentFooterView implements RecyclerArrayAdapter.ItemView {
        private final BaseDynamicHolder holder;
        private final CommentAdapter adapter;

        public CommentFooterView(BaseDynamicHolder holder, CommentAdapter commentAdapter) {
            this.holder = holder;
            this.adapter = commentAdapter;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(holder.getContext()).inflate(R.layout.item_view_comment_search, parent, false);
        }

        @Override
        public void onBindView(View headerView) {
            // The listener is attached again each time the footer is bound, so a recycled footer
            // view always targets this footer's holder and adapter.
            headerView.setOnClickListener(new CommentFooterClickListener(this));
        }
    }

    /**
     * Forwards a footer tap to the holder and adapter that the footer captured when showExtras
     * created it.
     */
    class CommentFooterClickListener implements View.OnClickListener {
        private final CommentFooterView footerView;

        public CommentFooterClickListener(CommentFooterView footerView) {
            this.footerView = footerView;
        }

        @Override
        public void onClick(View v) {
            // Each tap starts a new request. The footer goes away once that request finishes with
            // any outcome.
            footerView.holder.loadComments(footerView.adapter);
        }
    }
}
