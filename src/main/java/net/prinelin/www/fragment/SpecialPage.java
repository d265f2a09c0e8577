/*
 * Shows article channels as tabs over a pager, each channel with its own child page fragment
 * picked by the channel's name. lazyLoad first draws tabs from the channel list cached in
 * AppPrefs, then loadRootClasses fetches a fresh list on a background executor and hands it, on
 * the UI thread, to a callback that holds this fragment. mergeSavedClasses and reloadSavedTabs
 * narrow the list to the user's saved selection or fall back to the full list, and both end in
 * setupViewPager, which replaces the adapter. An "updateSele" broadcast refetches the list, and
 * result code 108 reloads the saved tabs. Page changes feed channel-duration analytics through
 * selectChannel, which compares against the current channel kept in AppPrefs.
 */
package net.prinelin.www.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import app.fragment.SpecialPageClassesCallback;
import app.fragment.SpecialPageSaveCallback;
import app.fragment.SpecialPageSaveOnlyCallback;
import app.util.AnalyticsTracker;
import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.AppPrefs;
import app.util.ArticleJsonUtils;
import app.util.ClientFactory;
import app.util.DialogUtils;
import app.util.HttpClient;
import app.util.ToastUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.prinelin.www.R;
import net.prinelin.www.activity.ColumnEditActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.PersonalActivity;
import net.prinelin.www.activity.SearchActivity;
import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.zxing.camera.open.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPage extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in initViews; the page-change listener reads the selected channel's name from its
     * title views, and setupViewPager links it to viewPager.
     */
    public SlidingTabLayout tabLayout;
    /**
     * Shown until a ChannelPagerAdapter is built, whose constructor hides it.
     */
    public LinearLayout placeholderLayout;
    /**
     * Gets a new adapter on each setupViewPager call; every channel's page is kept alive through
     * the offscreen limit.
     */
    public ViewPager viewPager;

    /**
     * Registered in onCreateView and unregistered in onDestroy; intents with any other action, or
     * none, are ignored.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && "updateSele".equals(intent.getAction())) {
                loadRootClasses();
            }
        }
    };

    /**
     * Tabs are drawn from the cached home index before the network answers, so the pager is not
     * empty while loading. When nothing is cached, or the cached list is empty, the pager stays
     * untouched until the fetch result comes in. loadRootClasses runs in every case.
     */
    @Override
    public void lazyLoad() {
        if (!TextUtils.isEmpty(AppPrefs.getHomeIndex())) {
            ArticleClasses articleClasses = new Gson().fromJson(AppPrefs.getHomeIndex(), ArticleClasses.class);
            List<ArticleClasses.DataBean> tabClassList = articleClasses.data;
            if (tabClassList != null && tabClassList.size() > 0) {
                // The full list is saved as AllList before merging, because mergeSavedClasses may
                // shrink this same list in place with retainAll; reloadSavedTabs falls back to
                // this saved copy.
                AppPrefs.setAllList(ArticleJsonUtils.classesToJson(articleClasses.data));
                mergeSavedClasses(articleClasses.data);
            }
        }
        loadRootClasses();
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // Paused when the fragment is hidden, so video from a channel page does not keep playing
        // while another tab is shown.
        if (!isVisible) {
            JZVideoPlayer.goOnPlayOnPause();
        }
    }

    /**
     * 分类统计
     */
    public void selectChannel(String channel) {
        // On a real change, the previous channel's duration event is logged before a new one begins.
        // Reselecting the same channel only begins a new event.
        if (!AppPrefs.getCurrentChannel().equals(channel)) {
            AnalyticsTracker.logChannelDurationEvent(AppPrefs.getCurrentChannel());
            AnalyticsTracker.beginChannelDurationEvent();
            // Stored only after the log call, because that call reads the old channel from
            // AppPrefs.
            AppPrefs.setCurrentChannel(channel);
        } else {
            AnalyticsTracker.beginChannelDurationEvent();
        }
    }

    /**
     * 检查相机权限
     */
    public final void checkCameraPermission() {
        // Runtime camera permission is requested only on API 23 and above; on older versions the
        // permission is granted at install and the scanner opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            // Throws when the fragment is detached from its activity.
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.CAMERA);
            // The list can hold only CAMERA, so the array has at most one entry.
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];
                for (int i = 0; i < permissionsList.size(); i++)
                    permissions[i] = permissionsList.get(i);
                // The system request is made only after the user confirms the dialog; request code
                // 2 is matched in onRequestPermissionsResult.
                DialogUtils.showConfirmDialog(getActivity(), R.string.request_permission_dialog_content_camera,
                        () -> requestPermissions(permissions, 2));
            } else {
                openScanner();
            }
        } else {
            openScanner();
        }
    }

    /**
     * 上传栏目ID列表
     */
    public final void uploadClassIds(List<ArticleClasses.DataBean> classList) {
        // Without a token nothing is uploaded and the local selection is left as it is.
        if (TextUtils.isEmpty(AppPrefs.getToken())) {
            return;
        }
        // The request and the callback dispatch both run on the executor thread, unlike
        // loadRootClasses, which moves the dispatch to the UI thread.
        AppExecutor.getInstance().execute(() -> {
            // An empty list sends no request.
            if (classList.size() > 0) {
                JSONArray jsonArr = new JSONArray();
                for (ArticleClasses.DataBean tabClassBean : classList) {
                    JSONObject jObj = new JSONObject();
                    // If put fails, the empty object is still added to the array.
                    try {
                        jObj.put("class_id", tabClassBean.id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArr.put(jObj);
                }

                // The form field holds the JSON array as text, e.g. ids =
                // [{"class_id":3},{"class_id":7}] for two channels with ids 3 and 7.
                FormBody.Builder builder = ClientFactory.newFormBuilder().add("ids", jsonArr.toString());
                String response = HttpClient.putParams(ApiUrls.selectedClassesUrl, builder.build());
                ApiResponse.dispatchResult(response, new SpecialPageSaveOnlyCallback(this, classList));
            }
        });
    }

    /**
     * 合并收藏分类列表数据
     */
    public final void mergeSavedClasses(List<ArticleClasses.DataBean> classList) {
        // The saved selection is a JSON list of channels; null or "" means the user saved none,
        // and the full list is shown.
        String savedList = AppPrefs.getSeleList();
        if (savedList != null && !savedList.equals("")) {
            List<ArticleClasses.DataBean> savedClasses = ArticleJsonUtils.jsonToClassList(savedList);
            // A selection sharing no entry with classList is passed over, and classList is shown
            // whole.
            if (savedClasses != null && savedClasses.size() > 0 && !Collections.disjoint(classList, savedClasses)) {
                // retainAll keeps classList's own order and matches entries with DataBean equals.
                // E.g. classList [A,B,C] and saved [C,A] give tabs [A,C]. The caller's list object
                // is changed too.
                classList.retainAll(savedClasses);
                setupViewPager(classList);
                // Only the narrowed list is uploaded; the whole-list branches below upload
                // nothing.
                uploadClassIds(classList);
            } else {
                setupViewPager(classList);
            }
        } else {
            setupViewPager(classList);
        }
    }

    /**
     * 获取最新的栏目数据
     */
    public final void loadRootClasses() {
        AppExecutor.getInstance().execute(() -> {
            // Root id 569 is sent as a form parameter of the GET request.
            FormBody.Builder builder = ClientFactory.newFormBuilder().add("rootId", "569");
            String response = HttpClient.getWithParams(ApiUrls.rootClassesUrl, builder.build());
            // If the fragment has left its activity by the time the response arrives, the result
            // is dropped.
            if (getActivity() != null) {
                // The callback is dispatched on the UI thread, so it can touch the pager and tabs.
                getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(response, new SpecialPageClassesCallback(this)));
            }
        });
    }

    /**
     * 获取收藏栏目列表
     */
    public final void loadClassDetails(List<ArticleClasses.DataBean> classList) {
        AppExecutor.getInstance().execute(() -> {
            // Fetches the server's saved channels; the callback receives both the response and the
            // list passed in.
            String response = HttpClient.get(ApiUrls.selectedClassesUrl);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> ApiResponse.dispatchResult(response, new SpecialPageSaveCallback(this, classList)));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so result 108 from any started activity rebuilds the
        // tabs from saved prefs; the request code is ignored.
        if (resultCode == 108) {
            reloadSavedTabs();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case matches a view id that initViews bound to this listener; any other id
            // falls to default and does nothing.
            case R.id.activity_searchtitle_pop:// 搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.ll_select:// 个人中心
                startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;
            case R.id.img_qrcode:
                // Opens the scanner directly or after the permission flow, depending on the
                // current grant.
                checkCameraPermission();// 二维码
                break;
            case R.id.ll_sectionbar:// 频道
                Intent intent = new Intent(getActivity(), ColumnEditActivity.class);
                // Request code 107 is not checked on return; onActivityResult reacts to the result
                // code alone.
                startActivityForResult(intent, 107);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_specialpage, container, false);
        // Views must be bound before anything calls setupViewPager, which uses tabLayout,
        // viewPager and placeholderLayout.
        initViews(view);
        // Registered with each new view, and unregistered once in onDestroy.
        registerUpdateReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null && updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses video before the framework pause, so a channel's video stops when the screen
        // leaves the foreground.
        JZVideoPlayer.goOnPlayOnPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // Any result not granted shows a toast and returns before super is called. An empty
            // results array passes the loop and opens the scanner.
            for (int aGrantResults : grantResults) {
                if (aGrantResults != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
            }
            openScanner();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is MainActivity. Channel duration events begin only when its first tab is current.
        MainActivity mainActivity = (MainActivity) getActivity();
        // The cast throws if the host activity is not MainActivity.
        if (mainActivity != null && mainActivity.getCurrentTabIndex() == 0) {
            AnalyticsTracker.beginChannelDurationEvent();
        }
    }

    public final void openScanner() {
        // Opened without a request code; nothing is read back from the scanner here.
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    /**
     * 重新加载收藏栏目
     */
    public final void reloadSavedTabs() {
        // Unlike mergeSavedClasses, the saved selection is shown as stored, without matching it
        // against the latest server list.
        String selectedClass = AppPrefs.getSeleList();
        if (selectedClass != null && !selectedClass.equals("")) {
            List<ArticleClasses.DataBean> savedClasses = ArticleJsonUtils.jsonToClassList(selectedClass);
            // An empty or unparsable selection falls back to the full list saved by lazyLoad.
            if (savedClasses != null && savedClasses.size() > 0) {
                setupViewPager(savedClasses);
            } else {
                String allClasses = AppPrefs.getAllList();
                setupViewPager(ArticleJsonUtils.jsonToClassList(allClasses));
            }
        } else {
            String allClasses = AppPrefs.getAllList();
            // If AllList was never saved, this parses whatever getAllList returns, and
            // setupViewPager needs at least one entry from it.
            setupViewPager(ArticleJsonUtils.jsonToClassList(allClasses));
        }
    }

    public final void initViews(View view) {
        // 初始化视图
        ImageView qrCodeImage = view.findViewById(R.id.img_qrcode);
        ImageView sectionBarImage = view.findViewById(R.id.img_sectionbar);
        LinearLayoutCompat selectLayout = view.findViewById(R.id.ll_select);
        ImageView headImage = view.findViewById(R.id.img_head);
        LinearLayout searchPopLayout = view.findViewById(R.id.activity_searchtitle_pop);
        // Hidden later by ChannelPagerAdapter, not by this method.
        placeholderLayout = view.findViewById(R.id.rl_placeholder);
        tabLayout = view.findViewById(R.id.allColumn_tabLayout);
        AppBarLayout appBarLayout = view.findViewById(R.id.specialPage_appBarLayout);
        ImageView logoImage = view.findViewById(R.id.img_sectionbar_url);
        viewPager = view.findViewById(R.id.allColumn_viewPager);

        // 设置点击监听器
        view.findViewById(R.id.ll_sectionbar).setOnClickListener(this);
        searchPopLayout.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        // headImage is bound to this listener, but onClick has no case for its id, so its taps
        // reach default.
        headImage.setOnClickListener(this);

        // 按主题设置UI
        int themeFlag = AppPrefs.getThemeFlag();
        switch (themeFlag) {
            case 1:// 黄色
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.theme_yellow_head));
                tabLayout.setIndicatorColor(getResources().getColor(R.color.theme_topic_bg));
                tabLayout.setTextSelectColor(getResources().getColor(R.color.theme_topic_bg));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.theme_topic_bg));
                headImage.setBackgroundResource(R.drawable.head_yellow_icon);
                sectionBarImage.setBackgroundResource(R.drawable.theme_yellow_icon);
                logoImage.setBackgroundResource(R.drawable.title);
                break;
            case 3:// 白色
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head));
                tabLayout.setIndicatorColor(getResources().getColor(R.color.theme_topic_bg));
                tabLayout.setTextSelectColor(getResources().getColor(R.color.theme_topic_bg));
                tabLayout.setTextUnselectColor(getResources().getColor(R.color.theme_topic_bg));
                headImage.setBackgroundResource(R.drawable.head_white_icon);
                sectionBarImage.setBackgroundResource(R.drawable.theme_white_icon);
                logoImage.setBackgroundResource(R.drawable.title);
                break;
            default:
                break;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The channel name is read from the tab's title view, which shows the adapter's
                // getPageTitle for the same position.
                String channel = tabLayout.getTitleView(position).getText().toString();
                // The switch is logged before selectChannel, which closes the old channel's
                // duration event and starts a new one.
                AnalyticsTracker.logChannelChangeEvent(channel);
                selectChannel(channel);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateSele");
        if (getActivity() != null) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            ContextCompat.registerReceiver(getActivity(), updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 初始化ViewPager和TabLayout
     */
    public final void setupViewPager(List<ArticleClasses.DataBean> classList) {
        // classList must hold at least one entry. The first tab's channel is stored before
        // selectChannel, so selectChannel sees no change and only begins a duration event.
        String initialChannel = classList.get(0).name;
        AppPrefs.setCurrentChannel(initialChannel);
        selectChannel(initialChannel);
        // Keeps every page alive, e.g. 5 channels give a limit of 4. One channel gives 0, which
        // ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(classList.size() - 1);
        // A fresh adapter on the child fragment manager builds every page fragment at once in its
        // constructor.
        viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), classList));
        // The tabs are linked after the adapter is set, so they take titles and count from it.
        tabLayout.setViewPager(viewPager);
        // Matches the channel stored above, which is entry 0.
        tabLayout.setCurrentTab(0);
    }

    /**
     * Builds one page fragment per channel up front and keeps fragments and dataList
     * index-aligned, so getItem and getPageTitle agree at each position.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> fragments;
        public List<ArticleClasses.DataBean> dataList;

        public ChannelPagerAdapter(FragmentManager fm, List<ArticleClasses.DataBean> classList) {
            super(fm);
            // The list is held, not copied, so a later change to the caller's list changes the
            // page count and titles.
            dataList = classList;
            fragments = new ArrayList<>();
            for (ArticleClasses.DataBean tabClass : classList) {
                String className = tabClass.name;
                int fragmentType;
                // The name maps to a type code, and the second switch maps the code to a factory.
                // E.g. "图集" gives 6 and a PictureFragment, and an unlisted name gives -1 and a
                // plain BaseNewsFragment list.
                switch (className) {
                    case "图片":
                        fragmentType = 8;
                        break;
                    case "视频":
                        fragmentType = 5;
                        break;
                    case "专题":
                        fragmentType = 0;
                        break;
                    case "专栏":
                        fragmentType = 1;
                        break;
                    case "活动":
                        fragmentType = 2;
                        break;
                    case "生活":// 生活
                        fragmentType = 3;
                        break;
                    case "推荐":// 推荐
                        fragmentType = 4;
                        break;
                    case "图集":// 图集
                        fragmentType = 6;
                        break;
                    case "人文":// 人文
                        fragmentType = 7;
                        break;
                    case "国内":// 国内
                        fragmentType = 9;
                        break;
                    default:
                        fragmentType = -1;
                        break;
                }

                switch (fragmentType) {
                    case 0:
                    // Both codes share the topic list page, SubjectFragment.
                    case 1:// 专题、专栏
                        fragments.add(SubjectFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                    case 2:// 活动
                        fragments.add(ActivityFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                    case 3:// 本地
                        fragments.add(LocationBaseNewsFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                    case 4:// 推荐
                        fragments.add(RecommendNewsFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                    case 5:// 视频
                        // The video page is a BaseNewsFragment built through its video factory
                        // with the flag set to true.
                        fragments.add(BaseNewsFragment.newVideoInstance(tabClass.id, true, tabClass.name));
                        break;
                    case 6:
                    case 7:
                    case 8:
                        // 图片
                        fragments.add(PictureFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                    case 9:// 国内
                        fragments.add(BaseNewsFragment.newRootInstance(tabClass.id, tabClass.name, true));
                        break;
                    default:
                        // 列表
                        fragments.add(BaseNewsFragment.newInstance(tabClass.id, tabClass.name));
                        break;
                }
            }
            // Hides the placeholder on the enclosing fragment once pages exist; an empty list
            // still reaches here and hides it.
            placeholderLayout.setVisibility(View.GONE);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in the constructor, so each position keeps the same
            // fragment for the adapter's lifetime.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return dataList.get(position).name;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on a data change instead
            // of reusing the old ones.
            return POSITION_NONE;
        }
    }
}
