/*
 * Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which the registry doesn't serve: the service
 * the app extends for JPush to run in. With no push connection here it only exists and binds to
 * nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
