/*
 * Shows a paged history of sent notifications and lets the user send new notices or resend failed
 * ones. getNoticeDetail fetches one page per call: a refresh (first load, pull-to-refresh or after
 * a resend) replaces the adapter's rows, while load-more appends them. startPage and isCanJiaZai
 * are shared between the scroll listener and the response handler, and they decide which page is
 * requested next and whether more may exist. The send button turns the edit box's lines into
 * recipient entries and hands them to a popup. Each row's resend button posts the log id and then
 * reloads page 1.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.NoticeDetailInfo;
import com.evsatro.myview.MoreListView;
import com.evsatro.myview.ReservePopwindow;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One-based page number placed in the request URL. A refresh resets it to 1, load-more
	 * increments it before requesting, and a failed load-more decrements it again.
	 */
	private int startPage=1;
	private Button backButton;
	private NoticeDetailAdapter mAdapter;
	private MoreListView mListView;
	private ScrollView mRefreshScrollView; 
	private ArrayList<NoticeDetailInfo> mList;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView setTextView;
	private Button sendButton;//通知发送
	private EditText mEditText;
	private String noticeTels;//通知手机号
	private ArrayList<AllorderInfo>noticeList;//用于通知发送的结构体
	/**
	 * Set after every list response, and true only when that page held exactly 15 items. Load-more
	 * reads it to decide whether to request another page at all.
	 */
	private boolean isCanJiaZai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
		// The first load runs 200 ms after creation, on the main thread, as a refresh of page 1.
		new Handler().postDelayed(new Runnable(){  
	 	    @Override  
	 	    public void run() {  
	 	    	getNoticeDetail(true);  
	 	    }  
	 	}, 200);  
	}
	private void init(){
		mList=new ArrayList<NoticeDetailInfo>();
		noticeList=new ArrayList<AllorderInfo>();
		mListView=(MoreListView)findViewById(R.id.notice_morelistview);
		mListView.setOnRefreshListener(new MoreListView.OnLoadingMoreListener() {
			@Override
			public void onLoadMore() {
				// When the last page came back short, no request is made and the footer is told
				// loading is finished.
				if (isCanJiaZai) {
					startPage++;
					getNoticeDetail(false);
				} else {
					mListView.onLoadMoreComplete(true);
				}
			}
		});
		mAdapter=new NoticeDetailAdapter(mList);
		mListView.setAdapter(mAdapter);
		mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.notice_swipe_ly);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh goes back to page 1, and its response replaces the list instead
				// of appending to it.
				startPage=1;
				getNoticeDetail(true);
			}
		});
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light); 
		
		setTextView=(TextView)findViewById(R.id.notice_set);
		setTextView.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.notice_back_button);
		backButton.setOnClickListener(this);
		
		mEditText=(EditText)findViewById(R.id.notice_edittext);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps noticeTels equal to the box's full text after every edit. The send button
				// reads this field rather than the view.
				noticeTels=s.toString();
			}
		});
		sendButton=(Button)findViewById(R.id.notice_send);
		sendButton.setOnClickListener(this);
	}
	private void getNoticeDetail(final boolean isRefresh){
		// Holds only this response's items and is handed to the adapter in the finally block. It
		// stays empty on a non-200 code or a parse error, and then counts as a short page.
		final ArrayList<NoticeDetailInfo> tempList=new ArrayList<NoticeDetailInfo>();
		OkHttpUtils.get().url("https://api.example/api/notify/getNotifyLogs?page="+startPage)
		.headers(CommonUtils.getHeader())
		.tag(NoticeDetailActivity.class)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				CommonUtils.toast("网络错误，请重试");
				if (isRefresh) {
					mSwipeLayout.setRefreshing(false);
				}else {// 这一页没有拿到，下次加载的仍是这一页
					startPage--;
					mListView.onLoadMoreComplete(false);
				}
			}
			
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject resultJsonObject=new JSONObject(response);
					int code=resultJsonObject.optInt("code");
					if (code==200) {
						JSONObject dataJsonObject=resultJsonObject.optJSONObject("data");
						if (dataJsonObject!=null) {
							JSONArray listArray=dataJsonObject.optJSONArray("list");
							if (listArray!=null&&listArray.length()>0) {
								Gson gson=new Gson();
								for (int i = 0; i < listArray.length(); i++) {
									// Each array element is turned back into a string and parsed
									// by Gson. Null results are skipped and not counted.
									NoticeDetailInfo temDetailInfo=gson.fromJson(listArray.get(i)+"", NoticeDetailInfo.class);
									if (temDetailInfo!=null) {
										tempList.add(temDetailInfo);
									}
								}
							}
						}
					}else {
						Toast.makeText(NoticeDetailActivity.this, resultJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The page size is taken as 15. For example, 15 items means more may exist and
					// the footer stays open, while 9 or 0 items sets isCanJiaZai false and closes
					// it. This also runs after error codes and JSON failures.
					if (tempList.size()==15) {
						isCanJiaZai=true;
						mListView.onLoadMoreComplete(false);
					}else {
						isCanJiaZai=false;
						mListView.onLoadMoreComplete(true);
					}
					if (isRefresh) {
						// setList makes the adapter hold tempList itself, so later addList calls
						// append to this refresh's list, not to mList.
						mAdapter.setList(tempList);
						mSwipeLayout.setRefreshing(false);
					}else {
						mAdapter.addList(tempList);
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back_button:
			finish();
			break;
		case R.id.notice_send://发送通知
			// noticeList is rebuilt from scratch on every send, so earlier recipients never carry
			// over.
			if (noticeList!=null) {
				noticeList.clear();
			}
			if (noticeTels!=null&&!noticeTels.toString().isEmpty()) {
				// Each line becomes one recipient with a placeholder name, so "A\nB" gives two
				// entries. split drops trailing empty lines but keeps a blank middle line as an
				// entry with an empty number.
				String[] tempStrings=noticeTels.toString().split("\n");
				for (int i = 0; i < tempStrings.length; i++) {
					AllorderInfo tempAllorderInfo=new AllorderInfo();
					tempAllorderInfo.setCustomer_name("无客户名称");
					tempAllorderInfo.setCustomer_tel(tempStrings[i]);
					noticeList.add(tempAllorderInfo);
				}
				// The popup receives the recipient list and is anchored to the send button.
				ReservePopwindow mPopwindow=new ReservePopwindow(NoticeDetailActivity.this, noticeList, sendButton, false);
				mPopwindow.showPopWindow(sendButton, 0);
			}else {
				Toast.makeText(NoticeDetailActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.notice_set://模板设置
			Intent intent=new Intent(this,NoticeMouldActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private class NoticeDetailAdapter extends BaseAdapter{
		private ArrayList<NoticeDetailInfo> adapterList;
		private NoticeDetailAdapter(ArrayList<NoticeDetailInfo> list) {
			this.adapterList=list;
		}

		@Override
		public int getCount() {
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Appends to whatever list the adapter currently holds and redraws.
		 */
		private void addList(ArrayList<NoticeDetailInfo> list){
			adapterList.addAll(list);
			notifyDataSetChanged();
		}
		
		private void setList(ArrayList<NoticeDetailInfo> list){
			this.adapterList=list;
			notifyDataSetChanged();
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder viewHolder;
			if (convertView==null) {
				convertView=LayoutInflater.from(NoticeDetailActivity.this).inflate(R.layout.noticedetail_item, null);
				viewHolder=new NoticeViewHolder();
				viewHolder.name=(TextView)convertView.findViewById(R.id.noticedetail_item_name);
				viewHolder.note=(TextView)convertView.findViewById(R.id.noticedetail_item_note);
				viewHolder.time=(TextView)convertView.findViewById(R.id.noticedetail_item_time);
				viewHolder.sendButton=(Button)convertView.findViewById(R.id.noticedetail_item_send);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(NoticeViewHolder) convertView.getTag();
			}
			final NoticeDetailInfo noticeDetailInfo=adapterList.get(position);
			if (noticeDetailInfo!=null) {
				viewHolder.name.setText(noticeDetailInfo.getNick()+"  "+noticeDetailInfo.getTel());
				viewHolder.time.setText(noticeDetailInfo.getCreate_time());
				String code=noticeDetailInfo.getCode();
				String mark=noticeDetailInfo.getMark();
				viewHolder.note.setText(noticeDetailInfo.getBackup());
				// The resend button is shown only when both code and mark are "0". Otherwise it is
				// set to GONE, which matters because a recycled row may have shown it before.
				if (code.equals("0")&&mark.equals("0")) {
					viewHolder.sendButton.setVisibility(View.VISIBLE);
					// rebind on every call so a recycled row resends its own log
					viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//重发
							repeatNotice(noticeDetailInfo.getId());
						}
					});
				}else {
					viewHolder.sendButton.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		private class NoticeViewHolder {
			private TextView name;
			private TextView time;
			private Button sendButton;
			private TextView note;
		}
		
	}
    /**
     * 重发通知
     */
	private void repeatNotice(String logid){
		// Reads a static connectivity flag. Without a network only a toast is shown and no request
		// is sent.
		if (MainActivity.haveNet) {
			OkHttpUtils.post().url("https://api.example/api/notify/repeatSendNotify")
			.headers(CommonUtils.getHeader())
			.tag(NoticeDetailActivity.class)
			.addParams("log_id", logid)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					
				}
				
				@Override
				public void onResponse(String response, int id) {
					// Both outcomes reload page 1 so the log shows the resend result. A JSON parse
					// error skips the reload.
					startPage=1;// 重发后从第一页刷新
					try {
						JSONObject resultJsonObject=new JSONObject(response);
						if (resultJsonObject.optInt("code")==200) {
							getNoticeDetail(true);
							CommonUtils.toast("重发成功");
						}else {
							getNoticeDetail(true);
							CommonUtils.toast("重发失败，"+resultJsonObject.optString("message"));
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this class, both list loads and resends, once the
		// activity is gone.
		OkHttpUtils.getInstance().cancelTag(NoticeDetailActivity.class);
	}
}
