/*
 * Backs a 31-page ViewPager of daily courier order statistics, one page per day, from 30 days ago
 * at position 0 to today at position 30. setNewsId must be called first: it inflates the 31 page
 * views and marks each as not loaded in loadTag, and only after that can instantiateItem and
 * setPrimaryItem take a position modulo the list size. When a page becomes primary and is still
 * unloaded, getorderdata fetches that day's figures on a worker thread. A UI-thread callback then
 * writes them into the page through setOrderData and flips its loadTag entry. The shared starttime
 * and isToday fields, set by setData, carry the page's date between these steps.
 */
package com.evsatro.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.OrderInfo;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.OrderStataticsActivity;
import com.evsatro.updatehelper.HttpGetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Date of the page last passed to setData, as yyyy-MM-dd; one value shared by every page, so
	 * it is rewritten before each use.
	 */
	private String starttime="";
	private String endtime="";
	private boolean isOne=true;
	/**
	 * Per-page flag telling whether that view already shows fetched data; keyed by the view
	 * instance, not by position.
	 */
	public HashMap<View, Boolean> loadTag=new HashMap<View, Boolean>();
	private List<View> listViews = new ArrayList<View>();	
	public   Context mContext;
	/**
	 * Index into listViews of the page last made primary.
	 */
	public int mIndex;
	/**
	 * True when starttime is the current date; set together with starttime by setData.
	 */
	private boolean isToday;
	public MyViewPagerAdapter(Context tempContext) {
		this.mContext=tempContext;
		this.mInflater=LayoutInflater.from(tempContext);
		
	}
	public void setLoadTag(boolean tag){
		loadTag.clear();
		if(listViews!=null&&listViews.size()>0){
			for(View views:listViews){
				loadTag.put(views, tag);
			}
		}
	}
	/**
	 * Fixed at 31 to match the 31 views setNewsId creates, one per day.
	 */
	@Override
	public int getCount() {
		return 31;
	}

	@Override
    public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are not removed from the container; their views stay in listViews and keep the data
	 * already loaded into them.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {
		
   }
	

	@Override
     public Object instantiateItem(View container, int position) {
    	// addView throws if the view already has a parent, which happens when a page is
    	// instantiated again; the exception is swallowed and the same view is returned.
    	try{
    		((ViewPager)container).addView(listViews.get(position% listViews.size()), 0);
		}catch(Exception e){
		}
		return listViews.get(position% listViews.size());
	}
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		isOne=true;
		mIndex=position% listViews.size();
			// Only a page whose loadTag is false triggers a fetch, passing 2 as the force
			// parameter.
			if(!loadTag.get(listViews.get(mIndex))&&isOne){
				getorderdata(mContext, position,2);
				isOne=false;
			}
		super.setPrimaryItem(container, position, object);
	}
	
	/**
	 * Builds the 31 page views, marks all unloaded, then tells the pager to rebuild; calling it
	 * again appends another 31 views.
	 */
	public void setNewsId() {
		for (int i = 0; i < 31; i++) {
			listViews.add(setView());
		}
		setLoadTag(false);
		notifyDataSetChanged();
	}
	
	private class ViewPagerHolder {
		private TextView ordernumber;
		private TextView daishoudan;
		private TextView qudanzhong;
		private TextView peisongzhong;
		private TextView beicehui;
		private TextView beizhuanchu;
		private TextView yisongda;
		private TextView daikuan;
		private TextView zaixian;
		private TextView daishou;
		private TextView orderzaixianmoney;
		private TextView ordertime;
		private Button left;
		private Button right;
		private TextView yunfeizaixian;
		private TextView yunfeireserve;
		private TextView yunfeiafter;
	}

	/**
	 * Fetches one day's statistics off the main thread; position becomes days back as 30 -
	 * position, so position 28 requests the day two days before today. Looper.prepare lets Toast
	 * be called from this worker thread.
	 */
	private void getorderdata(final Context context,final int position,final int isRefresh){
		 new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				setData(30-position);
				if(MainActivity.haveNet){
					// day is the yyyy-MM-dd date just built by setData; force carries isRefresh.
					final String canshu = "day="+starttime +"&force="+isRefresh;
					String result=HttpGetUtils.getRequestGet("https://www.courier-stats.example/Api/Courier/getOrderStatByDay?" + canshu);
					try {
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject!=null){
							// Only code 200 carries a data object; any other code shows the
							// server's message.
							if(jsonObject.getInt("code")==200){
								JSONObject dataJsonObject=jsonObject.getJSONObject("data");
								String datacount = dataJsonObject.toString().trim();
								Gson gson = new Gson();
								final OrderInfo morderInfo=gson.fromJson(datacount, OrderInfo.class);
								if(morderInfo!=null){
									((Activity) context).runOnUiThread(new Runnable() {
										public void run() {
											setData(30-position);// 这一页的日期（翻页后 starttime 已是别的页的）
											setOrderData(position,morderInfo,false,"");
											// Marks the page loaded so later setPrimaryItem calls
											// for it do not fetch again.
											loadTag.put(listViews.get(position), true);
										}
									});
								}
							}else{
								Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(context, "沒有网络连接，请连接网络！", Toast.LENGTH_LONG).show();
				}
				 Looper.myLooper().quitSafely();// 处理完已发出的提示就结束这个线程
				 Looper.loop();
			}
		}).start();
	}
	/**
	 * Builds starttime for the day that lies position days before today, zero-padding month and
	 * day to two digits, so a month of 3 and a day of 7 give YYYY-03-07. isToday is true only when
	 * the shifted date equals today, which is the case for position 0.
	 */
	private void setData(int position){
		Calendar c = Calendar.getInstance();
		int tempnian = c.get(Calendar.YEAR);
		int tempyue = c.get(Calendar.MONTH)+1;
		int temptian = c.get(Calendar.DATE);
		// Calendar.add rolls across month and year boundaries, so going back past the 1st lands on
		// the previous month's last days.
		c.add(Calendar.DATE, -position);
		int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DATE);
		starttime="";
		//添加年份
		starttime=starttime+year+"-";
        //添加月份
		if( month >=10){
			starttime=starttime+"" + month+"-";
		}else{
			starttime = starttime + "0" + month+"-";
		}
		//添加天
		if(date >= 10){
			starttime=starttime+"" +date;
		}else {
			starttime=starttime+"0"+date;
		}
		if(tempnian==year&&tempyue==month&&temptian==date){
			isToday=true;
		}else {
			isToday=false;
		}
	}
	@SuppressLint("NewApi")
	private View setView() {
		// 获得view
		final ViewPagerHolder holder = new ViewPagerHolder();
		View view=mInflater.inflate(R.layout.orderstatics_viewpager_item, null);
		holder.ordernumber=(TextView) view.findViewById(R.id.mine_ordernumber);
		holder.daishoudan=(TextView)view.findViewById(R.id.mine_daishoudan);
		holder.qudanzhong=(TextView)view.findViewById(R.id.mine_qudanzhong);
		holder.peisongzhong=(TextView)view.findViewById(R.id.mine_peisongzhong);
		holder.beicehui=(TextView)view.findViewById(R.id.mine_beichehui);
		holder.beizhuanchu=(TextView)view.findViewById(R.id.mine_beizhuanchu);
		holder.yisongda=(TextView)view.findViewById(R.id.mine_yisongda);
		holder.daikuan=(TextView)view.findViewById(R.id.mine_daikuan);
		holder.zaixian=(TextView)view.findViewById(R.id.mine_zaixian);
		holder.daishou=(TextView)view.findViewById(R.id.mine_daishou);
		holder.orderzaixianmoney=(TextView)view.findViewById(R.id.mine_orderzaixianmoney);
		holder.ordertime=(TextView)view.findViewById(R.id.mine_ordertime);
		holder.left=(Button)view.findViewById(R.id.mine_left);
		holder.right=(Button)view.findViewById(R.id.mine_right);
		holder.yunfeizaixian=(TextView)view.findViewById(R.id.mine_yunfeizaixian);
		holder.yunfeireserve=(TextView)view.findViewById(R.id.mine_yunfeireserve);
		holder.yunfeiafter=(TextView)view.findViewById(R.id.mine_yunfeiafter);
		if(!holder.left.hasOnClickListeners()){
			holder.left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops at page 0, the oldest day.
					if(OrderStataticsActivity.mPager!=null&&OrderStataticsActivity.mPager.getCurrentItem()!=0)
						OrderStataticsActivity.mPager.setCurrentItem(OrderStataticsActivity.mPager.getCurrentItem()-1);
				}
			});
		}
		if(!holder.right.hasOnClickListeners()){
			holder.right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops at page 30, today, the last of the 31 pages.
					if(OrderStataticsActivity.mPager!=null&&OrderStataticsActivity.mPager.getCurrentItem()!=30)
						OrderStataticsActivity.mPager.setCurrentItem(OrderStataticsActivity.mPager.getCurrentItem()+1);
				}
			});
		}
	
		return view;
	}
	
	
	/**
	 * Fills the page at position from orderData: counts get the 单 suffix, and amounts go through
	 * AllorderFragement.subZeroAndDot, most of them with 元 added. A null orderData leaves the page
	 * unchanged.
	 */
	public void setOrderData(int position,OrderInfo orderData,boolean isout,String time){
		if(orderData!=null){
			View view=listViews.get(position);
			TextView ordernumber=(TextView) view.findViewById(R.id.mine_ordernumber);
			TextView daishoudan=(TextView)view.findViewById(R.id.mine_daishoudan);
			TextView qudanzhong=(TextView)view.findViewById(R.id.mine_qudanzhong);
			TextView peisongzhong=(TextView)view.findViewById(R.id.mine_peisongzhong);
			TextView beicehui=(TextView)view.findViewById(R.id.mine_beichehui);
			TextView beizhuanchu=(TextView)view.findViewById(R.id.mine_beizhuanchu);
			TextView yisongda=(TextView)view.findViewById(R.id.mine_yisongda);
			TextView daikuan=(TextView)view.findViewById(R.id.mine_daikuan);
			TextView zaixian=(TextView)view.findViewById(R.id.mine_zaixian);
			TextView daishou=(TextView)view.findViewById(R.id.mine_daishou);
			TextView orderzaixianmoney=(TextView)view.findViewById(R.id.mine_orderzaixianmoney);
			TextView orderTime=(TextView)view.findViewById(R.id.mine_ordertime);
			TextView yunfeizaixian=(TextView)view.findViewById(R.id.mine_yunfeizaixian);
			TextView yunfeireserve=(TextView)view.findViewById(R.id.mine_yunfeireserve);
			TextView yunfeiafter=(TextView)view.findViewById(R.id.mine_yunfeiafter);
			ordernumber.setText(orderData.getOrder_count()+"单");
			daishoudan.setText(orderData.getWait_get_count()+"单");
			qudanzhong.setText(orderData.getGet_count()+"单");
			peisongzhong.setText(orderData.getSend_count()+"单");
			beicehui.setText(orderData.getRepeal_count()+"单");
			beizhuanchu.setText(orderData.getTransfer_count()+"单");
			yisongda.setText(orderData.getOver_count()+"单");
			daikuan.setText(AllorderFragement.subZeroAndDot(orderData.getOrder_total()));
			zaixian.setText(AllorderFragement.subZeroAndDot(orderData.getOnline_total())+"元");
			daishou.setText(AllorderFragement.subZeroAndDot(orderData.getAgent_total())+"元");
			orderzaixianmoney.setText(AllorderFragement.subZeroAndDot(orderData.getAll_fee_total()));
			yunfeizaixian.setText(AllorderFragement.subZeroAndDot(orderData.getDc_online_fee())+"元");
			yunfeireserve.setText(AllorderFragement.subZeroAndDot(orderData.getDc_fund_fee())+"元");
			yunfeiafter.setText(AllorderFragement.subZeroAndDot(orderData.getDc_after_fee())+"元");
			// With isout the caller's time string labels the page; otherwise the label comes from
			// starttime, so setData must have run for this same page just before, as the UI
			// callback does.
			if(isout){
				orderTime.setText(time);
			}else{
				// An empty starttime leaves the existing label.
				if(!starttime.isEmpty()){
					if(isToday){
						orderTime.setText("今日");
					}else {
						// Keeps the part before any space and drops the year and its dash, so
						// YYYY-03-07 becomes 03-07.
						orderTime.setText(starttime.split(" ")[0].substring(5));
					}
				}
			}
		}
	}

}
