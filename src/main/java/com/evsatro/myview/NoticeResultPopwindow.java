/*
 * Shows a centred popup reporting how many notices were sent and how many failed, dimming the
 * activity's window while it is open and restoring full opacity when it closes. The constructor
 * builds and configures the whole window, and showPopWindow then toggles it on or off. When
 * isAllboolean is true, a detail link opens NoticeDetailActivity and closes the popup.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.evsatro.runfast.NoticeDetailActivity;

public class NoticeResultPopwindow extends PopupWindow
{
	public static ReservePopwindow tempPopwindow;
	/**
	 * Dims the activity by setting the window alpha with the dim-behind flag; 0.3 is applied when
	 * the popup is built and 1 on dismiss.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp =  context.getWindow().getAttributes();
	    lp.alpha=bgAlpha;
	    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    context.getWindow().setAttributes(lp);
	}
	@SuppressWarnings("deprecation")
	public NoticeResultPopwindow(final Activity context,int success,int fail,boolean isAllboolean)
	{
		View conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.noticeresultpopwindow, null);
		// Size is taken from the display: on a 1080x1920 screen the popup is 945 wide and 720
		// high.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置PopupWindow的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w*7/8);
		// 设置弹出窗体的高
		this.setHeight(h*3/8);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// A background drawable is set so that touches outside can dismiss the focusable popup.
		this.setBackgroundDrawable((new ColorDrawable(0x000)));
		this.setOutsideTouchable(true);
		//刷新状态
		this.update();
		//设置PopupWindow背景半透明
		backgroundAlpha(context, 0.3f);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		//添加pop窗口关闭事件
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
		
		
		TextView sucessTextView  = (TextView) conentView.findViewById(R.id.noticeresultpopwindow_success);
		TextView failTextView = (TextView) conentView.findViewById(R.id.noticeresultpopwindow_fail);
		// Cost is success times 0.08 as a double, so 10 sent shows 0.8元.
		sucessTextView.setText("发送成功:"+success+"个("+success*0.08+"元)");
		failTextView.setText("发送失败:"+fail+"个");
		TextView detailbutton = (TextView) conentView.findViewById(R.id.noticeresultpopwindow_detail);
		if (isAllboolean) {
			detailbutton.setVisibility(View.VISIBLE);
			detailbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,NoticeDetailActivity.class);
					context.startActivity(intent);
					NoticeResultPopwindow.this.dismiss();
				}
			});
		}else {
			detailbutton.setVisibility(View.GONE);
		}
		TextView okButton = (TextView) conentView.findViewById(R.id.noticeresultpopwindow_send);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoticeResultPopwindow.this.dismiss();
			}
		});
	}

	
	/**
	 * Works as a toggle: if hidden it is shown centred with top as the vertical offset, otherwise
	 * it is dismissed.
	 */
	public void showPopWindow(View view,int top){
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.CENTER, 0, top);
		} else {
			this.dismiss();
		}
	}
}
