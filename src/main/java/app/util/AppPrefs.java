/*
 * Wraps one private SharedPreferences file, "app_config", in static getter and setter pairs, one
 * key per setting such as theme, token, user profile, cached page data and configurable URLs. Each
 * getter reads its key with a fixed default when the key is absent. Each setter opens its own
 * editor, puts one value and calls apply, so later reads see the new value at once while the disk
 * write happens in the background. Every access goes through getPrefs, which asks
 * App.getInstance() for the file, so the App instance must exist before any of these methods run.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.prinelin.www.app.App;

/**
 * 应用配置存储 — 统一管理 SharedPreferences
 */
public class AppPrefs {

    // ---- 主题 ----
    public static int getThemeFlag() {
        // Theme flag defaults to 0 when it was never set.
        return getPrefs().getInt("theme_flag", 0);
    }

    public static void setThemeFlag(int flag) {
        // Each setter commits its single key on its own, so two setter calls in a row are two
        // separate apply operations, not one atomic edit.
        getEditor().putInt("theme_flag", flag).apply();
    }

    // ---- Token ----
    public static String getToken() {
        // Returns the default empty string rather than null when no token has been saved.
        return getPrefs().getString("token", "");
    }

    public static void setToken(String token) {
        getEditor().putString("token", token).apply();
    }

    // ---- 用户同意 ----
    public static boolean isUserAgreed() {
        return getPrefs().getBoolean("userAgree", false);
    }

    public static void setUserAgree(boolean flag) {
        getEditor().putBoolean("userAgree", flag).apply();
    }

    // ---- 用户ID ----
    public static String getUserId() {
        // The user id is kept as a string and its absent default is the string "-1", so numeric
        // use needs parsing.
        return getPrefs().getString("user_id", "-1");
    }

    public static void setUserId(String id) {
        getEditor().putString("user_id", id).apply();
    }

    // ---- 字号 ----
    public static int getTextSize() {
        // Text size defaults to 100 when unset.
        return getPrefs().getInt("text_size", 100);
    }

    public static void setTextSize(int size) {
        getEditor().putInt("text_size", size).apply();
    }

    // ---- 当前频道 ----
    public static String getCurrentChannel() {
        return getPrefs().getString("current_channel", "");
    }

    public static void setCurrentChannel(String id) {
        getEditor().putString("current_channel", id).apply();
    }

    // ---- 历史列表 ----
    public static String getHisList() {
        // The history list, like the all and selected lists below, is stored as one opaque string,
        // and any structure inside it is decoded by the caller.
        return getPrefs().getString("his_list", "");
    }

    public static void setHisList(String val) {
        getEditor().putString("his_list", val).apply();
    }

    // ---- 全部列表 ----
    public static String getAllList() {
        return getPrefs().getString("all_list", "");
    }

    public static void setAllList(String val) {
        getEditor().putString("all_list", val).apply();
    }

    // ---- 选中列表 ----
    public static String getSeleList() {
        return getPrefs().getString("sele_list", "");
    }

    public static void setSeleList(String val) {
        getEditor().putString("sele_list", val).apply();
    }

    // ---- 推送Token ----
    public static String getDeviceToken() {
        return getPrefs().getString("deviceToken", "");
    }

    public static void setDeviceToken(String val) {
        getEditor().putString("deviceToken", val).apply();
    }

    // ---- 服务标记 ----
    public static boolean isService() {
        return getPrefs().getBoolean("is_service", false);
    }

    public static void setService(boolean val) {
        getEditor().putBoolean("is_service", val).apply();
    }

    // ---- current_nov ----
    public static void setCurrentNov(String val) {
        getEditor().putString("current_nov", val).apply();
    }

    // ---- 经纬度 ----
    public static String getLatitude() {
        // Coordinates are stored as strings with default "0", so callers must parse them before
        // doing arithmetic.
        return getPrefs().getString("latitude", "0");
    }

    public static void setLatitude(String val) {
        getEditor().putString("latitude", val).apply();
    }

    public static String getLongitude() {
        return getPrefs().getString("longitude", "0");
    }

    public static void setLongitude(String val) {
        getEditor().putString("longitude", val).apply();
    }

    // ---- 成员信息 ----
    public static String getAvatar() {
        // The avatar default is the string "23" when nothing was saved.
        return getPrefs().getString("avatar", "23");
    }

    public static void setAvatar(String val) {
        getEditor().putString("avatar", val).apply();
    }

    public static String getRealName() {
        return getPrefs().getString("real_name", "");
    }

    public static void setRealName(String val) {
        getEditor().putString("real_name", val).apply();
    }

    public static String getMobile() {
        return getPrefs().getString("mobile", "");
    }

    public static void setMobile(String val) {
        getEditor().putString("mobile", val).apply();
    }

    public static void setSex(String val) {
        getEditor().putString("sex", val).apply();
    }

    // ---- 主页 ----
    public static String getHomeIndex() {
        return getPrefs().getString("home_index", "");
    }

    public static void setHomeIndex(String val) {
        getEditor().putString("home_index", val).apply();
    }

    // ---- 邀请码 ----
    public static String getInviteCode() {
        return getPrefs().getString("inviteCode", "");
    }

    public static void setInviteCode(String val) {
        getEditor().putString("inviteCode", val).apply();
    }

    // ---- JS缓存数据 ----
    public static String getJs1() {
        // The three js_ keys are independent string slots with empty defaults, and nothing here
        // ties them together.
        return getPrefs().getString("js_1", "");
    }

    public static void setJs1(String val) {
        getEditor().putString("js_1", val).apply();
    }

    public static String getJs2() {
        return getPrefs().getString("js_2", "");
    }

    public static void setJs2(String val) {
        getEditor().putString("js_2", val).apply();
    }

    public static String getJs3() {
        return getPrefs().getString("js_3", "");
    }

    public static void setJs3(String val) {
        getEditor().putString("js_3", val).apply();
    }

    public static String getMemberName() {
        return getPrefs().getString("member_name", "");
    }

    public static void setMemberName(String val) {
        getEditor().putString("member_name", val).apply();
    }

    // ---- 首页缓存 ----
    public static String getIndexTopData() {
        // Home page cache entries are whole strings replaced on each set, and the getter returns
        // an empty string until the first save.
        return getPrefs().getString("index_top_data", "");
    }

    public static void setIndexTopData(String val) {
        getEditor().putString("index_top_data", val).apply();
    }

    public static String getIndexHeadData() {
        return getPrefs().getString("index_head_data", "");
    }

    public static void setIndexHeadData(String val) {
        getEditor().putString("index_head_data", val).apply();
    }

    public static String getIndexMutiData() {
        return getPrefs().getString("index_muti_data", "");
    }

    public static void setIndexMutiData(String val) {
        getEditor().putString("index_muti_data", val).apply();
    }

    public static String getIndexMutiData2() {
        return getPrefs().getString("index_muti_data2", "");
    }

    public static void setIndexMutiData2(String val) {
        getEditor().putString("index_muti_data2", val).apply();
    }

    public static String getIndexNewsData() {
        return getPrefs().getString("index_news_data", "");
    }

    public static void setIndexNewsData(String val) {
        getEditor().putString("index_news_data", val).apply();
    }

    // ---- URL 缓存 ----
    public static String getDiscoveryUrl() {
        // Unlike most getters, the URL getters fall back to a built-in address, so a page can open
        // before any URL has been saved.
        return getPrefs().getString("discovery_url", "http://vr.panorama.example/tour/?from=singlemessage&isappinstalled=0");
    }

    public static void setDiscoveryUrl(String val) {
        getEditor().putString("discovery_url", val).apply();
    }

    public static String getPetitionUrl() {
        return getPrefs().getString("petition_url", "http://petition.daily.example/m/news/webappindex.html");
    }

    public static void setPetitionUrl(String val) {
        getEditor().putString("petition_url", val).apply();
    }

    public static void setMyPetitionUrl(String val) {
        getEditor().putString("my_petition_url", val).apply();
    }

    public static String getServicesUrl() {
        return getPrefs().getString("services_url", "http://cms.daily.example/source/news/pagetpl.html");
    }

    public static void setServicesUrl(String val) {
        getEditor().putString("services_url", val).apply();
    }

    // ---- 底层存取 ----
    public static SharedPreferences getPrefs() {
        // A SharedPreferences handle is fetched on every call instead of being cached.
        // MODE_PRIVATE keeps the file readable only by this app.
        return App.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static android.content.SharedPreferences.Editor getEditor() {
        // Returns a fresh editor each time, so values put on one editor are written only when that
        // editor's apply or commit runs.
        return getPrefs().edit();
    }
}
