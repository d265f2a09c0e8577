/*
 * Fetches the article classes under a fixed root id on a background thread, then builds one
 * LocationBaseNewsFragment tab per class and binds the tabs to a ViewPager. The loading layout is
 * shown when the fetch starts and hidden inside the adapter's constructor.
 */
package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import app.util.ApiResponse;
import app.util.ApiUrls;
import app.util.AppExecutor;
import app.util.ClientFactory;
import app.util.HttpClient;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleClasses;
import net.prinelin.www.fragment.LocationBaseNewsFragment;
import net.prinelin.www.widget.HeadLayout;

public class LocationNewsListActivity extends BaseActivity {
    public HeadLayout headLayout;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public LinearLayout loadingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_news);
        initView();
        getData();
    }

    public final void getData() {
        loadingLayout.setVisibility(View.VISIBLE);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = ClientFactory.newFormBuilder();
                // The root id is fixed; the server returns the classes beneath it.
                params.add("rootId", "590");
                String result = HttpClient.getWithParams(ApiUrls.classListUrl, params.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse.dispatchResult(result, new ApiResponse.ResponseCallback() {
                            @Override
                            public void onSuccess(String json, String message) {
                                ArticleClasses articleClasses = new Gson().fromJson(json,
                                        ArticleClasses.class);
                                // Only a non-empty list builds the pager. Null data, an error or
                                // an empty reply leave the pager empty and the loading layout
                                // visible.
                                if (articleClasses.data != null && articleClasses.data.size() > 0) {
                                    // A limit of size minus 1 keeps every page alive once created;
                                    // for example, 5 classes give a limit of 4.
                                    viewPager.setOffscreenPageLimit(articleClasses.data.size() - 1);
                                    viewPager.setAdapter(new ClassPagerAdapter(getSupportFragmentManager(),
                                            articleClasses.data));
                                    tabLayout.setViewPager(viewPager);//绑定viewpager初始化就选择第一页
                                    // Marks the first tab as selected straight after binding,
                                    // since no page change has happened yet.
                                    tabLayout.onPageSelected(0);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // no-op
                            }

                            @Override
                            public void onEmpty() {
                                // no-op
                            }
                        });
                    }
                });
            }
        });
    }

    public final void initView() {
        loadingLayout = findViewById(R.id.loading_layout);
        tabLayout = findViewById(R.id.tabLayout);
        LinearLayout llTab = findViewById(R.id.ll_tab);
        viewPager = findViewById(R.id.viewPager);
        headLayout = findViewById(R.id.headLayout);
        headLayout.setTitle("数字报链接");
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * fragment适配器
     */
    public class ClassPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Built eagerly in the constructor, one fragment per class in the same order, so getItem
         * and getPageTitle refer to the same class at each index.
         */
        public List<Fragment> fragments;
        public List<ArticleClasses.DataBean> classes;

        public ClassPagerAdapter(FragmentManager fragmentManager,
                                 List<ArticleClasses.DataBean> classes) {
            super(fragmentManager);
            this.classes = classes;
            fragments = new ArrayList<>();
            for (ArticleClasses.DataBean dataBean : classes) {
                fragments.add(LocationBaseNewsFragment.newInstance(dataBean.id, dataBean.name));
            }
            // The only place the loading layout is hidden, so it disappears only once classes have
            // arrived and the adapter exists.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return classes.get(position).name;
        }
    }
}
