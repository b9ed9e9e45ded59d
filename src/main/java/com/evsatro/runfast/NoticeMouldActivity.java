/*
 * Loads the courier's notification templates, shows each one as a checkbox, and saves the chosen
 * ones. A template's mark field (1 = chosen) is the only selection state. seletedHasNumber is
 * recounted from the marks after each toggle, and getView uses it to make unchecked boxes
 * unclickable once three are chosen. keepMoudle posts the marked ids joined by commas and closes
 * the screen when the server answers 200.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.NoticeMould;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMouldActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backButton;
	private Button keepButton;//保存
	private ListView mDragListView;
	private ArrayList<NoticeMould> mList;
	private moudleAdapter tempAdapter;
	/**
	 * Count of templates whose mark is 1. getView compares it with 3 to lock unchecked rows.
	 */
	private int seletedHasNumber=0;
	/**
	 * Reused buffer for the comma-separated id list that is posted on save.
	 */
	private StringBuffer noticeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_mould);
		mList=new ArrayList<NoticeMould>();
		backButton=(Button)findViewById(R.id.noticemould_back_button);
		backButton.setOnClickListener(this);
		keepButton=(Button)findViewById(R.id.noticemould_keep);
		keepButton.setOnClickListener(this);
		mDragListView=(ListView)findViewById(R.id.noticemould_listview);
		mDragListView.setDividerHeight(0);
		noticeId=new StringBuffer();
		// The template request starts 200 ms after creation.
		new Handler().postDelayed(new Runnable(){    
		    public void run() {    
		    	getNoticeMoudle();
		    }    
		 }, 200);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noticemould_back_button:
			finish();
			break;
		case R.id.noticemould_keep:
			keepMoudle();
			break;
		default:
			break;
		}	
	}
	
	private void getNoticeMoudle(){
		OkHttpUtils.get().url("https://api.example/api/notify/getAllTempsAtCourier")
		.headers(CommonUtils.getHeader())
		.tag(NoticeMouldActivity.class)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				CommonUtils.toast("网络错误，请重试");
			}
			
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject resultJsonObject=new JSONObject(response);
					if (resultJsonObject.optInt("code")==200) {
						JSONArray dataArray=resultJsonObject.optJSONArray("data");
						if (dataArray!=null) {
							Gson gson=new Gson();
							for (int i = 0; i < dataArray.length(); i++) {
								// getJSONObject throws JSONException if an element is not an
								// object. That exception is caught below and shown as a toast.
								NoticeMould tempMould=gson.fromJson(dataArray.getJSONObject(i).toString(), NoticeMould.class);
								mList.add(tempMould);
							}
						}
					}else {
						CommonUtils.toast(resultJsonObject.optString("message"));
					}
				} catch (JSONException e) {
					CommonUtils.toast("模板没有获取到，请重试");
					e.printStackTrace();
				}finally{
					// This also runs after an error code or a parse failure, so an adapter is
					// always attached with whatever loaded, possibly an empty list.
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getMark()==1) {
							seletedHasNumber++;
						}
					}
					tempAdapter=new moudleAdapter(mList);
					mDragListView.setAdapter(tempAdapter);
				}
			}
		});
	}
	
	private void keepMoudle(){
		if (MainActivity.haveNet) {
			noticeId.setLength(0);// 保存时从列表取已选模板
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getMark()==1) {
					noticeId.append(mList.get(i).getId()+",");
				}
			}
			String canshuString;
			if (noticeId!=null&&!noticeId.toString().isEmpty()) {
				// Strips the trailing comma. For example, ids 3 and 7 give "3,7," and then "3,7".
				// With nothing selected, an empty string is sent.
				canshuString=noticeId.toString().substring(0, noticeId.toString().length()-1);
			}else {
				canshuString="";
			}
			OkHttpUtils.post().url("https://api.example/api/notify/setCourierTemps")
			.headers(CommonUtils.getHeader())
			.tag(NoticeMouldActivity.class)
			.addParams("temp_ids", canshuString)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					CommonUtils.toast("保存失败 网络错误，请重试");
				}
				
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject resultJsonObject=new JSONObject(response);
						if (resultJsonObject.optInt("code")==200) {
							CommonUtils.toast("保存成功");
							// The screen closes only on code 200. Any other answer leaves it open
							// with the message shown.
							finish();
						}else {
							CommonUtils.toast("保存失败"+" "+resultJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	private class moudleAdapter extends BaseAdapter{
		private ArrayList<NoticeMould> noList;
		public moudleAdapter(ArrayList<NoticeMould> list) {
			this.noList=list;
		}

		@Override
		public int getCount() {
			return noList.size();
		}

		@Override
		public Object getItem(int position) {
			return noList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoudleViewHolder viewHolder;
			if (convertView==null) {
				viewHolder=new MoudleViewHolder();
				convertView=LayoutInflater.from(NoticeMouldActivity.this).inflate(R.layout.noticemoudle_item, null);
				viewHolder.mCheckBox=(CheckBox)convertView.findViewById(R.id.noticemoudle_onecheck);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(MoudleViewHolder) convertView.getTag();
			}
			final NoticeMould temMould=noList.get(position);
			if (temMould!=null) {
				viewHolder.mCheckBox.setText(temMould.getContent());
				final CheckBox tempBox=viewHolder.mCheckBox;
				// rebind on every call so a recycled row toggles its own template
				viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After the mark flips, the count is rebuilt from scratch over every
						// template.
						noticeId.delete(0, noticeId.toString().length());
						seletedHasNumber=0;
						if (tempBox.isChecked()) {
							temMould.setMark(1);
							for (int i = 0; i < noList.size(); i++) {
								if (noList.get(i).getMark()==1) {
									seletedHasNumber++;
								}
							}
							// The redraw re-evaluates every row's clickability. For example,
							// checking a third template makes the count 3 and the unchecked rows
							// become unclickable; unchecking one drops it to 2 and all rows become
							// clickable again.
							notifyDataSetChanged();
						}else {
							temMould.setMark(0);
							for (int i = 0; i < noList.size(); i++) {
								if (noList.get(i).getMark()==1) {
									seletedHasNumber++;
								}
							}
							notifyDataSetChanged();
						}
					}
				});
				// setChecked does not fire the OnClickListener, so syncing the box to mark while
				// binding never changes marks or the count.
				viewHolder.mCheckBox.setChecked(temMould.getMark()==1?true:false);
				// Below three chosen, every box can be toggled. At three or more, only checked
				// boxes stay clickable, so the user can remove a choice but not add one.
				if (seletedHasNumber<3) {
					viewHolder.mCheckBox.setClickable(true);
				}else {
					if (temMould.getMark()==1) {
						viewHolder.mCheckBox.setClickable(true);
					}else {
						viewHolder.mCheckBox.setClickable(false);
					}
				}
			}
			return convertView;
		}
		
		private class MoudleViewHolder {
			private CheckBox mCheckBox;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending load or save tagged with this class.
		OkHttpUtils.getInstance().cancelTag(NoticeMouldActivity.class);
	}
}
