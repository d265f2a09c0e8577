/*
 * Lets the user write a text post with up to six images or one video of at most two minutes,
 * upload the media, then publish it. SelectListAdapter shows the chosen paths in a three-column
 * grid with an add cell that opens the picker, whose result comes back through onActivityResult
 * with request code 106. mediaType holds both the media kind and the item cap. On submit, a video
 * is first transcoded to 720p, and each file's upload-URL response is passed to
 * MediaUploadCallback; uploadMediaAndRecord PATCHes a file and appends a {type, url} entry to
 * mediaArray, and the post is sent once there is one entry per selected item. Upload failures
 * reset mediaArray and dismiss the shared progress dialog.
 */
package net.prinelin.www.activity;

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

import app.callback.MediaUploadCallback;
import app.callback.PublishCallback;
import app.glide.ImageLoadUtils;
import app.imageloader.GlideImageLoader;
import app.upload.ProgressRequestBody;
import app.util.AppPrefs;
import app.util.StatusBarUtil2;
import app.util.KeyboardUtil;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ApiResponse;
import app.util.ToastUtils;
import app.util.HttpClient;


import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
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

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rich text input holding the post body; tags picked from either tag view are inserted into it
     * as highlighted topics.
     */
    private RichEditText editText;

    /**
     * Row holding the horizontal preset-tag recycler; hidden when no tags load or when the user
     * switches to the full flow view.
     */
    private LinearLayout topicLayout;

    private EasyRecyclerView topicRecycler;

    /**
     * Shows every preset tag, while the horizontal recycler shows at most the first three.
     */
    private FlowViewGroup flowView;

    private SelectListAdapter selectAdapter;

    /**
     * One dialog is shared by transcoding, uploading and publishing; each step rewrites its
     * message and shows it only if it is not already showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Also the cap on selected items: the add cell appears only while fewer than mediaType items
     * are chosen, so a video allows one and images allow six.
     */
    private int mediaType = 1;  //1 -- video, 6 --image

    private TopicAdapter topicAdapter;

    /**
     * Collects one {type, url} object per uploaded file; publishing starts once its length equals
     * the number of selected items. It is replaced by a fresh array on each submit and on failure.
     */
    private JSONArray mediaArray;

    /**
     * Static accessors that expose private state and methods to code holding an activity
     * reference.
     */
    public static int getMediaType(PublishActivity activity) {
        return activity.mediaType;
    }

    public static void openFile(PublishActivity activity, String path) {
        activity.openFile(path);
    }

    public static ProgressDialog getProgressDialog(PublishActivity activity) {
        return activity.progressDialog;
    }

    public static JSONArray getMediaArray(PublishActivity activity) {
        return activity.mediaArray;
    }

    public static JSONArray setMediaArray(PublishActivity activity, JSONArray array) {
        activity.mediaArray = array;
        return array;
    }

    public static SelectListAdapter getSelectAdapter(PublishActivity activity) {
        return activity.selectAdapter;
    }

    public static void publishPost(PublishActivity activity, String content) {
        activity.publishPost(content);
    }

    /**
     * Adapter over the selected file paths; deletions remove from the items list in place, and
     * finish clears it.
     */
    public class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.SelectViewHolder> {

        private List<String> items;

        SelectListAdapter(List<String> items) {
            this.items = items;
        }

        /**
         * Takes over the picker's list rather than copying into the old one.
         */
        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<String> getItems() {
            return items;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish, parent, false);
            return new SelectViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
            // View type 0 is the trailing add cell, and type 1 is a selected file.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    // The delete button's tag records the cell kind; the thumbnail click handler
                    // reads it back, since the holder keeps no other record of it.
                    holder.thumbnail.setBackgroundResource(R.drawable.add_photo_selector);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.deleteButton.setTag("1");
                break;
                case 1:
                    String url = items.get(position);
                    ImageLoadUtils.loadUrlTransformed(PublishActivity.this, url, holder.thumbnail);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setTag("0");
                    // The play overlay appears only for video paths.
                    holder.playButton.setVisibility(MediaFileUtil.isVideoFileType(url) ? View.VISIBLE : View.GONE);
                break;
            }
        }

        @Override
        public int getItemCount() {
            // Example: with mediaType 6 and 4 items there are 5 cells, the fifth being the add
            // cell; with 6 items there are 6 cells and no add cell.
            if (items.size() < mediaType) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position right after the last item, and only below the cap, is the add
            // cell.
            if (items.size() < mediaType && position == items.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        class SelectViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;

            private ImageView deleteButton;

            private ImageView playButton;

            public SelectViewHolder(@NonNull View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.ivThumb);
                deleteButton = itemView.findViewById(R.id.ivDelete);
                playButton = itemView.findViewById(R.id.play_button);

                thumbnail.setOnClickListener(v ->
                {
                    // Tapping a media cell does nothing; tapping the add cell opens the picker.
                    switch ((String) deleteButton.getTag()) {
                        case "0":
                            break;
                        case "1":
                            openImagePicker();
                            break;
                    }
                });

                deleteButton.setOnClickListener(v -> {
                    // The position is read at click time, so it reflects earlier removals. A cell
                    // already removed (a second tap while it fades out) has none.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    notifyItemRemoved(position);
                    items.remove(position);
                    // At the cap there was no add cell; it comes back at the end.
                    if (items.size() == mediaType - 1) {
                        // For a single video (mediaType 1), deleting it leaves zero items, so
                        // position 0 becomes the add cell again; with six images, deleting one
                        // inserts the add cell at position 5.
                        notifyItemInserted(items.size());
                    }
                });

                playButton.setOnClickListener(v -> {
                    // Opens the tapped path in an external video player.
                    openFile(items.get(getAdapterPosition()));
                });
            }

            private void openImagePicker() {
                // Request code 106 is the one onActivityResult checks. The current paths are
                // passed as a copy, so the picker cannot change the adapter's list directly.
                ImagePicker.getInstance()
                        .setTitle("选择图片或视频")
                        .showCamera(true)
                        .showImage(true)
                        .showVideo(true)
                        .setMaxCount(6)
                        .setSingleType(true)
                        .setImagePaths(new ArrayList<>(items))
                        .setImageLoader(new GlideImageLoader())   //设置图片加载器
                        .start(PublishActivity.this, 106);
            }
        }
    }

    /**
     * Views are wired before the preset tags are fetched, because the fetch result fills or hides
     * those views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        StatusBarUtil2.setupStatusBar(this);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.theme_yellow));
        initView();
        loadPresetTags();
    }

    private void initView() {
        mediaArray = new JSONArray();

        progressDialog = new ProgressDialog(this, R.style.Theme_Transparent);
        // Touches outside the dialog do not dismiss it, so a running upload keeps its indicator.
        progressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.iv_select_topic).setOnClickListener(this);
        topicLayout = findViewById(R.id.topic_layout);
        topicRecycler = findViewById(R.id.tags_recycler);
        findViewById(R.id.tv_change_topic).setOnClickListener(this);

        flowView = findViewById(R.id.tags_flow_view);

        editText = findViewById(R.id.et_content);

        RecyclerView selectRecycler = findViewById(R.id.select_recycler);
        // Three-column grid with vertical scrolling disabled in the grid itself.
        selectRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false){

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // An optional path from the launching intent preselects one file. A video is kept only if
        // it passes the two-minute check; anything else is treated as an image.
        String path = getIntent().getStringExtra("path");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            if (MediaFileUtil.isVideoFileType(path)) {
                if (isVideoShortEnough(path)) {
                    mediaType = 1;
                    list.add(path);
                } else {
                    ToastUtils.showMessage("所选视频时长不能大于两分钟");
                }
            } else {
                mediaType = 6;
                list.add(path);
            }
        }
        selectRecycler.setAdapter(selectAdapter = new SelectListAdapter(list));

        // With hasValue set, the launching intent is passed to onActivityResult as if it were a
        // picker result, so its selectItems list replaces the selection.
        boolean hasValue = getIntent().getBooleanExtra("hasValue", false);
        if (hasValue) {
            onActivityResult(106, RESULT_OK, getIntent());
        }

        // Topics are highlighted in red, and both jump callbacks do nothing.
        new RichEditBuilder().setEditText(editText)
                .setTopicModels(new ArrayList<>())
                .setUserModels(new ArrayList<>())
                .setColorTopic("#D31423")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyTopic() {}

                    @Override
                    public void notifyAt() {}
                }).builder();

        topicRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topicRecycler.setAdapter(topicAdapter =  new TopicAdapter(this));
        // Tapping a tag in either view inserts it into the text as a topic.
        topicAdapter.setOnItemClickListener(i -> editText.resolveTopicResult(new TopicModel(topicAdapter.getItem(i), "")));

        flowView.setOnClickListener((FlowViewGroup.OnClickListener) i -> editText.resolveTopicResult(
                new TopicModel(flowView.getData().get(i), "")));
        // An optional word from the launching intent is inserted as an initial topic.
        String word = getIntent().getStringExtra("word");
        if (!TextUtils.isEmpty(word)) {
            editText.resolveTopicResult(new TopicModel(word, ""));
        }
    }

    private void loadPresetTags() {
        // The fetch runs on the executor, and its result is handled on the UI thread.
        AppExecutor.getInstance().execute(() -> {
            String response = HttpClient.get(ApiUrls.PRESET_TAGS);
            runOnUiThread(() -> {
                // The response is parsed on the UI thread after the fetch finishes on the
                // executor. A failed request (null) or a body that is not this JSON gives no bean.
                DynamicTopicBean bean = null;
                try {
                    bean = new Gson().fromJson(response, DynamicTopicBean.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // No bean, or a missing or empty tag list, hides both tag views.
                if (bean == null || bean.userBlog == null || bean.userBlog.presetTags == null || bean.userBlog.presetTags.size() <= 0) {
                    topicLayout.setVisibility(View.GONE);
                    flowView.setVisibility(View.GONE);
                } else {
                    // The compact row takes only the first three tags; for example, five tags give
                    // three there and all five in the flow view.
                    if (bean.userBlog.presetTags.size() > 3) {
                        topicAdapter.addAll(bean.userBlog.presetTags.subList(0,3));
                    } else {
                        topicAdapter.addAll(bean.userBlog.presetTags);
                    }
                    flowView.setData(bean.userBlog.presetTags);
                }
            });
        });
    }

    private static class TopicAdapter extends RecyclerArrayAdapter<String> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public TopicViewHolder2 OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicViewHolder2(parent);
        }

        private static class TopicViewHolder2 extends BaseViewHolder<String> {

            TextView topicText;

            public TopicViewHolder2(ViewGroup parent) {
                super(parent, R.layout.item_topic_subject);
                topicText = (TextView) itemView;
            }

            @Override
            public void setData(String data) {
                // Tags are shown between '#' marks, e.g. "food" as "#food#".
                topicText.setText("#"+ data +"#");
            }
        }
    }

    /**
     * Blocking GET, so it runs off the UI thread; uploadFile calls it from the executor. The URL
     * carries the MIME type and file size, e.g. path +
     * "/post-url?contentType=image/jpeg&contentLength=20480", and the raw response body is
     * returned.
     */
    public String requestUploadUrl(String path, File file, final String type) throws IOException {
        String url = path + "/post-url?contentType=" + type + "&contentLength=" + file.length();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + AppPrefs.getToken())
                .addHeader("Content-Type", type)
                .get()
                .url(url)
                .build();
        // A new client is built per call, with 30-second limits on each phase and on the whole
        // call.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.addInterceptor(createLoggingInterceptor());
        return okHttpBuilder.build().newCall(request).execute().body().string();
    }

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        // Every request and response, bodies included, is logged at error level under the tag
        // "OkHttp".
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("OkHttp", "log = " + message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the bearer token out of the log
        httpLoggingInterceptor.redactHeader("Authorization");
        return httpLoggingInterceptor;
    }

    /**
     * Receives byte progress from the wrapped video request body, and updates the dialog on the UI
     * thread.
     */
    private void updateUploadProgress(long read, long total, boolean done) {
        runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                // Example: 512 of 2048 bytes gives 25.0, which is formatted and parsed to 25 and
                // shown as a percentage. Updates are dropped once the dialog is hidden.
                progressDialog.setMessage("上传中  " + Integer.parseInt(new DecimalFormat("0").format(100d * (read / (double) total))) + "%");
            }
        });
    }

    /**
     * Reads the duration metadata in milliseconds against a limit of 120 000 ms. Any failure to
     * open the file, read the key or parse it returns false, so such a video is rejected like a
     * long one.
     */
    public static boolean isVideoShortEnough(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationLong = Integer.parseInt(time);
            return durationLong <= 120 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Empty text blocks submission with a toast, even when media is selected.
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage("说点什么吧");
                } else {
                    submit(content);
                }
                break;
            case R.id.tv_change_topic:
                topicLayout.setVisibility(View.GONE);
                flowView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void submit(String content) {
        KeyboardUtil.hideKeyboard(this, editText);
        // Each submit starts from no uploaded media: entries of an earlier, failed attempt go.
        mediaArray = new JSONArray();
        // Without media, the post is published directly with an empty media list.
        if (selectAdapter.getItems().size() > 0) {
            uploadMedia(content);
        } else {
            publishPost(content);
        }
    }

    private void uploadMedia(String content) {
        // A video goes through transcoding first. Images are uploaded as they are, each on its own
        // executor task, so they can finish in any order.
        if (mediaType == 1) {
            compressVideo(selectAdapter.getItems().get(0), content);
        } else {
            for (String path : selectAdapter.getItems()) {
                uploadFile(new File(path), content);
            }
        }
    }

    private void compressVideo(String path, final String content) {
        // The dialog is shown only while the activity is not finishing.
        if (progressDialog != null && !isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setMessage("视频处理中...");
            progressDialog.show();
        }

        File outputFile;
        try {
            // The compressed copy goes to a new temp .mp4 in a PostMedia folder under the public
            // Pictures directory. mkdir's result is ignored because an existing folder is fine,
            // and createTempFile throws if the folder is still missing.
            File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PostMedia");
            outputDir.mkdir();
            outputFile = File.createTempFile("Postmedia", ".mp4", outputDir);
        } catch (IOException e) {
            Toast.makeText(this, "Failed to create temporary file.", Toast.LENGTH_LONG).show();
            return;
        }

        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                // Progress runs from 0.0 to 1.0; for example, 0.42 shows 42%.
                if (progressDialog != null) {
                    progressDialog.setMessage("视频处理中 "+ (int) (progress * 100) + "%");
                }
            }

            @Override
            public void onTranscodeCanceled() {
                // Cancellation ends the attempt without uploading anything; the toast and
                // dismissal are posted to the UI thread.
                PublishActivity.this.runOnUiThread(new Runnable() {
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
            public void onTranscodeCompleted() {
                // The transcoded output is uploaded, and the scan broadcast names the source path,
                // not the output file.
                uploadFile(outputFile, content);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(path))));
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                // If transcoding fails, the original file is uploaded instead.
                uploadFile(new File(path), content);
            }
        };

        try {
            VideoCompressor.with().asyncTranscodeVideo(path, outputFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(), listener);
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to start transcoding takes the same fallback as a failure during it.
            listener.onTranscodeFailed(e);
        }
    }

    public void uploadFile(File file, String content) {
        if (progressDialog != null && !isFinishing()) {
            // The message follows mediaType, and the dialog may already be showing from
            // transcoding.
            progressDialog.setMessage(mediaType == 6 ? "上传图片中..." : "上传视频中...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        AppExecutor.getInstance().execute(() -> {
            try {
                // The MIME type follows mediaType, so image uploads are declared image/jpeg and
                // video uploads video/mp4.
                String result = requestUploadUrl(ApiUrls.MEDIA_UPLOAD, file, mediaType == 1 ? "video/mp4" : "image/jpeg");
                // The upload-URL response, the file and the post text are handed to
                // MediaUploadCallback on the UI thread; a network error goes to onUploadFailed.
                runOnUiThread(() -> ApiResponse.dispatchResult(result, new MediaUploadCallback(this, file, content)));
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(this::onUploadFailed);
            }
        });
    }

    /**
     * Uploads one file to uri and, on success, records it in mediaArray; the entry that completes
     * the set triggers publishPost.
     */
    public void uploadMediaAndRecord(String uri, File file, String type, String content) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = uploadToServer(uri, file, type);
                    runOnUiThread(() -> {
                        String res = url;
                        if (!TextUtils.isEmpty(res) && res.contains("http")) {
                            res = res.substring(0,res.lastIndexOf("?"));
                        } else {
                            res = null;
                        }
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", type);
                                object.put("url", res);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mediaArray.put(object);
                            // Example: with three images, the first two successes only append, and
                            // the third makes the length 3 and publishes. Each append runs on the
                            // UI thread, so appends never interleave.
                            if (mediaArray.length() == selectAdapter.getItems().size()) {
                                publishPost(content);
                            }
                        } else {
                            onUploadFailed();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(PublishActivity.this::onUploadFailed);
                }
            }
        });
    }

    /**
     * Shared failure path: it drops the entries gathered so far so a retry starts empty, then
     * shows a toast and hides the dialog.
     */
    public void onUploadFailed() {
        mediaArray = null;
        mediaArray = new JSONArray();
        ToastUtils.showMessage("上传失败");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 上传文件到指定服务器地址
     *
     * @param url      指定URL
     * @param sourceFile 上传文件
     */

    public String uploadToServer(String url, final File sourceFile, String contentType) throws IOException {
        final MediaType mediaType = MediaType.get(contentType);
        // 创建上传请求
        RequestBody requestBody = RequestBody.create(mediaType, sourceFile);

        // The file is sent as a PATCH body to the given URL; video bodies are wrapped so they
        // report byte progress to updateUploadProgress.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + AppPrefs.getToken())
                .addHeader("Content-Type", contentType)
                .url(url)
                .patch(contentType.equals("video/mp4") ?
                        new ProgressRequestBody(requestBody, this::updateUploadProgress, sourceFile) :
                        requestBody)
                .build();

        // Unlike requestUploadUrl, this client adds no logging and lets OkHttp retry after
        // connection failures.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder
                .retryOnConnectionFailure(true)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        // Returns the URL it was given on a successful response and null otherwise, so callers
        // treat null as a failed upload.
        return okHttpBuilder.build().newCall(request).execute().isSuccessful() ? url : null;
    }

    /**
     * Runs after all uploads finish, or directly when there is no media. It builds the JSON body
     * on the executor and sends it through HttpClient.putJson.
     */
    private void publishPost(String content) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("发布中...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        AppExecutor.getInstance().execute(() -> {
            JSONObject object = new JSONObject();
            try {
                object.put("content", content);
                JSONObject loc = new JSONObject();
                // The location object carries a fixed address and coordinate pair rather than a
                // measured position.
                loc.put("address", "瓯海");
                JSONObject cor = new JSONObject();
                cor.put("lng", 127.11111);
                cor.put("lat", 26.111111);
                loc.put("coordinate", cor);
                object.put("location", loc);
                // A null mediaArray is sent as an empty list.
                object.put("mediae", mediaArray == null ? new JSONArray() : mediaArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = HttpClient.putJson(ApiUrls.PUBLISH_POST, object);
            runOnUiThread(() -> {
                // The dialog is dismissed before PublishCallback handles the response.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new PublishCallback(PublishActivity.this));
            });
        });
    }

    @Override
    public void finish() {
        // Empties the adapter's list in place without notifying the adapter.
        selectAdapter.getItems().clear();
        KeyboardUtil.hideKeyboard(this, editText);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with RESULT_OK are handled, so a cancelled pick keeps the current
        // selection.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            ArrayList<String> items = data.getStringArrayListExtra("selectItems");
            if (items != null && items.size() > 0) {
                // A single file may be a video, which is kept only within two minutes (otherwise
                // the old selection stays), or an image; several files are always treated as
                // images.
                if (items.size() == 1) {   //单个文件：视频或图片
                    if (MediaFileUtil.isVideoFileType(items.get(0))) {
                        if (isVideoShortEnough(items.get(0))) {
                            mediaType = 1;
                            selectAdapter.setItems(items);
                        } else {
                            ToastUtils.showMessage("所选视频时长不能大于两分钟");
                        }
                    } else {
                        mediaType = 6;
                        selectAdapter.setItems(items);
                    }
                } else {  //多图
                    mediaType = 6;
                    selectAdapter.setItems(items);
                }
            }
        }
    }

    private void openFile(String url) {
        Intent intentPlay = new Intent(Intent.ACTION_VIEW);
        File file = new File(url);
        // From Android N on, a content URI from the app's FileProvider authority is used; earlier
        // versions get a plain file URI.
        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(App.getInstance(), "net.prinelin.www.MyPhotoProvider", file) :
                Uri.fromFile(file);
        intentPlay.setDataAndType(photoURI, "video/*");
        // Every activity able to handle the video is granted read and write access to the URI
        // before the player starts.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intentPlay, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intentPlay);
    }
}
