/*
 * Stores server-supplied module addresses into app preferences at launch. The reply is parsed with
 * Gson into a config bean. When both the bean and its data block are present, each of the four
 * URLs is written through its own setter. Errors and empty replies leave the stored values
 * unchanged.
 */
package app.callback;

import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.AppPrefs;

import net.prinelin.www.activity.LaunchActivity;
import net.prinelin.www.bean.ConfigBean;

public class ConfigCallback implements ApiResponse.ResponseCallback {

    public ConfigCallback(LaunchActivity activity) {
    }

    @Override
    public void onSuccess(String response, String message) {
        Gson gson = new Gson();
        ConfigBean configBean = gson.fromJson(response, ConfigBean.class);

        if (configBean != null && configBean.getData() != null) {
            ConfigBean.DataBean data = configBean.getData();
            // Values are written as received, so a field missing from the JSON reaches its setter
            // as null.
            AppPrefs.setPetitionUrl(data.getPetitionUrl());
            // 服务模块地址
            AppPrefs.setServicesUrl(data.getServicesUrl());
            // 发现模块地址
            AppPrefs.setDiscoveryUrl(data.getDiscoveryUrl());
            // 我的请愿模块地址
            AppPrefs.setMyPetitionUrl(data.getMyPetitionUrl());
        }
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onEmpty() {
    }
}
