package net.prinelin.www.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.shuyu.textutillib.RichEditBuilder;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import app.callback.PublishTextCallback;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.HttpClient;
import app.util.KeyboardUtil;
import app.util.StatusBarUtil2;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.R;
import net.prinelin.www.bean.DynamicTopicBean;
import net.prinelin.www.widget.FlowViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布文字动态页面。
 * 支持输入内容、添加话题标签、选择预设标签一键插入。
 * <p>
 * Text post publishing page.
 * Supports content input, topic tag insertion, and preset tag quick-insert.
 */
public class PublishTextActivity extends BaseActivity implements View.OnClickListener {

    public RichEditText contentEditText;
    public LinearLayout presetTagLayout;
    public EasyRecyclerView tagRecyclerView;
    public FlowViewGroup flowTagGroup;
    public ProgressDialog progressDialog;
    public PresetTagAdapter tagAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textpublish);
        StatusBarUtil2.initStatusBar(this);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        initView();
        loadPresetTags();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Switching views replaces the first-three preview with the flow group, which
            // loadPresetTags filled with the full preset list.
            case R.id.iv_upload_topic:
                // Hide preset tag layout and show the full flow group.
                // 隐藏预设标签布局，显示完整的流式标签组。
                presetTagLayout.setVisibility(View.GONE);
                flowTagGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_publish:
                String content = contentEditText.getText().toString();
                // Only zero-length text is refused here. Whitespace-only content passes this check
                // and is published.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showMessage("说点什么吧");
                } else {
                    hideKeyboardAndPublish(content);
                }
                break;
        }
    }

    /**
     * 初始化视图组件和事件监听器。
     */
    public final void initView() {
        // Built before any click can reach publishContent. It cannot be closed by tapping outside,
        // so it stays up until the request returns.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);

        // Bind button and layout views.
        // 绑定按钮和布局视图。
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        presetTagLayout = findViewById(R.id.ll_preset_tag);
        tagRecyclerView = findViewById(R.id.tag_list_recycler_view);
        findViewById(R.id.iv_upload_topic).setOnClickListener(this);
        flowTagGroup = findViewById(R.id.flow_tag_group);

        // Configure the rich text editor.
        // 配置富文本编辑器。
        contentEditText = findViewById(R.id.et_content);
        // The topic and user lists start empty and both jump callbacks do nothing. Topics
        // therefore enter the editor only through resolveTopicResult from the two tag lists below,
        // and are coloured "#D31423".
        new RichEditBuilder()
                .setEditText(contentEditText)
                .setTopicModels(new ArrayList<TopicModel>())
                .setUserModels(new ArrayList<UserModel>())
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

        // Set up the horizontal RecyclerView for preset tags.
        // 为预设标签设置横向 RecyclerView。
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(PublishTextActivity.this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new PresetTagAdapter(PublishTextActivity.this);
        tagRecyclerView.setAdapter(tagAdapter);

        // Handle clicks on preset tag items -- insert the tag as a topic into the editor.
        // 处理预设标签项的点击 -- 将标签作为话题插入编辑器。
        tagAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter holds the bare tag text; the "#" wrapping exists only in
                // TagViewHolder, so the plain name becomes the topic.
                contentEditText.resolveTopicResult(new TopicModel(tagAdapter.getItem(position), ""));
            }
        });
        // Handle clicks on the flow tag group items.
        // 处理流式标签组项的点击。
        flowTagGroup.setOnClickListener((FlowViewGroup.OnClickListener) position ->
                contentEditText.resolveTopicResult(new TopicModel(flowTagGroup.getData().get(position), "")));
    }

    /**
     * 先收起键盘，再执行发布流程。
     *
     * @param content 待发布的文本内容
     */
    public final void hideKeyboardAndPublish(String content) {
        // The keyboard is closed before the request starts, so it is not left covering the
        // progress dialog or the result.
        KeyboardUtil.hideKeyboard(this, contentEditText);
        publishContent(content);
    }

    /**
     * 向服务器发布文字动态。
     * <p>
     * 构建 JSON 请求体，包含 content（文本内容）、location（地理位置）
     * 和 mediae（空媒体列表），异步发起请求，结果交由 PublishTextCallback 处理。
     *
     * @param content 待发布的文本内容
     */
    public final void publishContent(final String content) {
        // Show a loading dialog while publishing is in progress.
        // 发布过程中显示加载提示。
        if (progressDialog != null && !isFinishing()) {
            // The dialog is shown only while the activity is still alive, because showing a dialog
            // for a finishing activity can fail on its window token.
            progressDialog.setMessage("发布中...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // The network call runs on the executor. Everything that touches views or dialogs goes
        // back through runOnUiThread.
        AppExecutor.getInstance().execute(() -> {
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("content", content);
                JSONObject location = new JSONObject();
                // Address and coordinates are constants, so every post carries the same location.
                location.put("address", "瓯海");
                JSONObject coordinate = new JSONObject();
                coordinate.put("lng", 127.11111);
                coordinate.put("lat", 26.111111);
                location.put("coordinate", coordinate);
                requestBody.put("location", location);
                // 空数组：不附带媒体。
                requestBody.put("mediae", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = HttpClient.putJson(ApiUrls.PUBLISH_BLOG, requestBody);
            runOnUiThread(() -> {
                // The dialog is dismissed before dispatch, so whatever the callback shows or does
                // is not covered by it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiResponse.dispatchResult(response, new PublishTextCallback(PublishTextActivity.this));
            });
        });
    }

    @Override
    public void finish() {
        // Every exit path closes the keyboard, both the back button and any callback that finishes
        // this screen.
        KeyboardUtil.hideKeyboard(this, contentEditText);
        super.finish();
    }

    /**
     * 从服务器获取预设标签列表并填充到标签选择器中。
     * 若预设标签超过3个，横向列表只显示前3个。
     */
    public final void loadPresetTags() {
        AppExecutor.getInstance().execute(() -> {
            String result = HttpClient.get(ApiUrls.BLOG_PRESET_TAGS);
            runOnUiThread(() -> {
                Gson gson = new Gson();
                // Parsing runs on the UI thread after the background fetch. A failed request
                // (null) or a body that is not this JSON gives no bean.
                DynamicTopicBean dynamicBean = null;
                try {
                    dynamicBean = gson.fromJson(result, DynamicTopicBean.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // No bean, or a missing or empty tag list, hides both tag areas, so the topic
                // button has nothing to reveal.
                if (dynamicBean != null && dynamicBean.userBlog != null && dynamicBean.userBlog.presetTags != null && dynamicBean.userBlog.presetTags.size() > 0) {
                    if (dynamicBean.userBlog.presetTags.size() > 3) {
                        // Only show the first 3 preset tags in the horizontal list.
                        // 横向列表只展示前 3 个预设标签。
                        tagAdapter.addAll(dynamicBean.userBlog.presetTags.subList(0, 3));
                    } else {
                        tagAdapter.addAll(dynamicBean.userBlog.presetTags);
                    }
                    flowTagGroup.setData(dynamicBean.userBlog.presetTags);
                } else {
                    // Hide the preset tag section entirely if no tags are available.
                    // 无可用标签时隐藏整个预设标签区域。
                    presetTagLayout.setVisibility(View.GONE);
                    flowTagGroup.setVisibility(View.GONE);
                }
            });
        });
    }

    /**
     * 预设标签 RecyclerView 适配器。
     * 每个标签以 "#标签#" 格式显示。
     */
    public static class PresetTagAdapter extends RecyclerArrayAdapter<String> {

        /**
         * The items are plain tag strings, and the "#tag#" form is applied only when a row is
         * bound.
         */
        public PresetTagAdapter(Context context) {
            super(context);
        }

        @Override
        public TagViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(parent);
        }

        /**
         * 标签项的 ViewHolder，绑定到 R.layout.item_text_tag 布局。
         */
        public static class TagViewHolder extends BaseViewHolder<String> {
            public TextView tagText;

            public TagViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_text_tag);
                // The root of item_text_tag must itself be a TextView, or this cast fails when the
                // row is created.
                tagText = (TextView) itemView;
            }

            @Override
            public void setData(String data) {
                // Example: "news" is displayed as "#news#".
                tagText.setText("#" + data + "#");
            }
        }
    }
}
