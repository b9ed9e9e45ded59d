/*
 * Hosts the order statistics pager and a calendar popup anchored to its button. The pager and its
 * adapter are held in static fields so other code can reach them while the screen is alive.
 * onDestroy clears them to null, so callers must check for null after the screen closes.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.runfastpeisong.R;
import com.evsatro.myview.CalendarPopwindow;
import com.evsatro.myview.MyViewPagerAdapter;

public class OrderStataticsActivity extends BaseActivity {
    public static ViewPager mPager;
    public static MyViewPagerAdapter myViewPagerAdapter;
    private Button backButton,calendar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderstatatics);
		init();
	}

	private void init() {
		mPager= (ViewPager) findViewById(R.id.orderstatics_viewpager);
		// The adapter is built with this activity, then setNewsId is called after it is attached
		// to the pager and before the starting page is chosen.
		myViewPagerAdapter=new MyViewPagerAdapter(OrderStataticsActivity.this);
		mPager.setAdapter(myViewPagerAdapter);
		myViewPagerAdapter.setNewsId();
		// Opens the pager on page index 30 rather than the first page.
		mPager.setCurrentItem(30);
		backButton= (Button) findViewById(R.id.orderstatics_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendar= (Button) findViewById(R.id.orderstatics_calendar);
		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarPopwindow calendarPopwindow=new CalendarPopwindow(OrderStataticsActivity.this);
				calendarPopwindow.showPopWindow(calendar);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics drops their references to the destroyed activity's views.
		mPager = null;
		myViewPagerAdapter = null;
	}

}
