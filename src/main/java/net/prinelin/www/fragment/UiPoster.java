/*
 * Runs on the UI thread and passes the raw response of a LoadTask to ApiResponse.dispatchResult,
 * with a ResponseCallback that updates the list.
 */
package net.prinelin.www.fragment;

import app.util.ApiResponse;

public class UiPoster implements Runnable {
    final LoadTask loadTask;
    private final String response;
    public UiPoster(LoadTask loadTask, String response) {
        this.loadTask = loadTask;
        this.response = response;
    }
    @Override
    public void run() {
        ApiResponse.dispatchResult(response, new ResponseCallback(this));
    }
}
