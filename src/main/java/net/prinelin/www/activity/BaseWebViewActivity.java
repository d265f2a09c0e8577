/*
 * Declares two hooks for subclasses: requestData answers through StringArrayCallback with an
 * action and values, and selectItems answers through StringListCallback with viewed and saved
 * lists.
 */
package net.prinelin.www.activity;

import java.util.ArrayList;

public abstract class BaseWebViewActivity extends BaseActivity {

    public abstract void requestData(int state, String id, StringArrayCallback callback);

    public interface StringArrayCallback {
        void nextDo(int action, String[] values);
    }

    public abstract void selectItems(ArrayList<String> urls, int position, StringListCallback callback);

    public interface StringListCallback {
        void nextDo(ArrayList<String> viewed, ArrayList<String> saved);
    }
}
