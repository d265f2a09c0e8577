package net.prinelin.www.activity;

import java.util.ArrayList;

public abstract class BaseWebViewActivity extends BaseActivity {

    public abstract void requestData(int state, String id, StringArrayCallback callback);

    public interface StringArrayCallback {
        void nextDo(int currentTag, String[] privateWebview);
    }

    public abstract void selectItems(ArrayList<String> selecteds, int currentTag, StringListCallback callback);

    public interface StringListCallback {
        void nextDo(ArrayList<String> userSelecteds, ArrayList<String> notSelecteds);
    }
}
