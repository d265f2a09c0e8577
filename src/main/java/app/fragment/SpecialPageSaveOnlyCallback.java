/*
 * Stores the list given at construction as the selected classes once the request succeeds,
 * ignoring the reply body; the page argument is not kept and failures store nothing.
 */
package app.fragment;

import app.util.AppPrefs;
import app.util.ApiResponse;
import app.util.ArticleJsonUtils;

import java.util.List;

import net.prinelin.www.fragment.SpecialPage;

public class SpecialPageSaveOnlyCallback implements ApiResponse.ResponseCallback {
    public final List list;

    public SpecialPageSaveOnlyCallback(SpecialPage page, List list) {
        this.list = list;
    }

    @Override public void onSuccess(String responseBody, String requestUrl) {
        AppPrefs.setSeleList(ArticleJsonUtils.classesToJson(list));
    }

    @Override public void onError(String errorMessage) {
    }

    @Override public void onEmpty() {
    }
}
