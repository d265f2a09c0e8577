/*
 * Shows three tabbed pages in a ViewPager linked to a sliding tab strip, opening on the tab index
 * passed as the "page" extra. The adapter builds its fragments in a fixed order that matches
 * tabTitles. Back presses go to the video player first, before the activity closes.
 */
package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.fragment.CommentFragment;
import net.prinelin.www.fragment.HistoryFragment;

public class HistoryActivity extends BaseActivity {
    /**
     * Indexed by page position, so this order must match the order in which HistoryPagerAdapter
     * adds its fragments.
     */
    public String[] tabTitles = {"收藏", "点赞", "评论"};
    public SlidingTabLayout tabLayout;
    public LinearLayout backButton;
    public ViewPager viewPager;
    /**
     * Comes from the "page" extra, default 0, and must be a valid page index from 0 to 2.
     */
    public int pageIndex;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492955);
        pageIndex = getIntent().getIntExtra("page", 0);
        initView();
    }

    public final void initView() {


        ImageView titleBgIv = findViewById(R.id.title_bg);
        tabLayout = findViewById(R.id.tab_layout);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 keeps all three fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);
        // Jumps to the requested tab without a scroll animation, after the tab strip has been
        // attached to the pager.
        viewPager.setCurrentItem(pageIndex, false);
    }

    @Override
    public void onBackPressed() {
        // If the player takes the press, for example by leaving fullscreen, the orientation is
        // restored and the activity stays. Otherwise the activity closes and all videos are
        // released.
        if (JZVideoPlayer.backPress()) {
            JZUtils.setRequestedOrientation(this, JZVideoPlayer.NORMAL_ORIENTATION);
            return;
        }
        super.onBackPressed();
        JZVideoPlayer.releaseAllVideos();
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
            // Positions 0 and 1 are history lists created with "2" and "1", and position 2 is the
            // comment list, lining up with the three titles.
            fragments.add(HistoryFragment.newInstance("2"));
            fragments.add(HistoryFragment.newInstance("1"));
            fragments.add(new CommentFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
