/*
 * Screen for writing a post with topic tags and up to six images or one video, then sending it to
 * the server. Startup reads launch extras to preselect media and a topic, and fetches preset tags
 * in the background. On submit, text-only posts go straight to publish; a video is first
 * transcoded and then uploaded, and images are uploaded one call per file. Upload responses go to
 * ImageUploadCallback with the post text. The shared mediaArray and progressDialog carry state
 * across these asynchronous steps, and mediaType decides both the upload content type and how many
 * items the picker grid allows.
 */
package net.prinelin.www.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.MediaFileUtil;
import com.shuyu.textutillib.RichEditBuilder;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;

import app.callback.ImageUploadCallback;
import app.callback.PublishRequestCallback;
import app.glide.ImageLoadUtils;
import app.imageloader.GlideImageLoader;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.prinelin.www.R;
import net.prinelin.www.app.App;
import net.prinelin.www.bean.DynamicTopicBean;
import net.prinelin.www.widget.FlowViewGroup;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity2 extends BaseActivity implements View.OnClickListener{
    public EasyRecyclerView topicRecycler;
    public RichEditText richEditText;
    public TopicAdapter topicAdapter;
    public LinearLayout hintLayout;
    public SelectListAdapter selectAdapter;
    /**
     * Doubles as the item cap of the selection grid: with 1 the grid holds one video, with 6 it
     * holds up to six images.
     */
    public int mediaType = 1; // 1 视频  6 图片
    /**
     * Uploaded-media entries sent as "mediae" by publish; submit replaces it with an empty array
     * before each attempt.
     */
    public JSONArray mediaArray;
    /**
     * One dialog shared by compression, upload and publish: each step changes its message and
     * shows it only if not already showing.
     */
    public ProgressDialog progressDialog;
    final MediaType MEDIA_TYPE_MULTIPART = MediaType.get("multipart/form-data");

    public FlowViewGroup mFlowTags;

    /**
     * Static accessors that read or replace fields of a given instance, so code outside the class
     * can reach this screen's upload state.
     */
    public static int getMediaType(PublishActivity2 activity) {
        return activity.mediaType;
    }

    public static ProgressDialog getProgressDialog(PublishActivity2 activity) {
        return activity.progressDialog;
    }

    public static JSONArray getMediaArray(PublishActivity2 activity) {
        return activity.mediaArray;
    }

    public static JSONArray setMediaArray(PublishActivity2 activity, JSONArray array) {
        activity.mediaArray = array;
        return array;
    }

    public static SelectListAdapter getSelectAdapter(PublishActivity2 activity) {
        return activity.selectAdapter;
    }

    /**
     * Lets outside code run the final text-and-media publish for an instance once its uploads are
     * done.
     */
    public static void publishFor(PublishActivity2 activity, String content) {
        activity.publish(content);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish2);
        StatusBarUtil2.init(this);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));

        // Preset tags load after initView because their callback fills topicAdapter, mFlowTags and
        // hintLayout, which initView creates.
        initView();

        loadPresetTags();
    }

    @Override
    public void onClick(View v) {
        // Submit refuses empty text with a prompt; the topic arrow swaps the hint row for the full
        // tag list.
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvSubmit:
                String content = richEditText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage("说点什么吧");
                    return;
                }
                submit(content);
                break;
            case R.id.iv_topic_arrow:
                hintLayout.setVisibility(View.GONE);
                mFlowTags.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the dialog, views and adapters, applies the launch extras ("path", "hasValue",
     * "word"), and wires topic taps into the rich edit text.
     */
    public final void initView() {
        mediaArray = new JSONArray();
        progressDialog = new ProgressDialog(this, R.style.AppDialog_Progress);
        progressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
        findViewById(R.id.tvChange).setOnClickListener(this);
        hintLayout = findViewById(R.id.hint_layout);
        topicRecycler = findViewById(R.id.recycler_view);
        findViewById(R.id.iv_topic_arrow).setOnClickListener(this);
        mFlowTags = findViewById(R.id.flowViewGroup);
        richEditText = findViewById(R.id.editContent);

        // A three-column grid of selected media; scrolling is turned off, so every cell is laid
        // out in place.
        RecyclerView recyclerView = findViewById(R.id.select_list);
        // 此处取消recyclerView的滑动效果
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;  // 禁止滑动
            }
        });

        // A preselected file from the launcher: a video only counts if it lasts at most two
        // minutes, while any other file is taken as an image and raises the cap to 6.
        String mediaPath = getIntent().getStringExtra("path");
        List<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(mediaPath)) {
            if (MediaFileUtil.isVideoFileType(mediaPath)) {
                if (isVideoShortEnough(mediaPath)) {
                    mediaType = 1;
                    paths.add(mediaPath);
                } else {
                    ToastUtils.showMessage("所选视频时长不能大于两分钟");
                }
            } else {
                mediaType = 6;
                paths.add(mediaPath);
            }
        }
        selectAdapter = new SelectListAdapter(paths);
        recyclerView.setAdapter(selectAdapter);

        // Runs the launching intent through the picker-result path so its "selectItems" list gets
        // the same checks; it must follow the adapter's creation because that path calls
        // selectAdapter.updateItems.
        boolean hasValue = getIntent().getBooleanExtra("hasValue", false);
        if(hasValue){
            onActivityResult(106, Activity.RESULT_OK, getIntent());
        }

        // Topic text is highlighted in the given colour; the list of mentioned users starts empty
        // and both jump callbacks do nothing.
        List<TopicModel> topicList = new ArrayList<>();
        RichEditBuilder builder = new RichEditBuilder();
        builder
                .setEditText(richEditText)
                .setTopicModels(topicList)
                .setUserModels(new ArrayList<>())
                .setColorTopic("#D31423")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyAt() {

                    }
                    @Override
                    public void notifyTopic() {

                    }
                })
                .builder();

        topicRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        topicAdapter = new TopicAdapter(this);

        topicRecycler.setAdapter(topicAdapter);
        // Tapping a preset topic in the horizontal row inserts it into the text as a topic.
        topicAdapter.setOnItemClickListener(position -> richEditText.resolveTopicResult(new TopicModel(topicAdapter.getItem(position), "")));

        // Tags in the expanded flow view insert the same way, looked up by position in its data
        // list.
        mFlowTags.setOnClickListener((FlowViewGroup.OnClickListener) position -> richEditText.resolveTopicResult(new TopicModel(mFlowTags.getData().get(position), "")));

        // A topic passed by the launcher is inserted last, once the edit text has been configured
        // by the builder.
        String word = getIntent().getStringExtra("word");
        if(!TextUtils.isEmpty(word)){
            richEditText.resolveTopicResult(new TopicModel(word, ""));
        }
    }

    /**
     * Hides the keyboard and chooses the media path or the plain publish by whether the grid holds
     * any selected item; the add cell is not in the item list.
     */
    public final void submit(String content) {
        KeyboardUtil.hideKeyboard(this, richEditText);
        // Each submit starts from no uploaded media: entries of an earlier, failed attempt go.
        mediaArray = new JSONArray();

        if (selectAdapter.getItems().size() > 0) {
            publishWithMedia(content);
        } else {
            publish(content);
        }
    }

    /**
     * 检查视频文件时长是否超过2分钟
     */
    public static boolean isVideoShortEnough(String path) {
        // Reads the duration in milliseconds, so 90000 passes and 125000 fails. A missing duration
        // makes parseInt throw, and that or any other error counts as too long.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(path);

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            int duration = Integer.parseInt(time);

            // 120000 2分钟
            return duration <= 120000;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a video in an external viewer. From Android 7.0 a content URI from the app's
     * FileProvider is used, since file URIs cannot be shared there.
     */
    public final void openFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(filePath);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.getInstance(), "net.prinelin.www.MyPhotoProvider", file);
        } else {    /** 7.0 以下*/
            uri = Uri.fromFile(file);
        }

        // 可以是类似于 "video/*" 等格式
        intent.setDataAndType(uri, "video/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Each app that can handle the intent gets read and write access to the URI before the
        // intent is started.
        for (ResolveInfo resolveInfo : resInfoList) {
            grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(intent);
    }

    /**
     * Grid adapter over file paths, plus a trailing add cell while the item count is below
     * mediaType.
     */
    public class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.ViewHolder> {
        public List<String> items;

        public SelectListAdapter(List<String> paths) {
            items = paths;
        }

        /**
         * Replaces the list reference itself rather than copying, then redraws the whole grid.
         */
        public void updateItems(List<String> list) {
            items = list;
            notifyDataSetChanged();
        }

        public List<String> getItems() {
            return items;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the add cell at the position just past the items. With cap 6 and two
            // images, positions 0 and 1 are media and position 2 is the add cell; at the cap every
            // position is media.
            if (items.size() < mediaType) {
                if (position == items.size()) {
                    return 0;
                }
            }
            return 1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                // The delete icon's tag marks the cell kind: "1" for the add cell, "0" for a media
                // cell. The image click handler reads it.
                case 0:
                    holder.imageView.setBackgroundResource(R.mipmap.ic_add);
                    holder.removeView.setVisibility(View.GONE);
                    holder.removeView.setTag("1");
                    break;
                case 1:
                    // Loads a thumbnail for the path; the play icon shows only when the path is a
                    // video file type.
                    String path = items.get(position);
                    ImageLoadUtils.loadUrlTransformed(PublishActivity2.this, path, holder.imageView);
                    holder.removeView.setVisibility(View.VISIBLE);
                    holder.removeView.setTag("0");
                    holder.videoIcon.setVisibility(MediaFileUtil.isVideoFileType(path) ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for "add" while below the cap: an empty grid with cap 1 still shows a
            // single add cell, while one chosen video fills it.
            if (items.size() < mediaType) {
                return items.size() + 1;
            }
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView removeView;
            public ImageView videoIcon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.iv_media);
                removeView = itemView.findViewById(R.id.iv_delete);
                videoIcon = itemView.findViewById(R.id.iv_video);

                // Only the add cell opens the picker; taps on media thumbnails do nothing.
                imageView.setOnClickListener(v -> {
                    switch ((String) removeView.getTag()) {
                        case "1":
                            openImagePicker();
                            break;
                    }
                });

                removeView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // A cell already removed (a second tap while it fades out) has no position.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removing from a full grid needs the add cell back. With cap 6, deleting one
                    // of six images leaves five, so it is inserted at position 5; with a video
                    // (cap 1), deleting it leaves zero and the add cell appears at 0.
                    notifyItemRemoved(position);
                    items.remove(position);
                    // At the cap there was no add cell; it comes back at the end.
                    if (items.size() == mediaType - 1) {
                        notifyItemInserted(items.size());
                    }
                });

                // Plays the video of this cell through openFile, using the cell's current adapter
                // position.
                videoIcon.setOnClickListener(v -> {
                    openFile(items.get(getAdapterPosition()));
                });
            }

            /**
             * Opens the picker for a single media type and at most six files, preselecting the
             * current items; the result comes back with request code 106.
             */
            public final void openImagePicker() {
                ImagePicker.getInstance()
                        .setTitle("选择图片或视频")
                        .showCamera(true)
                        .showImage(true)
                        .showVideo(true)
                        .setMaxCount(6)
                        .setSingleType(true)
                        .setImagePaths(new ArrayList<>(items))
                        .setImageLoader(new GlideImageLoader())
                        .start(PublishActivity2.this, 106);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles both the picker result and the launch intent forwarded from initView.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            // A null or empty list leaves the grid as it was.
            ArrayList<String> paths = data.getStringArrayListExtra("selectItems");

            if (paths != null && paths.size() > 0) {
                // A single video must pass the two-minute check or the grid stays unchanged; a
                // single image or several files set cap 6.
                if (paths.size() == 1) {
                    if (MediaFileUtil.isVideoFileType(paths.get(0))) {
                        if (isVideoShortEnough(paths.get(0))) {
                            mediaType = 1;
                            selectAdapter.updateItems(paths);
                        } else {
                            ToastUtils.showMessage("所选视频时长不能大于两分钟");
                        }
                    } else {
                        mediaType = 6;
                        selectAdapter.updateItems(paths);
                    }
                } else {
                    mediaType = 6;
                    selectAdapter.updateItems(paths);
                }
            }
        }
    }

    /**
     * Transcodes the chosen video to a temporary .mp4 with a 720p preset, then uploads the result;
     * if transcoding fails, the original file is uploaded instead.
     */
    public final void compressVideo(String filePath, String content) {
        if (progressDialog != null && !this.isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage("视频处理中...");
                progressDialog.show();
            }
        }

        File videoFile;
        try {
            // Output goes to an app folder under the public Pictures directory; if the temp file
            // cannot be created, a toast is shown and nothing is uploaded.
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "LwNews");
            dir.mkdir();

            videoFile = File.createTempFile("Lwnews", ".mp4", dir);
        } catch (IOException e) {
            Toast.makeText(this, "Failed to create temporary file.", Toast.LENGTH_LONG).show();
            return;
        }

        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                if (progressDialog != null) {
                    // Progress arrives as a fraction, so 0.42 shows as 42%.
                    progressDialog.setMessage("视频处理中 " + (int) (progress * 100) + "%");
                }
            }

            @Override
            public void onTranscodeCompleted() {
                // Uploads the transcoded copy, then asks the media scanner to index the original
                // file's path.
                uploadMedia(videoFile, content);

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(filePath))));
            }

            @Override
            public void onTranscodeCanceled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showMessage("视频处理失败，请重试");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                uploadMedia(new File(filePath), content);
            }
        };

        try {
            // Starts an asynchronous transcode; an IOException here is only printed, so the dialog
            // stays open with no upload.
            VideoCompressor.with().asyncTranscodeVideo(
                    filePath,
                    videoFile.getAbsolutePath(),
                    MediaFormatStrategyPresets.createAndroid720pStrategy(),
                    listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载自定义标签
     */
    public final void loadPresetTags() {
        // Fetches preset tags off the main thread and applies them on the UI thread. If none come
        // back, the hint row and flow view are hidden.
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.get(ApiUrls.PRESET_TAGS);
            runOnUiThread(() -> {
                // A failed request (null) or a body that is not this JSON gives no bean.
                DynamicTopicBean bean = null;
                try {
                    bean = new Gson().fromJson(response, DynamicTopicBean.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (bean != null && bean.userBlog != null && bean.userBlog.presetTags != null && bean.userBlog.presetTags.size() > 0) {
                    // The horizontal row shows at most three tags, while the flow view gets them
                    // all: with five tags, the first three appear in the row and all five in the
                    // flow.
                    if (bean.userBlog.presetTags.size() > 3) {
                        topicAdapter.addAll(bean.userBlog.presetTags.subList(0, 3));
                    } else {
                        topicAdapter.addAll(bean.userBlog.presetTags);
                    }
                    mFlowTags.setData(bean.userBlog.presetTags);
                } else {
                    hintLayout.setVisibility(View.GONE);
                    mFlowTags.setVisibility(View.GONE);
                }
            });
        });
    }

    /**
     * 上传媒体文件
     */
    public void uploadMedia(File file, String content) {
        // Uploads one file in the background and hands the result to ImageUploadCallback along
        // with the post text; a network error passes a null response instead.
        if (progressDialog != null && !this.isFinishing()) {
            progressDialog.setMessage(mediaType == 6 ? "上传图片中..." : "上传视频中...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        AppExecutor.getInstance().execute(() -> {
            try {
                // The content type follows mediaType, not the file, so every image is sent as
                // image/jpeg and a video as video/mp4.
                String response = uploadFile(ApiUrls.UPLOAD_MEDIA, file, mediaType == 1 ? "video/mp4" : "image/jpeg");
                runOnUiThread(() -> ApiResponse.dispatchResult(response, new ImageUploadCallback(this, response, content)));
            } catch (IOException e) {
                e.printStackTrace();
                // no response: the callback's onEmpty shows the failure and closes the dialog
                runOnUiThread(() -> ApiResponse.dispatchResult(null, new ImageUploadCallback(this, null, content)));
            }
        });
    }

    /**
     * 文件上传
     */
    public String uploadFile(String url, File file, String mediaType) throws IOException {
        // Sends the raw file bytes as the body of a PUT, with the user's bearer token and
        // 30-second limits on each phase; returns the response body text.
        RequestBody fileBody = RequestBody.create(MediaType.get(mediaType), file);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("Authorization", "Bearer " + AppPrefs.getToken());
        requestBuilder.addHeader("Content-Type", mediaType);
        requestBuilder.put(fileBody);
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        // Each call builds a new client carrying these timeouts and the logging interceptor.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.callTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.addInterceptor(createLogInterceptor());

        OkHttpClient client = httpBuilder.build();
        return client.newCall(request).execute().body().string();
    }

    public static HttpLoggingInterceptor createLogInterceptor() {
        // Log lines go to the error level under the tag "OkHttp".
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.e("OkHttp", "log = " + message));
        // Headers are not logged so the bearer token stays out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }

    /**
     * 无媒体文件发布动态
     */
    public final void publish(String content) {
        // Posts the text, fixed location values and whatever media entries mediaArray holds, then
        // closes the dialog and passes the response to PublishRequestCallback.
        if (progressDialog != null && !this.isFinishing()) {
            progressDialog.setMessage("发布中...");

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        AppExecutor.getInstance().execute(() -> {
            JSONObject jsonReq = new JSONObject();
            try {
                jsonReq.put("content", content);

                // The address and coordinates are fixed literals, not read from the device.
                JSONObject locationJson = new JSONObject();
                locationJson.put("address", "瓯海");//地址
                JSONObject coordinate = new JSONObject();
                coordinate.put("lng", 127.11111);//经度
                coordinate.put("lat", 26.111111);//纬度

                locationJson.put("coordinate", coordinate);
                jsonReq.put("location", locationJson);

                // A null mediaArray is sent as an empty list, so a text-only post still includes
                // the field.
                jsonReq.put("mediae", mediaArray == null ? new JSONArray() : mediaArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If building the JSON threw, the request still goes out with whatever fields were
            // added before the error.
            String response = HttpClient.putJson(ApiUrls.PUBLISH_DYNAMIC, jsonReq);
            runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new PublishRequestCallback(this));
            });
        });
    }

    /**
     * A video post sends only the first item, which is the only one the cap allows; an image post
     * starts one upload per path.
     */
    public final void publishWithMedia(String content) {
        if(mediaType == 1){ // 仅发布视频
            compressVideo(selectAdapter.getItems().get(0), content);
        }else {
            for (String path : selectAdapter.getItems()) {
                uploadMedia(new File(path), content);
            }
        }
    }

    /**
     * Row of preset topics. Each string is shown wrapped in hash marks, so "travel" is shown as
     * "#travel#".
     */
    public static class TopicAdapter extends RecyclerArrayAdapter<String> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public TopicViewHolder2 OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicViewHolder2(parent);
        }

        public static class TopicViewHolder2 extends BaseViewHolder<String> {
            public TextView topicText;

            public TopicViewHolder2(ViewGroup parent) {
                super(parent, R.layout.item_publish_topic);
                topicText = (TextView) itemView;
            }

            @Override
            public void setData(String data) {
                topicText.setText("#" + data + "#");
            }
        }
    }

    @Override
    public void finish() {
        // Empties the adapter's list before closing. That list may be the one taken from the
        // launch or picker intent.
        selectAdapter.getItems().clear();

        KeyboardUtil.hideKeyboard(this, richEditText);

        super.finish();
    }
}
