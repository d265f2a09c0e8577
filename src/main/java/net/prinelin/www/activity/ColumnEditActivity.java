/*
 * Lets the user choose and order the article columns they keep, shown as two four-column grids:
 * the selected columns and the remaining ones. Both lists are built from column lists saved in
 * AppPrefs. Taps move a column between the two lists, and a long press on a selected column starts
 * a drag that reorders it; each change edits the shared lists and then notifies the matching
 * adapter. Submitting sends the selected ids to the server and, on success, saves the list
 * locally, sets result code 108 and closes.
 */
package net.prinelin.www.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.ArticleJsonUtils;
import app.util.ClientFactory;
import app.util.HttpClient;
import app.util.StatusBarUtil;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.adapter.PinDaoSeleAdapter;
import net.prinelin.www.adapter.PinDaoTuijianeAdapter;
import net.prinelin.www.bean.ArticleClasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnEditActivity extends BaseActivity implements PinDaoTuijianeAdapter.OnPinDaoTuijianeClickListener, PinDaoSeleAdapter.OnPinDaoSeleListener {
    private RecyclerView selectedRecycler;
    private RecyclerView recommendRecycler;
    private TextView submitButton;
    /**
     * Columns the user keeps, in display order; this is the list that gets submitted and saved.
     */
    private List<ArticleClasses.DataBean> selectedClasses;
    /**
     * Columns not selected, shown in the recommend grid; clickView may replace a null list with a
     * fresh one.
     */
    private List<ArticleClasses.DataBean> unselectedClasses;
    private PinDaoSeleAdapter selectedAdapter;
    private PinDaoTuijianeAdapter recommendAdapter;
    private ImageView backButton;
    private ItemTouchHelper dragHelper;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_edit);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        initView();
    }

    /**
     * Moves the tapped column from the recommend grid to the end of the selected grid. The
     * position comes from the tapped child view, and it indexes unselectedClasses because that
     * list backs the recommend adapter.
     */
    @Override
    public void click(View v) {
        int position = recommendRecycler.getChildAdapterPosition(v);
        recommendAdapter.notifyItemRemoved(position);
        ArticleClasses.DataBean data = unselectedClasses.get(position);
        unselectedClasses.remove(data);
        selectedClasses.add(data);
        selectedAdapter.notifyItemInserted(selectedClasses.size() - 1);
    }

    /**
     * Moves a tapped selected column back to the end of the recommend grid. When only one column
     * is left, a toast is shown instead, so the selected list never becomes empty this way.
     */
    @Override
    public void clickView(View v) {
        if(selectedClasses.size() == 1){
            ToastUtils.showMessage("至少保留一个频道");
        }else{
            int position = selectedRecycler.getChildAdapterPosition(v);
            // Position 0 is never moved, so the first selected column stays fixed. A view with no
            // adapter position (-1) is ignored as well.
            if(position > 0){
                selectedAdapter.notifyItemRemoved(position);
                ArticleClasses.DataBean data = selectedClasses.get(position);
                selectedClasses.remove(data);
                if (unselectedClasses == null) {
                    unselectedClasses = new ArrayList<>();
                }
                unselectedClasses.add(data);
                // initView binds a recommend adapter only for a non-empty list, so when this is
                // the first unselected column a new adapter is created and bound instead of being
                // notified.
                if (unselectedClasses.size() == 1) {
                    recommendAdapter = new PinDaoTuijianeAdapter(this, unselectedClasses);
                    recommendRecycler.setAdapter(recommendAdapter);
                    recommendAdapter.setOnItemClickListener(this);
                } else {
                    recommendAdapter.notifyItemInserted(unselectedClasses.size() - 1);
                }
            }
        }
    }

    /**
     * Drags start only from here, because the drag helper turns off its own long-press dragging.
     */
    @Override
    public void longClick(View v) {
        dragHelper.startDrag(selectedRecycler.getChildViewHolder(v));
    }

    /**
     * Builds the request and sends it on an AppExecutor thread, then handles the reply on the UI
     * thread. The ids field holds a JSON array with one class_id object per column, e.g. ids 3 and
     * 7 give [{"class_id":3},{"class_id":7}].
     */
    private void submit() {
        if (selectedClasses.size() > 0) {
            // The progress dialog is shown only when the activity is not already finishing.
            if(progressDialog != null && !isFinishing())
            progressDialog.show();
            AppExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (selectedClasses.size() > 0) {
                        JSONArray ids = new JSONArray();
                        for (ArticleClasses.DataBean data : selectedClasses) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("class_id", data.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ids.put(object);
                        }
                        FormBody.Builder clientParams = ClientFactory.newFormBuilder();
                        clientParams.add("ids", ids.toString());
                        // The reply is returned directly as a string, so this call waits on the
                        // background thread and not on the main thread.
                        String response = HttpClient.putParams(ApiUrls.saveUserClasses, clientParams.build());
                        // Dismissing the dialog, showing toasts and finishing all touch the UI, so
                        // they run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
                                    @Override
                                    public void onSuccess(String data, String text) {
                                        // initView reads this saved list the next time the screen
                                        // opens, so the chosen order persists. The caller gets
                                        // result code 108 only after a successful save.
                                        AppPrefs.setSeleList(ArticleJsonUtils.classesToJson(selectedClasses));
                                        setResult(108);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        ToastUtils.showMessage(error);
                                    }

                                    @Override
                                    public void onEmpty() {
                                        ToastUtils.showMessage("提交失败");
                                    }
                                });
                            }
                        });
                    } else {
                        ToastUtils.showMessage("请至少选择一个栏目");
                    }
                }
            });
        }
    }

    private void initView() {
        progressDialog = new ProgressDialog(this,R.style.transparentDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("提交中...");
        backButton = findViewById(R.id.mulu_back_bt);
        TextView headTitleView = findViewById(R.id.head_title);
        submitButton = findViewById(R.id.submit_bt);
        selectedRecycler = findViewById(R.id.selected_pindao_recycler);
        recommendRecycler = findViewById(R.id.recommend_pindao_recycler);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a saved login token; when it is empty or missing, only a toast
                // is shown.
                if(TextUtils.isEmpty(AppPrefs.getToken())){
                    ToastUtils.showMessage("请先登录");
                }else{
                    submit();
                }
            }
        });
        // Four columns per row, with vertical scrolling turned off for this grid and the one
        // below.
        selectedRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL,false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recommendRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL,false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        String seleList = AppPrefs.getSeleList();
        String allList = AppPrefs.getAllList();
        // Either list may come back null or empty, and the steps below check for both.
        selectedClasses = ArticleJsonUtils.jsonToClassList(seleList);
        unselectedClasses = ArticleJsonUtils.jsonToClassList(allList);

        // With no saved selection, every available column starts out selected
        if (selectedClasses != null && selectedClasses.size() > 0) {

        } else {
            selectedClasses = new ArrayList<>();
            selectedClasses.addAll(unselectedClasses != null ? unselectedClasses : new ArrayList<ArticleClasses.DataBean>());
        }

        // The unselected list starts as every available column, so the selected ones are removed
        // from it; with 10 available and 4 selected, 6 remain. When the available list is not
        // larger than the selection, it is emptied, or created empty if null, so unselectedClasses
        // is never null after this step.
        if (unselectedClasses != null && (unselectedClasses.size() > selectedClasses.size())) {
            unselectedClasses.removeAll(selectedClasses);
        } else {
            if(unselectedClasses != null){
                unselectedClasses.clear();
            }else{
                unselectedClasses = new ArrayList<>();
            }
        }
        // The selected list can be empty here only when the available list was null or empty. In
        // that case the selected grid is bound to the now-empty unselected list.
        if(selectedClasses != null && selectedClasses.size() > 0){
            selectedAdapter = new PinDaoSeleAdapter(this, selectedClasses);
            selectedRecycler.setAdapter(selectedAdapter);
            selectedAdapter.setOnItemClickListener(this);
        }else{
            selectedAdapter = new PinDaoSeleAdapter(this, unselectedClasses);
            selectedRecycler.setAdapter(selectedAdapter);
            selectedAdapter.setOnItemClickListener(this);
        }

        // The recommend grid gets an adapter only when there is something to recommend.
        if (unselectedClasses != null && unselectedClasses.size() > 0) {
            recommendAdapter = new PinDaoTuijianeAdapter(this, unselectedClasses);
            recommendRecycler.setAdapter(recommendAdapter);
            recommendAdapter.setOnItemClickListener(this);
        }
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Grid layouts may drag in all four directions. Swipe flags are zero, so items are
                // never swiped away and onSwiped does nothing.
                int dragFlags = 0;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // A move onto a MyViewHolders holder is refused and leaves the list unchanged.
                if(target instanceof PinDaoSeleAdapter.MyViewHolders) return false;
                // The backing list is reordered before the adapter is notified, so positions stay
                // in step. For example, dragging index 1 to 3 in [A, B, C, D] gives [A, C, D, B].
                int srcPosition = viewHolder.getAdapterPosition();
                int dstPosition = target.getAdapterPosition();
                ArticleClasses.DataBean data = selectedClasses.get(srcPosition);
                selectedClasses.remove(data);
                selectedClasses.add(dstPosition, data);
                selectedAdapter.notifyItemMoved(srcPosition, dstPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        // Only the selected grid is attached, so the recommend grid has no dragging.
        dragHelper.attachToRecyclerView(selectedRecycler);

    }
}
