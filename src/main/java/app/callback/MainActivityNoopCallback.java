/*
 * Accepts a response for the main activity and ignores it: success, error and empty replies all do
 * nothing, and the activity argument is not kept.
 */
package app.callback;

import app.util.ApiResponse;

import net.prinelin.www.activity.MainActivity;

public class MainActivityNoopCallback implements ApiResponse.ResponseCallback {
    public MainActivityNoopCallback(MainActivity activity) {
    }

    @Override public void onSuccess(String responseBody, String message) {
    }

    @Override public void onError(String errorMessage) {
    }

    @Override public void onEmpty() {
    }
}
