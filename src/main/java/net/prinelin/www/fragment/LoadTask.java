package net.prinelin.www.fragment;

import app.util.ApiUrls;
import app.util.ClientFactory;
import app.util.HttpClient;
import h.v;

public class LoadTask implements Runnable {
    final HistoryFragment fragment;
    final int page;

    public LoadTask(HistoryFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        v.a builder = ClientFactory.createClient();
        builder.a("start", String.valueOf(fragment.getPage() * 10));
        builder.a("limit", "20");
        builder.a("type", fragment.getType());
        String body = HttpClient.getWithParams(ApiUrls.articleList, builder.b());
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new UiPoster(this, body));
        }
    }
}
