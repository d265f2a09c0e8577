/*
 * Shows a paged list of the activities the user has joined, loaded 20 at a time from the
 * joined-activity endpoint. onCreate sets the layout and calls initView, which wires the header,
 * list and adapter and then calls onRefresh. onRefresh resets page to 0, and onMoreShow asks for
 * the next page; both go through getData. getData fetches on a background executor and applies the
 * result on the UI thread, where page 0 clears the adapter first and each non-empty page advances
 * page by one. The page counter and the adapter are shared by all these callbacks.
 */
package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.StatusBarUtil;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;

import net.prinelin.www.R;
import net.prinelin.www.adapter.MyActivityListAdapter;
import net.prinelin.www.bean.JoinActivityListBean;
import net.prinelin.www.widget.HeadLayout;

/**
 * 我的活动
 */
public class MyActivityActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    public MyActivityListAdapter adapter;

    /**
     * Index of the next page to request. The offset sent is page times 20, so page 2 asks for
     * start 40. It advances only after a non-empty page arrives, and onRefresh resets it to 0.
     */
    public int page = 0;

    public HeadLayout headLayout;
    public EasyRecyclerView recyclerView;

    /**
     * The request runs off the main thread, and the result is posted back with runOnUiThread
     * because the adapter is touched only on the UI thread. page is read twice: on the worker to
     * build the offset, and again in the callback to decide whether to clear.
     */
    public final void getData() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder clientParams = ClientFactory.newFormBuilder();
                // start is an item offset, not a page number: page 1 sends start 20 with limit 20.
                clientParams.add("start", String.valueOf(page * 20));
                clientParams.add("limit", "20");

                String result = HttpClient.getWithParams(ApiUrls.JOINED_ACTIVITY_LIST,clientParams.build());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String response, String message) {
                                JoinActivityListBean dataBean = new Gson().fromJson(response, JoinActivityListBean.class);
                                if(dataBean != null && dataBean.data != null && dataBean.data.size() > 0){
                                    // A first page replaces the rows already shown, including rows
                                    // from an earlier refresh; later pages append.
                                    if(page == 0){
                                        adapter.clear();
                                    }
                                    adapter.addAll(dataBean.data);
                                    page ++;
                                }else{
                                    if(page == 0){
                                        adapter.clear();
                                    }
                                    // An empty result still goes through addAll so the adapter
                                    // sees a load that returned nothing. page is left unchanged,
                                    // so a later load-more asks for the same offset again.
                                    adapter.addAll(new ArrayList<>());
                                }
                            }
                            @Override
                            public void onError(String error) {
                                ToastUtils.showMessage(error);
                                if(page == 0){
                                    adapter.clear();
                                }
                                // pauseMore halts load-more after a failure; the error view
                                // listeners set in initView call resumeMore so loading can
                                // continue.
                                adapter.pauseMore();
                            }
                            @Override
                            public void onEmpty() {
                                // An empty response is handled like an error but shows no toast.
                                if(page == 0){
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }
                        });
                    }
                });
            }
        });
    }





    /**
     * Must run after setContentView because it looks up views in activity_my_activity. It ends
     * with onRefresh so the first page loads as soon as the list is ready.
     */
    public final void initView(){
        headLayout = findViewById(R.id.headLayout);
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headLayout.setTitle("我的活动");


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.color_theme);
        adapter = new MyActivityListAdapter(this);
        // setAdapterWithProgress shows a progress view in place of the list until data arrives.
        recyclerView.setAdapterWithProgress(adapter);
        // Registers this activity as the load-more listener, so reaching the footer calls
        // onMoreShow and fetches the next page.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // Both showing and clicking the error footer call resumeMore, re-enabling load-more after
        // pauseMore has stopped it.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }
            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setRefreshListener(this);
        onRefresh();

    }







    /**
     * getData uses the current page, so this requests the page after the last non-empty one
     * received.
     */
    @Override
    public void onMoreShow() {
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    /**
     * Pull-to-refresh and the first load both come here. Resetting page first makes getData send
     * offset 0 and makes the callback clear the old rows.
     */
    @Override
    public void onRefresh() {
        page = 0;
        getData();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_theme));
        initView();
    }








}
