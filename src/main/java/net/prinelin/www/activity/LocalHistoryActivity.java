/*
 * Lists the reading history stored as a JSON string in AppPrefs, reversed so the last stored entry
 * appears at the top. Tapping an item opens it in WebViewActivity. Closing the screen releases any
 * video players.
 */
package net.prinelin.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jzvd.JZVideoPlayer;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.AppPrefs;
import app.util.ArticleJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.adapter.BaseNewsAdapter;
import net.prinelin.www.bean.ArticleListBean;
import net.prinelin.www.widget.HeadLayout;

public class LocalHistoryActivity extends BaseActivity {
    public HeadLayout headLayout;
    public EasyRecyclerView recyclerView;
    public BaseNewsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_history);
        initView();
        getData();
    }

    public void getData() {
        String json = AppPrefs.getHisList();
        adapter.clear();
        // The "[" test is a cheap check that the stored string holds an array before parsing.
        // Otherwise an empty addAll still gives the cleared adapter a data update.
        if (!TextUtils.isEmpty(json) && json.contains("[")) {
            List<ArticleListBean.DataBean> list = ArticleJsonUtils.jsonToArticleList(json);
            // Reversed in place, so the entry stored last appears first.
            Collections.reverse(list);
            adapter.addAll(list);
        } else {
            adapter.addAll(new ArrayList<>());
        }
    }

    public final void initView() {
        headLayout = findViewById(R.id.headLayout);
        recyclerView = findViewById(R.id.recyclerView);
        headLayout.setTitle("历史记录");
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshingColorResources(R.color.red);
        adapter = new BaseNewsAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.list_item_nomore);
        adapter.setError(R.layout.list_item_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Re-enables load-more when the error view is shown, so that further loading is
                // not left blocked.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error view reloads from AppPrefs.
                getData();
            }
        });
        adapter.setOnItemClickListener(position -> {
            ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
            Intent intent = new Intent(LocalHistoryActivity.this, WebViewActivity.class);
            intent.putExtra("title", dataBean.title);
            // "&from=1" is appended to the stored URL exactly as stored, and the id is passed as a
            // string.
            intent.putExtra("url", dataBean.url + "&from=1");
            intent.putExtra("id", dataBean.id + "");
            startActivity(intent);
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity starts finishing, stopping any video a list item may have
        // started.
        JZVideoPlayer.releaseAllVideos();
    }
}
