/*
 * Shows a paged feed of posts in a pull-to-refresh list and handles the actions on each item:
 * like, comment, share, delete, report and opening the author's post list. Network calls run on
 * AppExecutor worker threads and return to the UI thread through runOnUiThread before the adapter
 * is touched. Publishing runs as a chain: a permission check, then the camera, recorder or picker,
 * then onActivityResult, then PublishActivity. Request codes 101 to 104 tie each permission
 * request to its follow-up step. A receiver for "saveVideo" broadcasts opens a save sheet that
 * leads to a storage check and a download.
 */
package net.prinelin.www.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragment.DynamicLoader;
import app.fragment.PostCommentCallback;
import app.imageloader.GlideImageLoader;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ClientFactory;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.KeyboardWatcher;
import app.util.QuestRewardHelper;
import app.util.ToastUtils;

import cn.jzvd.JZVideoPlayer;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.FormBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.activity.DynamicSearchActivity;
import net.prinelin.www.activity.LoginActivity;
import net.prinelin.www.activity.PublishActivity;
import net.prinelin.www.activity.PublishTextActivity;
import net.prinelin.www.activity.ReportActivity;
import net.prinelin.www.activity.UserDynamicListActivity;
import net.prinelin.www.adapter.DynamicAdapter;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.DynamicListBean.DataBean;
import net.prinelin.www.bean.PostPriseBean;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */
public class DynamicPage extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Scan button; a tap goes through requestCameraPermission(false) to the QR capture screen.
     */
    private ImageView cameraButton; // 扫码
    private LinearLayout searchLayout, publishLayout; // 搜索/发布
    private EasyRecyclerView recyclerView; // 动态列表
    private DynamicAdapter adapter;
    /**
     * Zero-based page index; loadDynamicList asks for items starting at page * 10, onRefresh
     * resets it to 0, and it only moves forward through nextPage.
     */
    private int page = 0; // 页码
    /**
     * Set by startPhotoCapture and startVideoCapture and read back in onActivityResult, so the
     * capture result depends on this same fragment instance still holding them.
     */
    private File mediaDir, outputFile; // 媒体文件存放目录
    /**
     * Content URI from FileProvider on Android N and later, plain file URI before that; handed to
     * the camera app as EXTRA_OUTPUT.
     */
    private Uri outputUri;
    /**
     * Comment bar; the KeyboardWatcher callbacks in initListeners show and hide it together with
     * the keyboard.
     */
    private LinearLayout commentLayout;
    /**
     * Its tag holds "postId/itemIndex", set when a comment button is tapped and split again in
     * postComment.
     */
    private EditText commentEditText;
    private TextView sendButton;

    /**
     * Handles "saveVideo" broadcasts that carry a "path" extra by opening the save sheet for that
     * video; "savePic" passes the filter but has no action here.
     */
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both null checks come before the switch, because switching on a null String throws
            // NullPointerException.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "saveVideo":
                        showVideoOptions(intent.getStringExtra("path"));
                        break;
                    case "savePic":

                        break;
                }
            }
        }
    };

    /**
     * Static accessors let code outside this class read and advance the fragment's private state
     * through an explicit instance argument.
     */
    public static DynamicAdapter getAdapter(DynamicPage instance) {
        return instance.adapter;
    }

    public static int getPage(DynamicPage instance) {
        return instance.page;
    }

    /**
     * Post-increment: returns the current page and then advances it, so with page 2 the call
     * returns 2 and leaves 3 for the next load.
     */
    public static int nextPage(DynamicPage instance) {
        return instance.page++;
    }

    public static EditText getCommentInput(DynamicPage instance) {
        return instance.commentEditText;
    }

    // 获取视频某一帧截图
    private static Bitmap extractVideoFrame(String filePath) {
        // Grabs one frame of a video to use as a share thumbnail; getFrameAtTime with no time lets
        // the retriever choose a representative frame.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload that takes a headers map accepts a network URL as well as a local path;
            // an empty map sends no extra headers.
            retriever.setDataSource(filePath, new HashMap<>());
            return retriever.getFrameAtTime();
        } finally {
            // Frees the retriever's native side and its connection to the media URL.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 点赞/取消点赞
    private void toggleLike(final int id, final boolean isLiked, final int position) {
        // Runs the like request on a worker thread. A post already liked is sent a POST to
        // likeUrl/id to undo the like, and an unliked post is sent a PATCH with type=0 to add one.
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder;
                String result;
                if (isLiked) { // 已赞,取消点赞
                    builder = ClientFactory.newFormBuilder();
                    result = HttpClient.post(ApiUrls.likeUrl + "/" + id, builder.build());
                } else { // 未赞，给个赞
                    builder = ClientFactory.newFormBuilder();
                    builder.add("type", "0");
                    result = HttpClient.patch(ApiUrls.likeUrl + "/" + id, builder.build());
                }

                // The fragment may be detached by the time the request returns, so the UI update
                // is skipped when there is no activity.
                if (getActivity() != null) {
                    // Copied into a final local so the inner Runnable can capture it.
                    final String body = result;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dispatchResult routes the raw response to onSuccess, onError or
                            // onEmpty; the empty case does nothing here.
                            ApiResponse.dispatchResult(body, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String response, String message) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        if (jsonObject.optInt("status") >= 200 || jsonObject.optInt("status") <= 299) {
                                            // position is the adapter position, which counts the
                                            // single header added in initViews, so the item index
                                            // is one less; the first post sits at position 1 and
                                            // item 0.
                                            DataBean dataBean = adapter.getItem(position - 1);
                                            // One bean serves two purposes: as a lookup key when
                                            // unliking, and as the new list entry when liking.
                                            DataBean.LikerListBean likerListBean = new DataBean.LikerListBean();
                                            if (isLiked) {
                                                // 取消点赞，移除自己
                                                dataBean.likes--;
                                                likerListBean.user = new DataBean.LikerListBean.UserBean();
                                                // Only user.id is filled in, so contains and indexOf
                                                // find the current user's entry only if
                                                // LikerListBean equality compares that id.
                                                likerListBean.user.id = Integer.parseInt(AppPrefs.getUserId());
                                                // 点赞成员是否包含自己
                                                if (dataBean.likerList.contains(likerListBean))
                                                    dataBean.likerList.remove(dataBean.likerList.indexOf(likerListBean));
                                            } else { // 点赞
                                                // The new liker entry is built from the server's
                                                // reply, parsed as PostPriseBean, so its time,
                                                // avatar and nickname come from the server.
                                                dataBean.likes++;
                                                Gson gson = new Gson();
                                                PostPriseBean postPriseBean = gson.fromJson(response, PostPriseBean.class);
                                                likerListBean.user = new DataBean.LikerListBean.UserBean();
                                                likerListBean.addTime = postPriseBean.data.addTime;
                                                likerListBean.user.id = postPriseBean.data.user.id;
                                                likerListBean.user.avatar = postPriseBean.data.user.avatar;
                                                likerListBean.user.nickname = postPriseBean.data.user.nickname;
                                                dataBean.likerList.add(likerListBean);
                                            }
                                            // The flag is flipped only after the counts and list
                                            // have changed, so the item redraws in one consistent
                                            // state.
                                            dataBean.isLiked = !isLiked;
                                            // Takes the adapter position, not the item index,
                                            // because the adapter's notify calls count the header
                                            // row.
                                            adapter.notifyItemChanged(position);
                                        } else { // 点赞/取消点赞失败
                                            ToastUtils.showMessage(jsonObject.optString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    ToastUtils.showMessage(message);
                                }

                                @Override
                                public void onEmpty() {

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    // 拍摄短视频
    private void startVideoCapture() {
        // The directory is created before storage is checked, so a missing directory is not the
        // cause when the storage check fails.
        mediaDir = new File(ApiUrls.mediaPath); // 文件夹路径
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage("存储比可用");
            return;
        }
        // A timestamp file name gives each recording its own file in the media directory.
        String name = System.currentTimeMillis() + ".mp4";// 文件名
        outputFile = new File(mediaDir, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(App.getInstance(), "net.prinelin.www.MyPhotoProvider", outputFile);
        } else {
            outputUri = Uri.fromFile(outputFile);
        }

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Gives the recording app access to the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE); // 启动视频录制
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri); // 指定存储路径
        // The result comes back to onActivityResult as request 103, which reads outputFile.
        startActivityForResult(intent, 103);
    }

    // 下载短视频
    private void downloadVideo(final String url) {
        // Spinner dialog for the download; it is created here but shown only once the pending
        // callback fires while the activity is alive.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在保存视频...");
        // The second setPath argument, false, means the first is a full file path and not a
        // directory; the file name is a timestamp with an .mp4 suffix.
        FileDownloader.getImpl().create(url).setPath(ApiUrls.mediaPath + "/" + System.currentTimeMillis() + ".mp4", false).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Checks for a missing activity, a dialog already showing and a finishing
                // activity, so show is never called on a window that is going away.
                if (getActivity() != null && !progressDialog.isShowing() && !getActivity().isFinishing())
                    progressDialog.show();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                progressDialog.setProgress(soFarBytes / totalBytes * 100);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                progressDialog.dismiss();
                ToastUtils.showMessage("视频已保存");
                if (getActivity() != null)
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath()))));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Every way the task ends (paused, error, warn, completed) dismisses the dialog,
                // so a failed download leaves no spinner on screen.
                progressDialog.dismiss();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                progressDialog.dismiss();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                progressDialog.dismiss();
            }
        }).start();
    }

    // 选择图片或视频
    private void pickImageOrVideo() {
        if (getActivity() != null) {
            // Clears the picker's shared selection first, so items from an earlier pick are not
            // carried into this one.
            SelectionManager.getInstance().removeAll();
            ImagePicker imagePicker = ImagePicker.getInstance()
                    .setTitle("选择图片或视频")//设置标题
                    .showCamera(false)  // 不显示拍照按钮
                    .showImage(true)//显示图片
                    .showVideo(true)//显示视频
                    .setMaxCount(6)  // 最大选择数量
                    .setSingleType(true) // 图片视频不同选
                    .setImagePaths(null)
                    .setImageLoader(new GlideImageLoader());  // 图片加载器

            // Request code 102 matches the 102 case in onActivityResult, which forwards the
            // picker's result intent to PublishActivity.
            imagePicker.start(getActivity(), 102);
        }
    }

    // 评论
    private void postComment(final String comment) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tag is "postId/itemIndex", so for "57/3" the comment goes to
                // dynamicUrl/57/comments and the whole array goes to the callback.
                String tag = (String) commentEditText.getTag();
                final String[] array = tag.split("/");
                // 评论
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("content", comment);
                // PUT with a form body that holds only the comment text; the target post comes
                // from the first part of the tag.
                final String result = HttpClient.putParams(ApiUrls.dynamicUrl + "/" + array[0] + "/comments", builder.build());
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        // The keyboard is hidden before the result is handled, and the
                        // KeyboardWatcher hide callback then removes the comment bar.
                        KeyboardUtil.hideKeyboard(App.getInstance(), commentEditText);
                        ApiResponse.dispatchResult(result, new PostCommentCallback(DynamicPage.this, array));
                    });
            }
        });
    }

    // 删除动态确认
    private void confirmDeleteDynamic(final int id, final int position) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("是否要删除此条动态？");
            // The delete request goes out only from the positive button; the negative button just
            // closes the dialog.
            builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    // 删除动态
    private void deleteDynamic(final int id, final int position) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                // The post is deleted with a POST to dynamicUrl/id and an empty form from
                // ClientFactory.
                final String result = HttpClient.post(ApiUrls.dynamicUrl + "/" + id, builder.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onSuccess(String body, String message) {
                                    // Removes item position - 1 to account for the header row,
                                    // then releases any video player, since a removed row may have
                                    // owned one.
                                    adapter.remove(position - 1);
                                    JZVideoPlayer.releaseAllVideos();
                                }

                                @Override
                                public void onError(String message) {

                                }

                                @Override
                                public void onEmpty() {

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    // 发布动态菜单
    private void showPublishMenu() {
        // Bottom sheet with gallery, photo, video and cancel buttons, built from the menu_publish
        // layout and styled as a sliding dialog.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.menu_publish, null);
        // requireNonNull throws at once if the fragment is detached, instead of failing later
        // inside Dialog.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.CustomDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        // Setting y to the screen height moves the window as far down as it can go, so the sheet
        // sits at the bottom edge.
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        // Pushes the changed layout parameters to the dialog's window before it is shown.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true); // 点击外部退出可用
        dialog.show();
        Button galleryButton = view.findViewById(R.id.btn_publish_gallery);
        Button photoButton = view.findViewById(R.id.btn_publish_photo);
        Button videoButton = view.findViewById(R.id.btn_publish_video);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the sheet before it acts, so the permission dialog that
                // follows does not appear on top of it.
                dialog.dismiss();
                // true picks the photo path; the scan button passes false to the same method.
                requestCameraPermission(true);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestGalleryPermission();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestVideoPermission();
            }
        });
    }

    // 显示评论输入框
    private void showCommentInput() {
        // Only opens the keyboard; the comment bar is made visible and placed by onKeyboardShown.
        KeyboardUtil.showKeyboard(getActivity(), commentLayout);
    }

    // 短视频选项
    private void showVideoOptions(final String path) {
        if (getActivity() != null) {
            // Reuses the save-menu layout and renames its button, so the same sheet can serve
            // other kinds of media.
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.menu_save, null);
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.x = 0; // 新位置X坐标
            lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            dialog.onWindowAttributesChanged(lp);
            dialog.setCanceledOnTouchOutside(true); // 点击外部退出可用
            dialog.show();

            Button saveButton = view.findViewById(R.id.btn_save);
            saveButton.setText("保存视频");
            Button cancelButton = view.findViewById(R.id.btn_cancel); // 取消按钮

            cancelButton.setOnClickListener(v -> dialog.dismiss());

            saveButton.setOnClickListener(v -> {
                dialog.dismiss();
                // The path from the broadcast is treated as a download URL from here on.
                requestDownloadPermission(path);
            });
        }
    }

    // 启动拍照
    public void startPhotoCapture() {
        // Same steps as startVideoCapture, but with a .jpg name, the image-capture action and
        // request code 101.
        mediaDir = new File(ApiUrls.mediaPath); // 文件夹路径
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage("存储比可用");
            return;
        }
        String name = System.currentTimeMillis() + ".jpg";// 文件名
        outputFile = new File(mediaDir, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(App.getInstance(), "net.prinelin.www.MyPhotoProvider", outputFile);
        } else {
            outputUri = Uri.fromFile(outputFile);
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, 101);
    }

    // 分享动态
    private void shareDynamic(DataBean dataBean) {
        UMImage image;
        // Only the first media item is used for the thumbnail. A post without media and types
        // other than JPEG and MP4 fall back to the author's avatar.
        DataBean.MediaeBean mediaeBean = dataBean.mediae.isEmpty() ? new DataBean.MediaeBean() : dataBean.mediae.get(0);
        // String.valueOf turns a null type into the string "null", so the switch does not throw
        // and falls through to the avatar.
        switch (String.valueOf(mediaeBean.type)) {
            case "image/jpeg":
                image = new UMImage(getActivity(), mediaeBean.url);
                break;
            case "video/mp4":
                // Here the thumbnail is a bitmap taken from a frame of the video at the item's
                // URL.
                image = new UMImage(getActivity(), extractVideoFrame(mediaeBean.url));
                break;
            default:
                image = new UMImage(getActivity(), dataBean.author.avatar);
                break;
        }

        // The shared link is shareUrl followed by the post id, with the post text as its title.
        UMWeb web = new UMWeb(ApiUrls.shareUrl + dataBean.id);
        web.setTitle(dataBean.content);
        web.setThumb(image);
        web.setDescription("来自掌上瑯海客户端");
        // The share panel offers three platforms, and shareListener handles the result.
        new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK).setCallback(shareListener).open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Sorts errors by whether the message says the target app is not installed; in that
            // case the toast names the app by platform, and any platform not checked by name gets
            // the last message.
            if (t.getMessage().contains("没有安装")) {
                if (platform == SHARE_MEDIA.DINGTALK)
                    ToastUtils.showMessage("很抱歉，您尚未安装钉钉应用");
                else if (platform == SHARE_MEDIA.QQ)
                    ToastUtils.showMessage("很抱歉，您尚未安装QQ");
                else
                    ToastUtils.showMessage("很抱歉，您尚未安装微信");
            } else
                ToastUtils.showMessage(t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showMessage("取消分享");
        }
    };

    @Override
    public void lazyLoad() {
        // Loads the page at the current index; on first use page is still 0.
        loadDynamicList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_dynamic, container, false);
        initViews(view);
        return view;
    }

    // 加载更多
    @Override
    public void onMoreShow() {
        // Called when the load-more footer comes into view; it fetches whatever page is current,
        // so page has to be advanced after each load.
        loadDynamicList();
    }

    @Override
    public void onMoreClick() { // 点击更多

    }

    // 刷新
    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request start at item 0, so the list is reloaded from the top.
        page = 0;
        loadDynamicList();
    }

    // 存储权限及拍摄权限
    private void requestCameraPermission(boolean isPhoto) { // 存储+摄像
        // Below Android M permissions are granted at install, so only newer versions check; only
        // permissions not yet granted are collected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // Storage is only needed when a photo file is written; a QR scan needs only the
            // camera.
            if (isPhoto) {
                if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (permissions.size() > 0) {
                // A marker, "photo" or "scan", is added after the real permission names, and
                // onRequestPermissionsResult reads the last element to decide where to go next.
                permissions.add(isPhoto ? "photo" : "scan");
                String[] permission = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) permission[i] = permissions.get(i);
                // An explanation dialog comes first, and the system request with code 101 runs
                // only from its confirm callback.
                DialogUtils.showConfirmDialog(getActivity(), isPhoto ? R.string.config_camera_desc : R.string.config_scanner_desc, () -> requestPermissions(permission, 101));
            } else {
                // With everything granted the action starts directly, and no result callback
                // follows.
                if (isPhoto) startPhotoCapture();
                else startQrScan();
            }
        } else {
            if (isPhoto) startPhotoCapture();
            else startQrScan();
        }
    }

    private void requestGalleryPermission() { // 相册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                String[] permission = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) permission[i] = permissions.get(i);
                // Request code 102 leads to pickImageOrVideo once every result is granted.
                DialogUtils.showConfirmDialog(getActivity(), R.string.pick_image, () -> requestPermissions(permission, 102));
            } else {
                pickImageOrVideo();
            }
        } else {
            pickImageOrVideo();
        }
    }

    /**
     * Recording video needs the camera, storage and the microphone; whichever are missing are
     * requested together under code 103.
     */
    private void requestVideoPermission() { // 小视频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() > 0) {
                String[] permission = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) permission[i] = permissions.get(i);
                DialogUtils.showConfirmDialog(getActivity(), R.string.config_vidoe_desc, () -> requestPermissions(permission, 103));
            } else {
                startVideoCapture();
            }
        } else {
            startVideoCapture();
        }
    }

    private void requestDownloadPermission(String videoUrl) { // 视频下载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                // The video URL rides along as the last array element, so with only storage
                // missing the array is [WRITE_EXTERNAL_STORAGE, url] and case 104 reads the URL
                // back.
                permissions.add(videoUrl);
                String[] permission = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) permission[i] = permissions.get(i);
                DialogUtils.showConfirmDialog(getActivity(), R.string.pick_image, () -> requestPermissions(permission, 104));
            } else {
                downloadVideo(videoUrl);
            }
        } else {
            downloadVideo(videoUrl);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is started.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 101: // 请求照相或扫码权限
                // Only the first result is checked here, and the last element chooses between
                // photo capture and scanning.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[permissions.length - 1].equals("photo"))
                        startPhotoCapture();
                    else startQrScan();
                } else {
                    ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
                break;
            case 102: // 存储权限
                // Cases 102 and 103 need every requested permission; one denial shows the toast
                // and returns.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                        return;
                    }
                }
                pickImageOrVideo();
                break;
            case 103: //小视频权限
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                        return;
                    }
                }
                startVideoCapture();
                break;
            case 104: // 下载权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The URL placed at the end by requestDownloadPermission is read back from the
                    // echoed array.
                    String videoUrl = permissions[permissions.length - 1];
                    downloadVideo(videoUrl);
                } else {
                    ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
                break;
        }
        // Reached only after a grant or an unhandled code, because each denial branch returns
        // first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101: // 照相 图片
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() != null)
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFile)));
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("path", outputFile.getAbsolutePath()), 128);
                }
                break;
            case 102: // 选择图片或视频
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's result intent is reused as the launch intent: its extras carry
                    // the selection, it is redirected to PublishActivity, and it is flagged with
                    // hasValue.
                    data.setClass(App.getInstance(), PublishActivity.class);
                    data.putExtra("hasValue", true);
                    startActivityForResult(data, 128);
                }
                break;
            case 103: // 拍摄视频
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() != null)
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFile)));
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("path", outputFile.getAbsolutePath()), 128);
                }
                break;
        }
        // This second switch runs for every request code, so any screen that returns result code
        // 111 or 897 triggers a refresh; 897 also awards 20 quest points first.
        switch (resultCode) {
            case 111:
                onRefresh();
                break;
            case 897:
                QuestRewardHelper.awardQuestPoints(20, getActivity());
                onRefresh();
                break;
        }
        // The superclass call comes last, after both switches have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(getActivity(), DynamicSearchActivity.class));
                break;
            case R.id.publish:
                // Without a saved token the user is sent to login under request 134 instead of
                // seeing the publish menu.
                if (TextUtils.isEmpty(AppPrefs.getToken()))
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                else {
                    showPublishMenu();
                }
                break;
            case R.id.camera_clock: // 扫码
                requestCameraPermission(false);
                break;
            case R.id.btn_send: { // 发送评论
                // Empty input is rejected with a toast before any request goes out.
                String comment = commentEditText.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showMessage("说点什么吧...");
                    return;
                }
                postComment(comment);
                break;
            }
        }
    }

    // 打开扫码页面
    private void startQrScan() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    // 注册保存视频、图片广播接收器
    private void registerSaveReceiver() {
        // Both actions are registered, though the receiver only acts on "saveVideo".
        IntentFilter saveFilter = new IntentFilter();
        saveFilter.addAction("saveVideo");
        saveFilter.addAction("savePic");
        if (getActivity() != null)
            ContextCompat.registerReceiver(getActivity(), saveReceiver, saveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 初始化监听
    private void initListeners() {
        recyclerView.setRefreshListener(this);
        searchLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        // 子条目点击
        adapter.setOnChildClickListener((v, dataBean, position) -> {
            switch (v.getId()) {
                case R.id.controller_layout2: // 点赞
                    // 是否登录
                    if (TextUtils.isEmpty(AppPrefs.getToken()))
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                    else
                        toggleLike(dataBean.id, dataBean.isLiked, position); // 点赞
                    break;
                case R.id.controller_layout5:// 分享
                    shareDynamic(dataBean);
                    break;

                case R.id.player_pic: // 删除
                    confirmDeleteDynamic(dataBean.id, position);
                    break;
                case R.id.iv_album_art: // 查看作者动态
                    startActivity(new Intent(getActivity(), UserDynamicListActivity.class).putExtra("authorId", "" + dataBean.author.id));
                    break;
                case R.id.controller_layout1: // 显示评论输入框
                    if (TextUtils.isEmpty(AppPrefs.getToken()))
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                    else {
                        // Stores "postId/itemIndex" for postComment, so post 57 at adapter
                        // position 4 becomes "57/3".
                        commentEditText.setTag(dataBean.id + "/" + (position - 1));
                        showCommentInput();
                    }
                    break;
                case R.id.all_controller: // 投诉
                    if (TextUtils.isEmpty(AppPrefs.getToken()))
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                    else
                        startActivityForResult(new Intent(getActivity(), ReportActivity.class).putExtra("avatar", dataBean.author.avatar).putExtra("id", dataBean.id + "").putExtra("content", dataBean.content), 109);
                    break;
            }
        });

        KeyboardWatcher.attach(getActivity(), new KeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // The comment bar goes with the keyboard.
                commentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                commentLayout.setVisibility(View.VISIBLE);
                ((FrameLayout.LayoutParams) commentLayout.getLayoutParams()).bottomMargin = keyboardHeight - DensityUtils.dpToPx(App.getInstance(), 50);
                // Focus is requested in a posted Runnable, which runs after the visibility and
                // margin changes have been laid out.
                commentEditText.post(() -> commentEditText.requestFocus());
            }
        });

        sendButton.setOnClickListener(this);

        // A long press opens text-only publishing under request 198, and returning true stops the
        // press from also counting as a click.
        publishLayout.setOnLongClickListener(v -> {
            if (TextUtils.isEmpty(AppPrefs.getToken()))
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
            else startActivityForResult(new Intent(getActivity(), PublishTextActivity.class), 198);
            return true;
        });
    }

    // 初始化布局
    private void initViews(View view) {
        cameraButton = view.findViewById(R.id.camera_clock);
        searchLayout = view.findViewById(R.id.search);
        publishLayout = view.findViewById(R.id.publish);
        recyclerView = view.findViewById(R.id.recycler);
        commentLayout = view.findViewById(R.id.comment_layout);
        commentEditText = view.findViewById(R.id.et_comment);
        sendButton = view.findViewById(R.id.btn_send);

        // Vertical linear list; setAdapterWithProgress shows a progress view until the first data
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.base_line);
        adapter = new DynamicAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        // setMore registers this fragment as the OnMoreListener, so the footer coming into view
        // calls onMoreShow.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {

            @Override
            public void onErrorShow() {
                // Showing the error footer re-enables loading more, and tapping it retries the
                // same page through onMoreShow.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                onMoreShow();
            }
        });
        initListeners();
        // Registered once per view creation and unregistered in onDestroy.
        registerSaveReceiver();

        // Adds the one header row that shifts every item's adapter position up by one.
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
            }

            @Override
            public void onBindView(View headerView) {

            }

        });
    }

    // 加载动态列表
    private void loadDynamicList() {
        // Fetches ten items from offset page * 10, so page 2 asks for items 20 to 29, and hands
        // the raw result to DynamicLoader on the UI thread.
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory.newFormBuilder();
            builder.add("appId", App.appType);
            builder.add("start", String.valueOf(page * 10));
            builder.add("limit", "10");
            String result = HttpClient.getWithParams(ApiUrls.dynamicUrl, builder.build());
            if (getActivity() != null)
                getActivity().runOnUiThread(new DynamicLoader(DynamicPage.this, result));
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Releasing the players on both resume and pause stops videos from playing while the page
        // is hidden.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver belongs to the activity it was registered with, so it is unregistered
        // through that same activity.
        if (getActivity() != null) {
            if (saveReceiver != null)
                getActivity().unregisterReceiver(saveReceiver);
        }
    }

}
