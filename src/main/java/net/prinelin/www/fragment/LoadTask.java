/*
 * Fetches one page of articles with an HTTP GET and posts the raw body to the UI thread for
 * UiPoster to dispatch.
 */
package net.prinelin.www.fragment;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;
import okhttp3.FormBody;

public class LoadTask implements Runnable {
    final HistoryFragment fragment;
    final int page;

    public LoadTask(HistoryFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        FormBody.Builder builder = ClientFactory.newFormBuilder();
        // The offset is page times 20, e.g. page 2 asks for rows starting at 40.
        builder.add("start", String.valueOf(page * 20));
        builder.add("limit", "20");
        builder.add("type", fragment.getType());
        String body = HttpClient.getWithParams(ApiUrls.articleList, builder.build());
        // When the fragment is no longer attached there is no activity, so the result is dropped.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new UiPoster(this, body));
        }
    }
}
