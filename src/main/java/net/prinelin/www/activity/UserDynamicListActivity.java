/*
 * Lists one author's posts in pages of ten, fetched on AppExecutor's worker with the author id
 * from the launching intent, and hands the raw response to UserDynamicLoader on the UI thread.
 * Pull-to-refresh resets page to 0, and each appearance of the load-more footer fetches the next
 * page. Taps on a row's child views share the post, open a comment box, toggle a like, open a
 * report screen or ask to delete it. The comment, like and report actions first require a stored
 * token and otherwise open LoginActivity. Each network action runs on the worker and dispatches
 * its result through ApiResponse to a matching callback, passing the row position where one is
 * needed.
 */
package net.prinelin.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.DynamicLikeCallback;
import app.callback.DynamicPostCallback;
import app.callback.DynamicRemoveCallback;
import app.callback.UserDynamicLoader;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.KeyboardWatcher;
import app.util.ToastUtils;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.FormBody;

import java.io.IOException;
import java.util.HashMap;

import net.prinelin.www.R;
import net.prinelin.www.adapter.DynamicAdapter;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.DynamicListBean;
import net.prinelin.www.widget.HeadLayout;

public class UserDynamicListActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    public HeadLayout headLayout;
    public EasyRecyclerView recyclerView;
    public DynamicAdapter adapter;

    public EditText commentEditText;
    public LinearLayout commentInputLayout;
    public TextView sendButton;

    public boolean keyboardVisible;

    /**
     * Author whose posts are listed; read from the authorId extra and sent with every page
     * request.
     */
    public String authorId;
    /**
     * Zero-based page index, with 10 items per page. The request offset is page * 10, so page 2
     * asks for start=20. onRefresh sets it to 0, and UserDynamicLoader advances it through nextPage.
     */
    public int page = 0;

    public static DynamicAdapter getAdapter(UserDynamicListActivity activity) {
        return activity.adapter;
    }

    public static int getPage(UserDynamicListActivity activity) {
        return activity.page;
    }

    /**
     * Post-increment: returns the page just loaded and leaves page one higher. For example, 0 is
     * returned and page becomes 1, so the next getData asks for start=10.
     */
    public static int nextPage(UserDynamicListActivity activity) {
        return activity.page++;
    }

    public static EditText getCommentEditText(UserDynamicListActivity activity) {
        return activity.commentEditText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list);

        authorId = getIntent().getStringExtra("authorId");

        initView();
        // The first page request starts only after initView has created and attached the adapter.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any playing video is stopped both when the screen returns and when it leaves.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void finish() {
        // The soft keyboard is hidden before the window goes away, so it does not stay open over
        // the previous screen.
        KeyboardUtil.hideSoftInput(this, commentEditText);
        super.finish();
    }

    public final void initView() {
        headLayout = findViewById(R.id.head_layout);
        recyclerView = findViewById(R.id.recyclerView);

        commentInputLayout = findViewById(R.id.comment_input_layout);
        commentEditText = findViewById(R.id.comment_edit_text);
        sendButton = findViewById(R.id.send_button);

        headLayout.setTitle("拍客");
        headLayout.ivClick(v -> finish());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshingColorResources(R.color.c139AD8);

        adapter = new DynamicAdapter(this);
        // setAdapterWithProgress shows the progress view until the adapter has data.
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_nomore);
        // Registers this activity as the OnMoreListener, so onMoreShow loads the next page
        // whenever the more footer appears.
        adapter.setMore(R.layout.view_more, this);
        // When the error view shows, resumeMore re-enables the more footer so it can fire again;
        // tapping the error view retries getData with the current page.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                getData();
            }
        });

        recyclerView.setRefreshListener(this);
        // Taps on a row's child views are dispatched by view id, with item and position
        // identifying the row for the chosen action.
        adapter.setOnChildClickListener((childItemView, item, position) -> {
                    switch (childItemView.getId()) {
                        case R.id.controller_layout5:
                            shareDynamic(item);
                            break;
                        case R.id.controller_layout1:
                            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                                startActivity(new Intent(UserDynamicListActivity.this, LoginActivity.class));
                                return;
                            }
                            // The tag carries "dynamicId/position" for the comment being written
                            commentEditText.setTag(item.id + "/" + position);
                            showCommentInput();
                            break;
                        case R.id.controller_layout2:
                            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                                startActivity(new Intent(UserDynamicListActivity.this, LoginActivity.class));
                                return;
                            }
                            likeDynamic(item.id, item.isLiked, position);
                            break;
                        case R.id.all_controller:
                            if (TextUtils.isEmpty(AppPrefs.getToken())) {
                                startActivity(new Intent(UserDynamicListActivity.this, LoginActivity.class));
                                return;
                            }
                            // The report screen is started for a result with request code 109 and
                            // is given the author's avatar, the post id as text and the post
                            // content.
                            startActivityForResult(new Intent(UserDynamicListActivity.this, ReportActivity.class)
                                    .putExtra("avatar", item.author.avatar)
                                    .putExtra("id", item.id + "")
                                    .putExtra("content", item.content), 109);
                            break;
                        case R.id.player_pic:
                            // Nothing is deleted here; the request runs only after the dialog's
                            // positive button is pressed.
                            confirmDelete(item.id, position);
                            break;
                        default:
                            break;
                    }
                }
        );

        // The comment bar follows the keyboard: it appears when the keyboard shows and is hidden
        // when the keyboard hides.
        KeyboardWatcher.attach(this, new KeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int heightDifference) {
                keyboardVisible = false;
                commentInputLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int heightDifference) {
                commentInputLayout.setVisibility(View.VISIBLE);
                // Focus is requested in a posted runnable, so it happens after the bar has become
                // visible.
                commentEditText.post(() -> commentEditText.requestFocus());
            }
        });

        sendButton.setOnClickListener(view -> {
            String content = commentEditText.getText().toString();
            // Empty text is refused with a toast and no request is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showMessage("说点什么吧...");
                return;
            }
            postComment(content);
        });
    }

    /**
     * The offset is read from page when the worker runs; page 3 gives start=30 with limit 10. The
     * response string goes to UserDynamicLoader, which runs on the UI thread.
     */
    public void getData() {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder params = ClientFactory.newFormBuilder().
                    add("appId", App.appType).
                    add("start", String.valueOf(page * 10)).
                    add("limit", "10").
                    add("authorId", authorId);

            final String dataString = HttpClient.getWithParams(ApiUrls.DYNAMICS, params.build());

            runOnUiThread(new UserDynamicLoader(this, dataString));
        });
    }

    public final void likeDynamic(int id, boolean status, int position) {
        AppExecutor.getInstance().execute(() -> {
            String result;

            // The request depends on the row's current like state. When it is liked, a POST with
            // an empty form goes to DYNAMIC_LIKES/id; otherwise a PATCH is sent with type=0. The
            // callback receives the same status and position so it can update that row.
            if (status) {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                result = HttpClient.post(ApiUrls.DYNAMIC_LIKES + "/" + id, params.build());
            } else {
                FormBody.Builder params = ClientFactory.newFormBuilder().
                        add("type", "0");
                result = HttpClient.patch(ApiUrls.DYNAMIC_LIKES + "/" + id, params.build());
            }

            runOnUiThread(() -> ApiResponse.dispatchResult(result,
                    new DynamicLikeCallback(UserDynamicListActivity.this, position, status)));
        });
    }

    public final void deleteDynamic(int id, int position) {
        AppExecutor.getInstance().execute(() -> {
            String delUrl = ApiUrls.DYNAMICS + "/" + id;

            // Removal is sent as a POST with an empty form to DYNAMICS/id, and
            // DynamicRemoveCallback receives the position of the matching row.
            final String data = HttpClient.post(delUrl, ClientFactory.newFormBuilder().build());

            runOnUiThread(() -> ApiResponse.dispatchResult(data,
                    new DynamicRemoveCallback(UserDynamicListActivity.this, position)));
        });
    }

    public final void showCommentInput() {
        KeyboardUtil.showSoftInput(this, commentInputLayout);
    }

    public final void postComment(String content) {
        AppExecutor.getInstance().execute(() -> {
            // Requires the tag set by the comment button. For a tag of 42/3, tagParts[0] is 42 and
            // the comment goes to DYNAMICS/42/comments; the position part is not used here.
            String[] tagParts = ((String) commentEditText.getTag()).split("/");

            FormBody.Builder params = ClientFactory.newFormBuilder().
                    add("content", content);
            String data = HttpClient.putParams(ApiUrls.DYNAMICS + "/" + tagParts[0] + "/comments", params.build());

            runOnUiThread(() -> {
                // The keyboard is hidden before the result is dispatched, which also hides the
                // comment bar through the keyboard watcher.
                KeyboardUtil.hideSoftInput(App.getInstance(), commentEditText);
                ApiResponse.dispatchResult(data, new DynamicPostCallback(UserDynamicListActivity.this));
            });
        });
    }

    public final void confirmDelete(int id, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle("提示");
        builder.setMessage("是否要删除此条动态？");
        builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public final void shareDynamic(DynamicListBean.DataBean item) {
        UMImage image;

        // With no media, a fresh MediaeBean stands in, so the switch sees that bean's default type
        // instead of reading index 0 of an empty list.
        DynamicListBean.DataBean.MediaeBean mediaeBean = item.mediae.isEmpty() ? new DynamicListBean.DataBean.MediaeBean() : item.mediae.get(0);

        // The share thumbnail comes from the first media item, or the author's avatar otherwise
        switch (String.valueOf(mediaeBean.type)) {
            case "image/jpeg":
                image = new UMImage(this, mediaeBean.url);
                break;
            case "video/mp4":
                // Frame extraction blocks the calling thread until the video source has been read.
                Bitmap videoThumbnail = extractVideoFrame(mediaeBean.url);
                image = new UMImage(this, videoThumbnail);
                break;
            default:
                image = new UMImage(this, item.author.avatar);
                break;
        }

        // The shared link is DYNAMIC_SHARE with the post id appended and is titled with the post
        // text. The share panel offers three platforms and reports back through shareListener.
        UMWeb web = new UMWeb(ApiUrls.DYNAMIC_SHARE + item.id);
        web.setTitle(item.content);
        web.setThumb(image);
        web.setDescription("来自晨风客户端");

        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setCallback(shareListener).open();
    }

    public Bitmap extractVideoFrame(String videoPath) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // The URL form of setDataSource takes a header map, so an empty one is passed.
        metadataRetriever.setDataSource(videoPath, new HashMap<>());
        // With no time argument the retriever picks a representative frame, and it may return null
        // when no frame can be found.
        Bitmap frame = metadataRetriever.getFrameAtTime();
        // Frees the retriever's native side and its connection to the media URL.
        try {
            // The try block is needed because release declares IOException.
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A not-installed error is recognized by text in the message, and the toast then names
            // the platform; any other error shows its message as is.
            if (t.getMessage().contains("没有安装")) {
                if (platform == SHARE_MEDIA.DINGTALK)
                    ToastUtils.showMessage("很抱歉，您尚未安装钉钉应用");
                else if (platform == SHARE_MEDIA.QQ)
                    ToastUtils.showMessage("很抱歉，您尚未安装QQ");
                else ToastUtils.showMessage("很抱歉，您尚未安装微信");
            } else ToastUtils.showMessage(t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showMessage("取消分享");
        }
    };

    /**
     * Called each time the more footer becomes visible, loading the page number that page
     * currently holds.
     */
    @Override
    public void onMoreShow() {
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Returns to the first page before reloading, so the next request asks for start=0.
        page = 0;
        getData();
    }
}
