/*
 * A first-run guide: a ViewPager of plain colour pages with a start button that appears only on
 * the last page. Tapping it opens LoginActivity when the islogin extra is true or absent, and
 * MainActivity when it is false, then closes the guide.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.runfastpeisong.R;

/**
 * 首次启动的引导页，最后一页的按钮进入登录或主界面（extra islogin）
 */
public class ViewPagerActivity extends BaseActivity {
    // 引导图的占位：每页一种颜色
    private static final int[] PAGE_COLORS = {0xFF1E90FF, 0xFF4CAF50, 0xFFFF9800};
    /**
     * The page count follows the colour table, so adding a colour adds a page.
     */
    private static final int PAGES = PAGE_COLORS.length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        final Button startButton = (Button) findViewById(R.id.viewpager_start);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new bare View added to the container and returned as its own key.
                // isViewFromObject can therefore compare them by identity, and destroyItem removes
                // exactly that view.
                View page = new View(ViewPagerActivity.this);
                page.setBackgroundColor(PAGE_COLORS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Added after the adapter and fired only when the page changes, so the button's visibility
        // on the first page comes from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button; paging back hides it again.
                startButton.setVisibility(position == PAGES - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to true, so the login screen is opened unless the caller passed false.
                boolean isLogin = getIntent().getBooleanExtra("islogin", true);
                startActivity(new Intent(ViewPagerActivity.this, isLogin ? LoginActivity.class : MainActivity.class));
                finish();
            }
        });
    }
}
