/*
 * Runnable that requests one page of comments from its URL and merges the reply into the comment
 * fragment's adapter. The fragment's page counter drives it: at page 0 the adapter is cleared
 * first so a fresh load replaces old rows, and at later pages rows are appended. The page only
 * advances after rows arrive, so a failed or empty page is requested again at the same number next
 * time.
 */
package app.fragment;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ToastUtils;

import java.util.ArrayList;

import net.prinelin.www.bean.NewsCommentListBean;
import net.prinelin.www.fragment.CommentFragment;

/**
 * 评论加载器
 */
public class CommentLoader implements Runnable {

    public final String url;
    public final CommentFragment fragment;

    public CommentLoader(CommentFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        ApiResponse.dispatchResult(url, new ApiResponse.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                NewsCommentListBean bean = new Gson().fromJson(result, NewsCommentListBean.class);
                if (null != bean && null != bean.data && bean.data.size() > 0) {
                    if (CommentFragment.getPage(fragment) == 0) {
                        CommentFragment.getAdapter(fragment).clear();
                    }
                    CommentFragment.getAdapter(fragment).addAll(bean.data);
                    CommentFragment.nextPage(fragment);
                } else {
                    if (CommentFragment.getPage(fragment) == 0) {
                        CommentFragment.getAdapter(fragment).clear();
                    }
                    // An empty list is still passed to addAll, so the adapter gets an addAll call
                    // on this path just as on the data path.
                    CommentFragment.getAdapter(fragment).addAll(new ArrayList<NewsCommentListBean.DataBean>());
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showMessage(error);
                if (CommentFragment.getPage(fragment) == 0) {
                    CommentFragment.getAdapter(fragment).clear();
                }
                // On error the adapter's load-more is paused rather than stopped.
                CommentFragment.getAdapter(fragment).pauseMore();
            }

            @Override
            public void onEmpty() {
                if (CommentFragment.getPage(fragment) == 0) {
                    CommentFragment.getAdapter(fragment).clear();
                }
                CommentFragment.getAdapter(fragment).pauseMore();

            }
        });
    }
}
