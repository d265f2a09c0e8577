/*
 * Builds one mixed article list for a page from seven requests sent in parallel on the shared
 * AppExecutor pool. load resets the counter, seeds the list and starts the seven load tasks. Each
 * task fetches one section from ApiUrls.ARTICLE_LIST and hands the text to parseResponse, which,
 * under the loader's lock, either wraps the items in a section DataBean inserted at a fixed index
 * or, for the category feed, appends them flat. When a successful parse finds the counter at
 * seven, moveItems relocates one entry and passes the list to the listener.
 */
package app.util;

import okhttp3.FormBody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.bean.ArticleListBean;

/**
 * 文章列表数据加载工具类
 * 职责：从远程API获取各区段的文章列表数据，解析并插入到列表的对应位置
 */
public class ArticleListLoader {

    /**
     * A loader keeps this list, the listener and the counter across its load calls; each load
     * replaces the list with a new one.
     */
    public LoadListener listener;
    public List<ArticleListBean.DataBean> list;
    /**
     * Counts the responses handed to parseResponse since the last load. Seven equals the number of
     * tasks that load starts.
     */
    public int requestCount = 0;

    // ---- 单例 ----

    public static class SingletonHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation creates the single loader once even if threads race.
         */
        public static final ArticleListLoader instance = new ArticleListLoader();

        public static ArticleListLoader getInstance() {
            return instance;
        }
    }

    public static ArticleListLoader getInstance() {
        return SingletonHolder.getInstance();
    }

    // ---- 解析 ----

    public final synchronized void parseResponse(String response, int type, int insertIndex) {
        // The counter goes up here, under the same lock as the list, so each response is counted
        // and parsed in one step; a section whose response errors still counts toward the seven,
        // though its onError path never calls moveItems.
        requestCount++;
        ApiResponse.dispatchResult(response, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String rawData, String msg) {
                // Gson parses the whole response string, not rawData, into ArticleListBean, whose
                // data field carries the items.
                ArticleListBean bean = new Gson().fromJson(response, ArticleListBean.class);
                if (bean == null || bean.data == null) return;
                // Type -1 marks the category feed, whose items join the list directly. Every other
                // type becomes one DataBean of that type holding the items in dataBeans, inserted
                // at insertIndex, which shifts later entries right by one.
                if (type == -1) {
                    list.addAll(bean.data);
                } else {
                    ArticleListBean.DataBean collection = new ArticleListBean.DataBean(type);
                    collection.dataBeans = bean.data;
                    list.add(insertIndex, collection);
                }
                moveItems();
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onEmpty() {}
        });
    }

    public final void moveItems() {
        // 七个区段的请求都已发出后，调整位置并回调
        if (requestCount == 7) {
            // Example: with all six sections and a 20-item feed parsed, the list holds 7 + 6 + 20
            // = 33 entries. The entry at index 5 is taken out and reinserted at index 10.
            ArticleListBean.DataBean matched = list.remove(5);
            list.add(10, matched);
            if (listener != null) {
                listener.onLoaded(list);
            }
        }
    }

    // ---- 各个区段的加载任务 ----

    public final void loadFirstChannel() {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory.newFormBuilder();
            // Each task sends start 0 and a limit, here one item from class 939, and passes its
            // section type and insert index, here 9 and 0.
            builder.add("classId", "939").add("start", "0").add("limit", "1");
            String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
            parseResponse(content, 9, 0);
        });
    }

    public final void loadHeadlines() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("start", "0");
                builder.add("limit", "3");
                builder.add("classId", "940");
                String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                parseResponse(content, 10, 1);
            }
        });
    }

    public final void loadRootCategory() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("start", "0");
                builder.add("limit", "5");
                builder.add("rootId", "569");
                builder.add("display", "3");
                String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                parseResponse(content, 11, 2);
            }
        });
    }

    public final void loadBanner() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("start", "0");
                builder.add("limit", "5");
                builder.add("classId", "570");
                String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                parseResponse(content, 12, 3);
            }
        });
    }

    public final void loadSecondaryFeed() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("start", "0");
                builder.add("limit", "2");
                builder.add("classId", "943");
                String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                parseResponse(content, 13, 4);
            }
        });
    }

    public final void loadFeatured() {
        AppExecutor.getInstance().execute(() -> {
            FormBody.Builder builder = ClientFactory.newFormBuilder()
                    .add("start", "0")
                    .add("limit", "2")
                    .add("classId", "944");
            String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
            parseResponse(content, 8, 5);
        });
    }

    public final void loadCategory(String categoryId) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = ClientFactory.newFormBuilder();
                builder.add("start", "0");
                builder.add("limit", "20");
                builder.add("classId", categoryId);
                // FormBody.Builder.add appends, so displayNe is sent twice, once with 5 and once
                // with 3.
                builder.add("displayNe", "5");
                builder.add("displayNe", "3");
                String content = HttpClient.getWithParams(ApiUrls.ARTICLE_LIST, builder.build());
                // Type -1 makes parseResponse append these items, so the insert index 6 is not
                // used on that path.
                parseResponse(content, -1, 6);
            }
        });
    }

    // ---- 公开接口 ----

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void load(String classId) {
        // The counter is reset and a new list assigned before any of the seven tasks is submitted,
        // so their first parse sees both.
        requestCount = 0;
        list = new ArrayList<>();
        // Seven null placeholders give the list size seven up front, so each section insert at
        // indices 0 to 5 is in range whichever response comes back first.
        list.add(0, null);
        list.add(1, null);
        list.add(2, null);
        list.add(3, null);
        list.add(4, null);
        list.add(5, null);
        list.add(6, null);
        loadFirstChannel();
        loadHeadlines();
        loadRootCategory();
        loadBanner();
        loadSecondaryFeed();
        loadFeatured();
        loadCategory(classId);
    }

    // ---- 回调 ----

    public interface LoadListener {
        /**
         * onLoaded receives the loader's shared list itself. onError fires once for each section
         * response that dispatchResult reports as an error, so one load can trigger it several
         * times.
         */
        void onLoaded(List<ArticleListBean.DataBean> list);
        void onError(String message);
    }
}
