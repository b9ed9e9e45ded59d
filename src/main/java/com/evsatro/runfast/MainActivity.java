/*
 * Hosts four fragments in a ViewPager with a row of four tab buttons kept in step both ways: a
 * button click sets the page, and a page change recolors the buttons. It also keeps three static
 * flags that other code can read: haveNet and battryLevel from one broadcast receiver, and
 * isHaveInfo from the notice request made on each onResume. An EventBus subscription lets other
 * screens switch to the orders page, and onDestroy undoes the registrations and cancels requests
 * tagged with this class.
 */
package com.evsatro.runfast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.runfastpeisong.R;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.MineInfoFragement;
import com.evsatro.fragment.Openorder2Fragment;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.MessageEvent;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 主界面：新单、我的订单、团队、我的 四个标签页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Starts true and is refreshed in onCreate and on each connectivity broadcast.
     */
    public static boolean haveNet = true;
    /**
     * Null until the first battery broadcast arrives, then a whole percentage as text, such as 86.
     */
    public static String battryLevel;
    /**
     * Set only by getNotice on a code 200 reply, and keeps its last value when a request fails.
     */
    public static boolean isHaveInfo;

    /**
     * Index of AllorderFragement in fragments, and so of its page and its tab button.
     */
    private static final int ALLORDER = 1;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Button[] tabButtons;

    // 网络状态与电量
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits two actions, so anything that is not a battery change is handled
            // as a connectivity change.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Multiplying before dividing keeps integer precision: level 43 of scale 50 gives
                // 4300 / 50 = 86.
                battryLevel = String.valueOf(level * 100 / scale);
            } else {
                haveNet = HttpGetUtils.isOpenNetwork(context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        haveNet = HttpGetUtils.isOpenNetwork(this);
        // The battery action is sticky, so the current value is delivered right after registration
        // and battryLevel fills almost at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // The order here fixes the page indexes and must match tabButtons below; ALLORDER depends
        // on the orders page being at position 1.
        fragments.add(new Openorder2Fragment());
        fragments.add(new AllorderFragement());
        fragments.add(new UserFragement());
        fragments.add(new MineInfoFragement());
        tabButtons = new Button[]{(Button) findViewById(R.id.main_xindan), (Button) findViewById(R.id.main_dingdan),
                (Button) findViewById(R.id.main_tuandui), (Button) findViewById(R.id.main_wode)};
        for (Button button : tabButtons) {
            button.setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkTab(position);
            }
        });
        // onPageSelected does not fire for the first page, so the first tab is colored by hand.
        checkTab(0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNotice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        OkHttpUtils.getInstance().cancelTag(MainActivity.class);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabButtons.length; i++) {
            if (v == tabButtons[i]) {
                // false switches without the scroll animation, and onPageSelected then recolors
                // the tabs.
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    private void checkTab(int position) {
        for (int i = 0; i < tabButtons.length; i++) {
            // The active tab gets logincolor and every other tab black.
            tabButtons[i].setTextColor(getResources().getColor(i == position ? R.color.logincolor : R.color.black));
        }
    }

    // 抢单群里点“我的订单”：切到我的订单并刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("checkAllorderFragement".equals(event.action)) {
            // If the orders page is already showing, setCurrentItem would not change pages, so
            // setUserVisibleHint(true) is called on the fragment directly; otherwise the page
            // switch makes it the visible page.
            if (viewPager.getCurrentItem() == ALLORDER) {
                fragments.get(ALLORDER).setUserVisibleHint(true);
            } else {
                viewPager.setCurrentItem(ALLORDER, false);
            }
        }
    }

    // 未读通知
    private void getNotice() {
        OkHttpUtils.get().url("https://www.courier-platform.example/api/courier/getCourierNotice")
                .headers(CommonUtils.getHeader()).tag(MainActivity.class).build()
                .execute(new StringCallback() {
                    // Failures are silent and leave isHaveInfo as it was.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                // Any unread count above zero sets the flag, and a missing count
                                // reads as 0 and clears it.
                                isHaveInfo = jsonObject.getJSONObject("data").optInt("no_read_count") > 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 列表里嵌套的 ListView：高度设为全部行的高度之和
    public static void setListViewHeight(ListView listView) {
        // The list must already have an adapter and layout params, so call this after it is
        // attached and filled.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a recycled view, and measure(0, 0) passes
            // UNSPECIFIED for both sides, so each row reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 80 with a divider of 2 give
        // 240 + 4 = 244, and max keeps an empty list at 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
