/*
 * Builds a full-width, half-screen-high popup that lists delivery time slots for today or the next
 * day, and passes the chosen slot to an OnChangeOrderSendListener. The constructor inflates the
 * layout and reads the current clock to work out which entries of the given slot array are still
 * open today. It hands both the full list and the trimmed list to a BaseListViewAdapter. Two
 * toggle views switch the day prefix and the adapter data. showPopWindow dims the activity window
 * while the popup is open, and the dismiss listener restores full opacity.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.runfastpeisong.R;
import com.evsatro.listener.OnChangeOrderSendListener;

import java.util.ArrayList;
import java.util.Calendar;

public class UserPopWindow extends PopupWindow {

	private Activity mContext;
	private BaseListViewAdapter mbaseListViewAdapter;
	private boolean isDown;
	/**
	 * Prefix joined to the chosen slot text before it goes to the listener; the today and next-day
	 * toggles switch it.
	 */
	private String isToday = "今日";

	private OnChangeOrderSendListener listener;

	/**
	 * Changes the alpha of the host activity's window and turns on FLAG_DIM_BEHIND; it is called
	 * with 0.6 on show and with 1.0 on dismiss.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	public UserPopWindow(final Activity context, boolean isdown,
			String[] list) {
		  LayoutInflater mLayoutInflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = mLayoutInflater
				.inflate(R.layout.usertimepopwindow, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPicPopupWindow的View
		this.setContentView(conentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(h / 2);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.update();
		mContext = context;

		// 获取系统时间来判断今日还能选择哪些时间段
		ArrayList<String> tempList = new ArrayList<String>();
		ArrayList<String> allList = new ArrayList<String>();
		allList.add("尽快送达");
		tempList.add("尽快送达");
		// getSysTemTime also stores the current minute in minuteS, so it has to run before minuteS
		// is read below.
		int hour = getSysTemTime();
		int i;
		// Skips slots already past: at 14:40 i is 14*2+2 = 30, and at 14:10 it is 29. If i reaches
		// list.length, only "尽快送达" stays in tempList.
		if (minuteS >= 30) {
			i = hour * 2 + 2;
		}
		else {
			i = hour * 2 + 1;
		}
		for (; i < list.length; i++) {
			tempList.add(list[i]);
		}
		for (int j = 0; j < list.length; j++) {
			allList.add(list[j]);
		}
		isDown = isdown;
		mbaseListViewAdapter = new BaseListViewAdapter(context, allList, tempList, false);
		ListView listView = (ListView) conentView
				.findViewById(R.id.usertimepopwindow_listview);
		final CheckedTextView today = (CheckedTextView) conentView.findViewById(R.id.usertimepopwindow_today);
		final CheckedTextView nextday = (CheckedTextView) conentView.findViewById(R.id.usertimepopwindow_nextday);
		listView.setAdapter(mbaseListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setOnChangeOrderSendListener must be called before any item is tapped, because
				// listener is used here without a check.
				listener.changeOrderSend(isToday + mbaseListViewAdapter.getItem(position));
				dismiss();
			}
		});
		// 点击选择今天
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.setChecked(true);
				nextday.setChecked(false);
				isToday = "今日";
				mbaseListViewAdapter.setData(false);
			}
		});
		nextday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				today.setChecked(false);
				nextday.setChecked(true);
				isToday = "明天";
				mbaseListViewAdapter.setData(true);
			}
		});
		// 监听控件消失事件...设置透明
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1.0f);
			}
		});
	}
	
	/**
	 * Written by getSysTemTime and read only in the constructor.
	 */
	private int minuteS;
	
	private int getSysTemTime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		minuteS = minute;
		return hour;
	}


	public void showPopWindow(View view) {
		// Works as a toggle: calling this again while the popup is open dismisses it, and the
		// dismiss listener then restores the alpha.
		if (!this.isShowing()) {
			backgroundAlpha(mContext, 0.6f);
			// isDown is fixed in the constructor and decides whether the popup sits at the bottom
			// or the top of the window that holds view.
			if (isDown) {
				// 显示窗口
				this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			} else {
				this.showAtLocation(view, Gravity.TOP, 0, 0);
			}

		} else {
			this.dismiss();
		}
	}

	public void setOnChangeOrderSendListener(OnChangeOrderSendListener listener) {
		this.listener = listener;
	}
}
