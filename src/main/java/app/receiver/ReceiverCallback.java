/*
 * Implements ApiResponse.ResponseCallback; the constructor ignores its receiver argument, and the
 * success, error and empty callbacks have empty bodies.
 */
package app.receiver;

import app.util.ApiResponse;

import net.prinelin.www.receiver.MyReceiver;

public class ReceiverCallback implements ApiResponse.ResponseCallback {
    public ReceiverCallback(MyReceiver myReceiver) {
    }

    @Override
    public void onSuccess(String result, String msg) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onEmpty() {

    }
}
