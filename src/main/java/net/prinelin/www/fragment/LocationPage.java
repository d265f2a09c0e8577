/*
 * Shows the location news channels as tabs. On the first lazy load it fetches the channel list on
 * a background executor. Then, on the UI thread, it builds one LocationBaseNewsFragment per
 * channel and places them in a ViewPager tied to a SlidingTabLayout. The loading layout is shown
 * while the request runs and is hidden by the empty, error and no-channel paths, or by the pager
 * adapter's constructor when channels arrive.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import app.util.HttpClient;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleClasses;

public class LocationPage extends BaseFragment {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private LinearLayout loadingLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root is not given layout params from the
        // container.
        View view = inflater.inflate(R.layout.fragment_localnews, null, false);
        initViews(view);
        return view;
    }

    @Override
    public void lazyLoad() {
        // Channels are fetched only on the lazy load, not when the view is created.
        loadChannels();
    }

    private void loadChannels() {

        loadingLayout.setVisibility(View.VISIBLE);

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = HttpClient.get(ApiUrls.LOCATION_CLASSES);
                // If the fragment is detached when the response returns, nothing runs and the
                // loading layout stays visible.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResponse.dispatchResult(json, new ApiResponse.ResponseCallback() {
                                @Override
                                public void onEmpty() {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(String message) {
                                    loadingLayout.setVisibility(View.GONE);
                                    ToastUtils.showMessage(message);
                                }

                                @Override
                                public void onSuccess(String result, String msg) {

                                    ArticleClasses articleClasses = new Gson().fromJson(result, ArticleClasses.class);
                                    if (articleClasses.data != null && articleClasses.data.size() > 0) {

                                        // Keeps every channel page alive beside the current one;
                                        // with 5 channels the limit is 4. With a single channel
                                        // the value is 0, which ViewPager raises to its minimum of
                                        // 1.
                                        viewPager.setOffscreenPageLimit(articleClasses.data.size() - 1);
                                        viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), articleClasses.data));
                                        tabLayout.setViewPager(viewPager);
                                        // Selects the first tab so its styling matches the page
                                        // the pager starts on.
                                        tabLayout.onPageSelected(0);

                                    } else {
                                        loadingLayout.setVisibility(View.GONE);
                                    }

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void initViews(View view) {
        loadingLayout = view.findViewById(R.id.loadingLayout);

        tabLayout = view.findViewById(R.id.tabLayout);

        LinearLayout searchLayout = view.findViewById(R.id.searchLayout);

        viewPager = view.findViewById(R.id.viewPager);
    }

    /**
     * Creates every channel fragment up front in the constructor and returns those same instances
     * by position; tab titles come from the channel names.
     */
    private class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        private List<ArticleClasses.DataBean> channels;
        private List<Fragment> fragments;

        public ChannelPagerAdapter(FragmentManager fm, List<ArticleClasses.DataBean> dataBeanList) {
            super(fm);

            this.channels = dataBeanList;
            fragments = new ArrayList<>();
            for (ArticleClasses.DataBean dataBean : dataBeanList) {
                // Each channel's id and name become the arguments that LocationBaseNewsFragment
                // uses as its default channel.
                fragments.add(LocationBaseNewsFragment.newInstance(dataBean.id, dataBean.name));
            }

            // The loading layout is hidden once the channel list has produced an adapter, or when
            // the request brings no channels.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).name;
        }
    }

}
