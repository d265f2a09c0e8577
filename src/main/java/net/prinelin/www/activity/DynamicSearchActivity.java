/*
 * Runs a screen that searches posts by keyword and pages through the results 10 at a time. Each
 * query runs on a background executor, and the raw response goes back to the UI thread through a
 * loader or callback object that receives this activity. The public fields and static accessors
 * are the shared state those callback objects read and change. A row's child click starts sharing,
 * commenting, liking, reporting or deleting, gated by a stored login token where the code checks
 * one. A broadcast asks to save a video, and that leads from a bottom dialog through a storage
 * permission check to a file download.
 */
package net.prinelin.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.callback.DynamicSearchLoader;
import app.callback.SearchCommentCallback;
import app.callback.SearchLikeCallback;
import app.callback.SearchRemoveCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.KeyboardWatcher;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.adapter.DynamicAdapter;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.DynamicListBean;

/**
 * 搜索动态页面
 */

public class DynamicSearchActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public LinearLayout backLayout;
    public AppCompatImageButton publishButton;
    public TextView searchButton;
    public EasyRecyclerView recyclerView;
    public DynamicAdapter mAdapter;
    /**
     * Zero-based index of the result page; onRefresh resets it to 0, and getData turns it into a
     * row offset.
     */
    public int page = 0;
    /**
     * The current search term; it is sent with every page request and passed on when publishing.
     */
    public String keyword;
    public EditText searchEdit;
    public LinearLayout commentLayout;
    public EditText commentEdit;
    public TextView sendButton;
    public ProgressDialog progressDialog;
    /**
     * Registered in registerSaveReceiver and unregistered in onDestroy; a "saveVideoOnActivity"
     * broadcast must carry the video URL in its "path" extra, and "savePic" is received but does
     * nothing.
     */
    public BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "saveVideoOnActivity":
                        showSaveVideoDialog(intent.getStringExtra("path"));
                        break;
                    case "savePic":

                        break;
                }
            }
        }
    };
    /**
     * Handles the outcome of the share sheet opened in shareDynamic; only errors and cancels show
     * a toast.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(final SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            // An error message containing the Chinese "not installed" text is turned into a
            // per-platform hint; any other error shows its own message.
            if (throwable.getMessage().contains("没有安装")) {
                if (platform == SHARE_MEDIA.DINGTALK) {
                    ToastUtils.showMessage("很抱歉，您尚未安装钉钉应用");
                } else if (platform == SHARE_MEDIA.QQ) {
                    ToastUtils.showMessage("很抱歉，您尚未安装QQ");
                } else {
                    ToastUtils.showMessage("很抱歉，您尚未安装微信");
                }
            } else {
                ToastUtils.showMessage(throwable.getMessage());
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showMessage("取消分享");
        }
    };
    /**
     * Set by showCommentInput and cleared whenever the keyboard hides, so the comment bar appears
     * only for keyboards opened to write a comment, not for the search box.
     */
    public boolean commentVisible = false;

    public static DynamicAdapter getAdapter(DynamicSearchActivity activity) {
        return activity.mAdapter;
    }

    public static int getPage(DynamicSearchActivity activity) {
        return activity.page;
    }

    /**
     * Post-increment: returns the page before advancing it, so with page 2 the caller gets 2 and
     * page becomes 3.
     */
    public static int nextPage(DynamicSearchActivity activity) {
        return activity.page++;
    }

    public static EditText getCommentEdit(DynamicSearchActivity activity) {
        return activity.commentEdit;
    }

    /**
     * Shows the shared dialog only after initView has created it and while the activity is not
     * finishing, since showing a dialog on a finishing activity can fail.
     */
    public void showProgress() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Builds the request off the UI thread; the offset is page times the page size, so page 2 asks
     * for start 20 and limit 10, and the response, possibly null or an error body, is handed to
     * the loader on the UI thread.
     */
    public final void getData() {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory
                    .newFormBuilder()
                    .add("appId", App.appType)
                    .add("search", keyword)
                    .add("start", String.valueOf(page * 10))
                    .add("limit", "10");
            String response = HttpClient.getWithParams(ApiUrls.DYNAMICS, builder.build());
            runOnUiThread(new DynamicSearchLoader(this, response));
        });
    }


    public final void initView() {
        // This dialog is the one showProgress shows and getVideoFrame dismisses; downloadVideo
        // uses its own separate dialog.
        progressDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        progressDialog.setMessage("正在处理数据...");

        backLayout = findViewById(R.id.back_layout);
        LinearLayout toolLayout = findViewById(R.id.tool_layout);
        publishButton = findViewById(R.id.publish_button);
        searchEdit = findViewById(R.id.search_edit);
        searchButton = findViewById(R.id.search_button);
        recyclerView = findViewById(R.id.recycler_view);
        commentLayout = findViewById(R.id.comment_layout);
        commentEdit = findViewById(R.id.comment_edit);
        sendButton = findViewById(R.id.send_button);


        backLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);


        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.main_color);
        mAdapter = new DynamicAdapter(this);
        recyclerView.setAdapter(mAdapter);


        // Registering this activity as the more listener means each time the load-more footer
        // scrolls into view, onMoreShow fetches the page at the current index.
        mAdapter.setMore(R.layout.layout_load_more, this);
        mAdapter.setNoMore(R.layout.layout_none_more);


        // When the error footer shows, resumeMore re-enables loading more; tapping it retries the
        // same page through onMoreShow.
        mAdapter.setError(R.layout.layout_load_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                mAdapter.resumeMore();
            }


            //Error界面点击重试执行的操作
            @Override
            public void onErrorClick() {
                onMoreShow();
            }
        });
        recyclerView.setRefreshListener(this);


        publishButton.setOnClickListener(this);
        // Child clicks are routed by view id; comment, like and report send users without a token
        // to login first, while share and delete do not check the token.
        mAdapter.setOnChildClickListener((v, item, position) -> {
            switch (v.getId()) {
                case R.id.controller_layout5:
                    shareDynamic(item);
                    break;
                case R.id.controller_layout1:
                    if (TextUtils.isEmpty(AppPrefs.getToken())) {
                        startActivity(new Intent(DynamicSearchActivity.this, LoginActivity.class));
                        return;
                    }
                    // Encodes the target as "id/position" so sendComment knows which post to call
                    // and which row to update after the reply.
                    commentEdit.setTag(item.id + "/" + position);
                    showCommentInput();
                    break;
                case R.id.player_pic:
                    showDeleteDialog(item.id, position);
                    break;
                case R.id.all_controller:
                    if (TextUtils.isEmpty(AppPrefs.getToken())) {
                        startActivity(new Intent(DynamicSearchActivity.this, LoginActivity.class));
                        return;
                    }
                    // Request code 109 marks the report screen's result.
                    startActivityForResult(new Intent(DynamicSearchActivity.this, ReportActivity.class)
                            .putExtra("avatar", item.author.avatar).putExtra("id", item.id + "").putExtra("content", item.content), 109);
                    break;
                case R.id.controller_layout2:
                    if (TextUtils.isEmpty(AppPrefs.getToken())) {
                        startActivity(new Intent(DynamicSearchActivity.this, LoginActivity.class));
                        return;
                    }
                    // The current liked state is passed so likeDynamic can choose between removing
                    // and adding the like.
                    likeDynamic(item.id, item.isLiked, position);
                    break;
            }
        });

        // The comment bar follows the keyboard: it is hidden whenever the keyboard closes and
        // shown only when a comment was requested.
        KeyboardWatcher.attach(this, new KeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int height) {
                commentVisible = false;
                commentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int height) {
                if (commentVisible) {
                    commentLayout.setVisibility(View.VISIBLE);
                    ((FrameLayout.LayoutParams) commentLayout.getLayoutParams()).bottomMargin = height;
                    // Posting defers the focus request until after the visibility and margin
                    // change have been laid out.
                    commentEdit.post(() -> commentEdit.requestFocus());
                }
            }
        });
        // The "word" extra preloads a search, and the "show" extra decides whether the publish
        // button appears.
        keyword = getIntent().getStringExtra("word");
        boolean show = getIntent().getBooleanExtra("show", false);
        publishButton.setVisibility(show ? View.VISIBLE : View.GONE);

        // With a preset keyword the first page loads at once; otherwise the search box is focused
        // and the keyboard raised after 800 ms, once the window can take input.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            onRefresh();
        } else {
            searchEdit.postDelayed(() -> {
                searchEdit.requestFocus();
                KeyboardUtil.showKeyboard(this, searchEdit);
            }, 800);
        }
        // Returning false lets the editor's default action handling continue after the search
        // starts.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            return false;
        });

    }

    /**
     * Reads the box again so a typed term replaces any preset one; an empty term only shows a
     * toast and keeps the current results.
     */
    public final void search() {
        keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showMessage("请输入关键词");
            return;
        }
        KeyboardUtil.hideKeyboard(DynamicSearchActivity.this, searchEdit);
        onRefresh();
    }

    /**
     * The shared link is the share base URL with the post id appended, titled with the post text.
     */
    public final void shareDynamic(DynamicListBean.DataBean data) {

        // The first entry's MIME type picks the thumbnail: a frame from a video, the image
        // itself, or otherwise (no media included) the author's avatar.
        DynamicListBean.DataBean.MediaeBean firstMedia = data.mediae.isEmpty() ? new DynamicListBean.DataBean.MediaeBean() : data.mediae.get(0);

        UMImage umImage;
        switch (String.valueOf(firstMedia.type)) {
            case "video/mp4":
                // Reading a frame from a remote video blocks until the data arrives.
                umImage = new UMImage(this, getVideoFrame(firstMedia.url));
                break;
            case "image/jpeg":
                umImage = new UMImage(this, firstMedia.url);
                break;
            default:
                umImage = new UMImage(this, data.author.avatar);
                break;
        }


        UMWeb umWeb = new UMWeb(ApiUrls.SHARE_DYNAMIC + data.id);
        umWeb.setTitle(data.content);
        umWeb.setThumb(umImage);
        umWeb.setDescription("来自示例新闻客户端");
        // The share sheet lists exactly three targets, and its result goes to shareListener.
        new ShareAction(this)
                .withMedia(umWeb)
                //设置平台
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                //回调监听器
                .setCallback(shareListener)
                .open();
    }

    /**
     * From API 23 storage permission is granted at runtime, so it is checked first; below that it
     * was granted at install and the download starts at once.
     */
    public final void checkPermissionThenSave(final String videoUrl) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> list = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // When the permission is missing the array becomes, for example,
            // [WRITE_EXTERNAL_STORAGE, url]; the user confirms an explanation dialog before the
            // system request with code 104 is made.
            if (list.size() > 0) {
                // the video url rides along as the last entry and is read back in onRequestPermissionsResult
                list.add(videoUrl);
                String[] permissions = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    permissions[i] = list.get(i);
                }
                DialogUtils.showConfirmDialog(this, R.string.enable_permissions, () ->
                        requestPermissions(permissions, 104));
            } else {
                downloadVideo(videoUrl);
            }
        } else {
            downloadVideo(videoUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 104 must match the request code used in checkPermissionThenSave. Empty arrays mean the
        // request was cancelled; nothing happens then.
        if (requestCode == 104 && grantResults.length > 0) {
            // Only the first result is checked, which is the storage permission since the URL is
            // always appended after it.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(DynamicSearchActivity.this, "您拒绝赋予此权限");
                return;
            }
            downloadVideo(permissions[permissions.length - 1]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The network call runs on the executor; hiding the keyboard and dispatching the result wait
     * for the UI thread because both touch views.
     */
    public final void sendComment(String content) {
        AppExecutor.getInstance().execute(() -> {
            // The tag was set as "id/position" when the comment box was opened. For example,
            // "57/3" gives idAndPosition[0] = "57" for the URL and idAndPosition[1] = "3", and the
            // callback receives the whole array.
            String[] idAndPosition = ((String) commentEdit.getTag()).split("/");
            FormBody.Builder builder = ClientFactory
                    .newFormBuilder()
                    .add("content", content);
            String response = HttpClient.post(ApiUrls.DYNAMICS + "/" + idAndPosition[0] + "/comments", builder.build());
            runOnUiThread(() -> {
                KeyboardUtil.hideKeyboard(App.getInstance(), commentEdit);
                ApiResponse.dispatchResult(response, new SearchCommentCallback(DynamicSearchActivity.this, idAndPosition));
            });
        });
    }

    /**
     * The flag is set before the keyboard opens so onKeyboardShown sees it and reveals the comment
     * bar.
     */
    public final void showCommentInput() {
        commentVisible = true;
        KeyboardUtil.showKeyboard(DynamicSearchActivity.this, commentLayout);
    }

    /**
     * A post already liked gets a DELETE on its likes path to undo it; otherwise a PUT with type
     * "0" adds the like. The callback gets the row position and the state from before the request.
     */
    public final void likeDynamic(int id, boolean isLike, int position) {
        AppExecutor.getInstance().execute(() -> {
            String response;
            if (isLike) {
                FormBody.Builder builder = ClientFactory
                        .newFormBuilder();
                response = HttpClient.delete(ApiUrls.LIKES + "/" + id, builder.build());
            } else {
                FormBody.Builder builder = ClientFactory
                        .newFormBuilder()
                        .add("type", "0");
                response = HttpClient.putParams(ApiUrls.LIKES + "/" + id, builder.build());
            }
            runOnUiThread(() ->
                    ApiResponse.dispatchResult(response, new SearchLikeCallback(DynamicSearchActivity.this, position, isLike)));
        });
    }

    /**
     * 显示保存视频操作对话框
     */
    public final void showSaveVideoDialog(final String url) {
        // Builds a bottom sheet from a shared alert layout: full width, wrapping its content,
        // pushed to the bottom of the screen by a y offset of the display height.
        View view = getLayoutInflater().inflate(R.layout.layout_alert_layout, null);
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //将弹出框的布局添加到dialog中
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The layout's delete button is relabelled to serve as the save button.
        Button saveVideoButton = view.findViewById(R.id.delete_button);
        saveVideoButton.setText("保存视频");
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed before the permission flow, which may open its own confirm
                // dialog.
                checkPermissionThenSave(url);
            }
        });
    }

    /**
     * 注册保存视频广播
     */
    public final void registerSaveReceiver() {
        // Only the two actions handled in mBroadcast are accepted, and not-exported registration
        // keeps broadcasts from other apps out.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("saveVideoOnActivity");
        intentFilter.addAction("savePic");
        ContextCompat.registerReceiver(this, mBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    public final void downloadVideo(String url) {
        // A fresh spinner dialog per download, so several downloads do not share one dialog.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在保存视频...");

        // The current time in milliseconds names the file so saves don't overwrite each other;
        // false means the path is the file itself, not a directory.
        FileDownloader.getImpl().create(url).setPath(ApiUrls.SAVE_PATH + "/" + System.currentTimeMillis() + ".mp4", false)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The pending callback can come again for a task, so the dialog is shown
                        // only if not already showing and the activity is still alive.
                        if (!progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        progressDialog.setProgress((soFarBytes / totalBytes) * 100);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        progressDialog.dismiss();
                        ToastUtils.showMessage("视频已保存");
                        // Sending the saved file's URI to the media scanner lets gallery apps list
                        // the new video.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath())));
                        sendBroadcast(intent);
                    }

                    // Pause, error and warning all just close the dialog without telling the user.
                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        progressDialog.dismiss();
                    }
                }).start();
    }

    /**
     * 获取视频的一帧画面
     */
    public Bitmap getVideoFrame(String videoUrl) {
        // With a URL, setDataSource fetches over the network on the calling thread. The empty map
        // sends no extra headers. The dialog goes once the frame is read.
        showProgress();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // An empty header map is passed so the URL overload of setDataSource is used.
        media.setDataSource(videoUrl, new HashMap());
        // With no time argument the retriever picks a representative frame itself; the result can
        // be null if no frame is decoded.
        Bitmap frame = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
        return frame;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView because it looks up views in that layout, and the
        // receiver is registered only once the views exist.
        setContentView(R.layout.activity_dynamic_search_layout);
        initView();
        registerSaveReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_button:
                if (TextUtils.isEmpty(AppPrefs.getToken())) {
                    // Request code 0x86 tags a login started from the publish button.
                    startActivityForResult(new Intent(DynamicSearchActivity.this, LoginActivity.class), 0x86);
                    return;
                }
                // The current keyword goes to the publish screen as its "word" extra.
                startActivity(new Intent(DynamicSearchActivity.this, PublishActivity.class).putExtra("word", keyword));
                break;
            case R.id.back_layout:
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen.
                KeyboardUtil.hideKeyboard(DynamicSearchActivity.this, commentEdit);
                onBackPressed();
                break;
            case R.id.search_button:
                search();
                break;
            case R.id.send_button:
                // An empty comment only prompts the user; nothing is sent.
                String content = commentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage("说点什么吧...");
                    return;
                }
                sendComment(content);
                break;
        }
    }

    @Override
    public void onMoreShow() {
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    //当你的页面退出或者暂停时释放掉
    @Override
    public void onPause() {
        super.onPause();
        // Stops all video players when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreate.
        super.onDestroy();
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return to the screen, so no player is still marked as playing from before.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Asks for confirmation before deleting; cancel closes the dialog without a request.
     */
    public final void showDeleteDialog(int id, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicSearchActivity.this, R.style.AlertDialogStyle);
        builder.setTitle("提示");
        builder.setMessage("是否要删除此条动态？");

        builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public final void deleteDynamic(int id, int position) {
        // The DELETE request runs off the UI thread, and the removal callback gets the row
        // position to update the list.
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.delete(ApiUrls.DYNAMICS + "/" + id, ClientFactory
                    .newFormBuilder().build());
            runOnUiThread(() -> ApiResponse.dispatchResult(response, new SearchRemoveCallback(DynamicSearchActivity.this, position)));
        });
    }
}
