/*
 * Shows a courier's paged order list, fetched from the order API using the current status filter,
 * search text and archive flag, and lets the user act on each order from its row button. Requests
 * run through one main-looper Handler. A list load puts the parsed orders into tempOrderList,
 * which the handler or the load-more path then copies into the adapter. Action buttons post
 * messages whose network replies trigger either a reload or a row-removal animation. After the
 * first list reply, a Timer posts a tick every 10 seconds that shifts changetime and redraws the
 * rows, so countdowns advance without refetching. Spinner entries switch the list into
 * voice-notice or SMS selection mode, where checked rows gather in noticeArrayList.
 */
package com.evsatro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.CustomProgressDialog;
import com.evsatro.myview.DragListView;
import com.evsatro.myview.DragListView.OnRefreshLoadingMoreListener;
import com.evsatro.myview.ReservePopwindow;
import com.evsatro.runfast.AllorderDetailActivity;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.MoreOrderActivity;
import com.evsatro.runfast.NoticeDetailActivity;
import com.evsatro.runfast.RollOrderActivity;
import com.evsatro.util.CommonUtils;
import com.zbar.lib.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header views and acts as the DragListView's refresh and load-more
 * listener; both routes end in messages to mHandler.
 */
public class AllorderFragement extends Fragment implements OnClickListener, OnRefreshLoadingMoreListener{
	private Activity mContext;
	private DragListView allorderListView;
	private AllorderAdapter mAdapter;
	private ArrayList<AllorderInfo> allorderlist;
	private EditText searchEditText;
	private Button searchButton;
	private Button scannerButton;
	private LinearLayout oneshowLayout;
	private LinearLayout twoshowLayout;
	private Timer timer;
	private LinearLayout onerightLayout;
	private LinearLayout tworightLayout;
	private LinearLayout threerightLayout;
	private LinearLayout fourrightLayout;
	/**
	 * 1-based page sent as the page parameter. Refresh and search reset it to 1, load-more
	 * increments it, and a failed load-more request decrements it again.
	 */
	private int startPage = 1;// 起始页
	/**
	 * Seconds added to every order's timeout_times. Each list request resets it to 0 and each
	 * timer tick lowers it by 10, so a row with timeout 125 shows 105 after two ticks.
	 */
	private long changetime=0;
	/**
	 * Handler what-codes for reloading page 1, loading the next page and searching; code 1 is the
	 * timer tick.
	 */
	private final int SHUAXIN = 2;
	private final int JIAZAI = 3;
	private final int SEARCH=4;
	private final int ZHUANGTAI=5;
	private String stype="0";
	private Handler mHandler;
	private TimerTask timerTask;
	private String searchOrder="";
	private Button allButton;
	private Button qudanButton;
	private Button peisongButton;
	private Button moreButton;
	private final int DAISHOULI=11;
	private final int QUDANZHONG=12;
	private final int PEISONGZHONG=13;
	private final int YISONGDA=14;
	private final int BEICHEHUI=15;
	private final int DAIQIANGDAN=16;
	private final int SHIPEI=17;
	/**
	 * GUIDANG and GENGGAIORDER share the value 18, so an archive message posted with GUIDANG is
	 * handled by the handler's GENGGAIORDER case.
	 */
	private final int GUIDANG=18;
	private final int GENGGAIORDER=18;
	private final int ORDERSTATE=102;
	private final int GETSHOP=103;
	/**
	 * Orders currently checked in selection mode. It is kept in step with each order's checked
	 * flag as rows are bound in getView, cleared on refresh and on cancel, and handed to the
	 * voice-notice popup or the SMS intent.
	 */
	private ArrayList<AllorderInfo> noticeArrayList;
	private TextView noticeCancelView;
	private Spinner noticeSpinner;
	private LinearLayout noticeLayout;
	private TextView noticeNumberView;
	private Button noticeOkButton;// 确定
	/**
	 * List filter sent to the API, either one code or a comma list such as "4,5,6". getOrderState
	 * also reads it, where "7" or "8" turns the row buttons into disabled withdrawn or transferred
	 * labels.
	 */
	private String status = "4";//状态
	/**
	 * Archive flag sent with list requests; each status tab in onClick sets it to "0".
	 */
	private String file="0";//是否归档
	private ArrayAdapter<String> adapter;
	/**
	 * Counts how often the tick task was scheduled. The zero check in setOrder keeps the same
	 * TimerTask from being scheduled twice, which Timer rejects with an exception.
	 */
	private int timeer=0;
	/**
	 * Adapter position of the row being archived; deleteItem and anil use it to find the row view
	 * and remove the order.
	 */
	private int itemPosition=0;
	/**
	 * When true, delivered orders show as already archived and their archive button is disabled;
	 * each status tab sets it to false.
	 */
	private boolean isGuidang=false;
	private CustomProgressDialog progDialog;
	private boolean isone=true;
	/**
	 * Selection modes chosen from the spinner. Voice-notice mode shows checkboxes only for phones
	 * that isMobileNO accepts; SMS mode shows them for every row that has a phone.
	 */
	private boolean isNoticeDetail=false;
	private boolean isTwo=true;
	private boolean isSms=false;
	/**
	 * data.count from the last successful list reply; setOrder compares it with startPage to
	 * decide whether more pages remain.
	 */
	private int count=0;
	/**
	 * Holds only the orders parsed from the latest reply. It is cleared before each request and
	 * then either replaces or extends the adapter's rows.
	 */
	private ArrayList<AllorderInfo> tempOrderList=new ArrayList<AllorderInfo>();
	public static boolean isFresh=false;
	/**
	 * Tell MyAsyncTask which handler message to post once its delay ends.
	 */
	private static final int DRAG_INDEX = 1;
	private static final int LOADMORE_INDEX = 2;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The handler must exist before the timer task and setUserVisibleHint can post to it.
		inithandler();
		// Spinner entries. Index 4 is a blank entry kept selected, so picking any of the first
		// four always counts as a change.
		String notice[]= {"批量转单","群发中心","语音群发","短信群发",""};
		View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_allorderfragment, null);
		noticeArrayList=new ArrayList<AllorderInfo>();
		allorderListView=(DragListView) mView.findViewById(R.id.allorder_listview);
		allorderListView.setOnRefreshListener(this);
		timer = new Timer(); // onDestroyView cancels the last view's timer
		// Reset so that the first list reply for this view schedules the new timer task.
		timeer = 0;
		// Runs on the Timer's own thread, so it only posts message 1; the main-looper handler does
		// the adapter work.
		timerTask = new TimerTask(){
			    public void run() {  
			    	Message message = Message.obtain();
				    message.what = 1;
				    mHandler.sendMessage(message);
		       }
		};
		searchButton = (Button) mView.findViewById(R.id.allorder_search);
		searchButton.setOnClickListener(this);
		searchEditText = (EditText) mView.findViewById(R.id.allorder_searchedittext);
		allorderlist = new ArrayList<AllorderInfo>();
		// The adapter keeps this same ArrayList, so removing from allorderlist in anil also
		// removes the row from the adapter.
		mAdapter = new AllorderAdapter(allorderlist);
		allorderListView.setAdapter(mAdapter);
		tempOrderList = new ArrayList<AllorderInfo>();
		
		noticeLayout = (LinearLayout) mView.findViewById(R.id.allorder_notice_linear);
		noticeCancelView = (TextView) mView.findViewById(R.id.allorder_notice_cancel);
		noticeCancelView.setOnClickListener(this);
		noticeNumberView = (TextView) mView.findViewById(R.id.allorder_notice_number);
		noticeNumberView.setOnClickListener(this);
		noticeOkButton = (Button) mView.findViewById(R.id.allorder_notice_ok);
		noticeOkButton.setOnClickListener(this);
		noticeSpinner= (Spinner) mView.findViewById(R.id.allorder_notice);
		ArrayAdapter<String> noticeadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, notice);
		noticeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		noticeSpinner.setAdapter(noticeadapter);
		// Set before the listener is attached, so this initial selection starts no action.
		noticeSpinner.setSelection(4, false);
		noticeSpinner.postInvalidate();
		noticeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				((TextView)view).setVisibility(View.GONE);
				// Position 0 opens batch transfer. Position 1 opens the notice centre and leaves
				// selection mode. Position 2 enters voice-notice mode and position 3 enters SMS
				// mode. Position 4, the blank entry, does nothing.
				if (position==0) {
					Intent intent = new Intent(mContext, RollOrderActivity.class);
					mContext.startActivity(intent);
					isSms=false;
				} else if (position==1) {
					noticeLayout.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(), NoticeDetailActivity.class));
					isNoticeDetail=false;
					isSms=false;
				} else if (position==2) {
					noticeLayout.setVisibility(View.VISIBLE);
					isNoticeDetail=true;
					isSms=false;
				}else if (position==3) {
					noticeLayout.setVisibility(View.VISIBLE);
					isNoticeDetail=false;
					isSms=true;
				}
				// Back to the blank entry so the same action can be picked again next time,
				// because reselecting the entry that is already selected raises no callback.
				noticeSpinner.setSelection(4, false);
				noticeSpinner.postInvalidate();//更新文本框字体
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		allButton = (Button) mView.findViewById(R.id.allorder_allorder);
		allButton.setOnClickListener(this);
		qudanButton = (Button) mView.findViewById(R.id.allorder_qudanzhong);
		qudanButton.setOnClickListener(this);
		peisongButton = (Button) mView.findViewById(R.id.allorder_peisongzhong);
		peisongButton.setOnClickListener(this);
		moreButton = (Button) mView.findViewById(R.id.allorder_more);
		moreButton.setOnClickListener(this);
		scannerButton = (Button) mView.findViewById(R.id.allorder_scanner);
		scannerButton.setOnClickListener(this);
		oneshowLayout=(LinearLayout) mView.findViewById(R.id.allorder_onelinear);
		twoshowLayout=(LinearLayout) mView.findViewById(R.id.allorder_twolinear);
		onerightLayout=(LinearLayout) mView.findViewById(R.id.allorder_one_right);
		onerightLayout.setOnClickListener(this);
		tworightLayout=(LinearLayout) mView.findViewById(R.id.allorder_two_right);
		tworightLayout.setOnClickListener(this);
		threerightLayout=(LinearLayout) mView.findViewById(R.id.allorder_three_right);
		threerightLayout.setOnClickListener(this);
		fourrightLayout=(LinearLayout) mView.findViewById(R.id.allorder_four_right);
		fourrightLayout.setOnClickListener(this);
		return mView;
    }
	
	/**
	 * Creates the dialog once and reuses it. Every network path below dismisses it in its error,
	 * finally or no-network branch.
	 */
	private void showProgressDialog(){
		if(progDialog == null)
			progDialog = new CustomProgressDialog(mContext, R.style.dialog);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	private void dissmissProgressDialog(){
		if(progDialog != null)
			progDialog.dismiss();
	}
	
	/**
	 * Each time the fragment becomes visible, a reload of page 1 is posted 200 ms later with the
	 * progress dialog showing. mHandler is null before onCreateView, so hints that arrive earlier
	 * are skipped.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser&&mHandler!=null) {
			showProgressDialog();
			mHandler.sendEmptyMessageDelayed(SHUAXIN, 200);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Builds the single handler that all list loads, row actions and timer ticks go through.
	 */
	private void inithandler(){
		synchronized (this) {
			// Bound to the main looper, so network callbacks and timer ticks that post here touch
			// views on the UI thread.
			mHandler = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						
						switch (msg.what) {
						// Timer tick: every 10 seconds subtracts 10 from changetime and rebinds
						// the rows, so countdowns move without a request. It is skipped while the
						// list is empty.
						case 1:
							if (mAdapter.getCount() > 0) {
								changetime -= 10;
								mAdapter.notifyDataSetChanged();
							}
							break;

						case SHUAXIN://刷新
							// Full reload: back to page 1, and the notice selection is dropped
							// before the rows are replaced.
							startPage=1;
							if (noticeArrayList!=null) {
								noticeArrayList.clear();
							}
							setOrder(true);
							
							break;
						case JIAZAI://加载更多
							// Next page; setOrder's error path undoes this increment if the
							// request fails.
							startPage++;
							setOrder(false);
							break;
						case SEARCH:
							showProgressDialog();
							startPage=1;//从第一页开始执行搜索
							setOrder(true);
							break;
						// Also receives GUIDANG messages, since both codes are 18. It posts status
						// arg1 with file "1" for the order id in obj. On code 200 the row at
						// itemPosition collapses through deleteItem and is removed when the
						// animation ends, instead of the whole list reloading.
						case GENGGAIORDER:
							String orderid2 = (String) msg.obj;
							if (MainActivity.haveNet) {
								OkHttpUtils.post().url("https://www.api.example/Api/Order/updateOrder").headers(CommonUtils.getHeader()).tag(MainActivity.class)
								.addParams("order_id", orderid2)
								.addParams("file", "1")
								.addParams("status", String.valueOf(msg.arg1))
								.build().execute(new StringCallback() {

									@Override
									public void onError(Call call, Exception e, int id) {
										dissmissProgressDialog();
									}

									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject reJsonObject = new JSONObject(response);
											int code = reJsonObject.getInt("code");
											if (code == 200) {
												deleteItem();
												CommonUtils.toast("订单操作成功！");
											} else {
												String message = reJsonObject.getString("message");
												CommonUtils.toast(message);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}finally {
											dissmissProgressDialog();
										}
									}
								});
							}else {
								dissmissProgressDialog();
								CommonUtils.toast("没有网络连接，请连接网络");
							}
							break;
						// Status change from a row button: arg1 is the new status (4, 5 or 6 from
						// getOrderState) and obj is the order id. On code 200 the list reloads
						// from page 1, so the row shows its next button.
						case ORDERSTATE:
							String orderid = (String) msg.obj;
							int status=msg.arg1;
							if (MainActivity.haveNet) {
								OkHttpUtils.post().url("https://www.api.example/Api/Order/updateOrder").headers(CommonUtils.getHeader())
								.addParams("order_id",orderid)
								.addParams("status", String.valueOf(status))
								.addParams("file", "0")
								.tag(MainActivity.class)
								.build().execute(new StringCallback() {

									@Override
									public void onError(Call call, Exception e, int id) {
										dissmissProgressDialog();
									}

									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject reJsonObject = new JSONObject(response);
											int code = reJsonObject.getInt("code");
											if (code == 200) {
												CommonUtils.toast("订单操作成功！");
												mHandler.sendEmptyMessage(SHUAXIN);
											} else {
												String message = reJsonObject.getString("message");
												CommonUtils.toast(message);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}finally {
											dissmissProgressDialog();
										}
									}
								});
							}else {
								dissmissProgressDialog();
								CommonUtils.toast("没有网络连接，请连接网络");
							}
							break;
						// Reports arrival at the merchant for the order id in obj; unlike the
						// other actions it posts without checking MainActivity.haveNet first. A
						// 200 reply reloads the list, so getOrderState rebinds the button from
						// fresh arrive_times.
						case GETSHOP:
							String orderidshop = (String) msg.obj;
								OkHttpUtils.post().url("https://www.api.example/api/order/courierArrive")
								.headers(CommonUtils.getHeader())
								.addParams("order_id", orderidshop)
								.tag(MainActivity.class)
								.build().execute(new StringCallback() {

									@Override
									public void onError(Call call, Exception e, int id) {
										dissmissProgressDialog();
									}

									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject resultJsonObject = new JSONObject(response);
											int code = resultJsonObject.optInt("code");
											if (code==200) {
												mHandler.sendEmptyMessage(SHUAXIN);
											} else {
												CommonUtils.toast(resultJsonObject.optString("message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}finally {
											dissmissProgressDialog();
										}
									}
								});
							break;
						// Posted by setOrder after a refresh reply: replaces the adapter's rows
						// with the freshly parsed page and ends the pull-to-refresh state.
						case SHIPEI:
							if (tempOrderList!=null) {
								mAdapter.setData(tempOrderList);
							}
							allorderListView.onRefreshComplete();
							break;
						default:
							break;
						}
					}
				
			};
		}
	}

	/*
	 * setOrder(boolean isshuaxin)
	 * isshuaxin:是否刷新或者加载
	 * 函数说明：所有的订单都是在此方法中设置的
	 */
	private void setOrder(final boolean isshuaxin) {
		// Loads page startPage. isshuaxin true replaces the rows, and false appends them for
		// load-more. The progress dialog is dismissed on every path.
		if (MainActivity.haveNet) {
			// Clear the buffer so it holds only this reply's orders.
			if(tempOrderList!=null){
				tempOrderList.clear();
			}
			changetime=0;//订单状态改变后倒计时的时间清零
			// Sends the page, search text, status filter and archive flag; the tag lets requests
			// be grouped by MainActivity.class in OkHttpUtils.
			OkHttpUtils.get().url("https://www.api.example/Api/Order/getOrder").headers(CommonUtils.getHeader()).addParams("page", String.valueOf(startPage)).addParams("search", searchOrder)
			.addParams("status",String.valueOf(status)).addParams("file", file).tag(MainActivity.class)
			.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					dissmissProgressDialog();
					// 这一页没有拿到：结束刷新或加载，下次加载的仍是这一页
					if (isshuaxin) {
						allorderListView.onRefreshComplete();
					} else {
						startPage--;
						allorderListView.onLoadMoreComplete(false);
					}
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						// On a non-200 code only the server message is shown and tempOrderList
						// stays empty, so on a refresh the list is emptied.
						JSONObject reJsonObject = new JSONObject(response);
						int code = reJsonObject.getInt("code");
						if (code == 200) {
							JSONObject dataJsonObject = reJsonObject.getJSONObject("data");
							JSONArray datajsonArray = dataJsonObject.getJSONArray("list");
							// A missing count reads as 0, which marks loading as finished after
							// any page.
							count = dataJsonObject.optInt("count");
							if (datajsonArray != null) {
								getOrderArray(datajsonArray);
							}
						} else {
							CommonUtils.toast(reJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally {
						// Runs after every reply, including ones that failed to parse, so the list
						// state always ends here.
						if (tempOrderList.size()>=0) {
							if (isshuaxin) {
								// A refresh goes through the handler's SHIPEI case, which replaces
								// the rows; load-more appends the page directly below.
								mHandler.sendEmptyMessage(SHIPEI);
							}else {
								if (tempOrderList.size()<10) {
									mAdapter.addData(tempOrderList);
								}else {
									mAdapter.addData(tempOrderList);
								}
							}
							// Example: with count 3, startPage 3 tells the list that no more pages
							// remain, while startPage 2 leaves load-more enabled.
							if (startPage>=count) {
								allorderListView.onLoadMoreComplete(true);
							}else {
								allorderListView.onLoadMoreComplete(false);
							}
							// Schedules the 10-second tick once, 1 second after the first reply.
							// getView() is null after the view is destroyed and its timer
							// cancelled, and scheduling on a cancelled Timer throws.
							if (timeer==0 && getView() != null) {// 页面已销毁时计时器已取消
								timer.schedule(timerTask, 1000, 10000);
								timeer++;
							}
						}
						dissmissProgressDialog();
					}
				}
			});
			
		}else {
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
		}

	}
	/**
	 * 解析JSONArray数据好添加到订单列表
	 * @param jsonArray 
	 */
	private void getOrderArray(JSONArray jsonArray) {
		// Parses each element into AllorderInfo with Gson and appends it to tempOrderList. An
		// element that fails to parse is skipped and the rest still load, so three elements with
		// one malformed give two orders.
		if(jsonArray != null) {
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					AllorderInfo allorderInfo = gson.fromJson(jsonArray.get(i).toString(), AllorderInfo.class);
					tempOrderList.add(allorderInfo);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Pull-to-refresh and load-more both go through MyAsyncTask, which waits 500 ms off the UI
	 * thread and then posts SHUAXIN or JIAZAI.
	 */
	@Override
	public void onRefresh() {
		new MyAsyncTask(mContext,DRAG_INDEX).execute();	
	}
	
	@Override
	public void onLoadMore() {
		new MyAsyncTask(getActivity(),LOADMORE_INDEX).execute();
	}
	
	/**
	 * index chooses which message onPostExecute posts; onPostExecute runs on the UI thread after
	 * the background delay.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		private Context context;
		private int index;
		public MyAsyncTask(Context context,int index) {
			this.context=context;
			this.index=index;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The sleep only delays the reload; no data is loaded here.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (index==DRAG_INDEX) {
				mHandler.sendEmptyMessage(SHUAXIN);
			}else if (index==LOADMORE_INDEX) {
				mHandler.sendEmptyMessage(JIAZAI);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops the 10-second tick, so no further messages reach the handler for this
		// destroyed view. onCreateView makes a fresh Timer the next time.
		if (timer != null) {
			timer.cancel();//终止任务调度
			timer.purge();
		}
		super.onDestroyView();
	}
	
	/**
	 * Strips trailing zeros after a decimal point, then a trailing point: "12.500" becomes "12.5"
	 * and "3.00" becomes "3". A string with no point after its first character, such as "100", is
	 * returned unchanged, so its zeros stay.
	 */
	public static String subZeroAndDot(String s){
	      if(s.indexOf(".") > 0){
	          // The lazy quantifier still has to reach the end anchor, so all the trailing zeros
	          // are removed.
	          s = s.replaceAll("0+?$", "");//去掉多余的0
	          s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
	      }
	      return s;
	 }
	
	/**
	 * Binds AllorderInfo rows. list is the fragment's allorderlist, changed in place by setData
	 * and addData, so the adapter and the fragment see the same rows.
	 */
	private class AllorderAdapter extends BaseAdapter{
		private ArrayList<AllorderInfo> list;
		
		public AllorderAdapter(ArrayList<AllorderInfo> mlist) {
			list = mlist;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/*
		 * 更新数据
		 */
		private void setData(ArrayList<AllorderInfo> tempList) {
			// Replaces all rows with the contents of tempList; null leaves the rows as they were.
			if (tempList!=null) {
				list.clear();
				list.addAll(tempList);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Appends a page. The items are copied into list, so clearing tempOrderList before the
		 * next request does not remove them.
		 */
		private void addData(ArrayList<AllorderInfo> tempList){
			if (tempList!=null) {
				list.addAll(tempList);
				notifyDataSetChanged();
			}
		}
		
		
		/**
		 * Fee dialog. The first detail entry is always shown, so the detail list needs at least
		 * one entry; the second section appears only when there is more than one. A tap on the
		 * content closes it.
		 */
		private void showDialog(final AllorderInfo allorderInfo) {
			View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_paymoney, null);
			final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			TextView allmoneyname = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_allmoney_name);
			TextView allmoney = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_allmoney);
			TextView allmoneydetail = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_allmoney_detail);
			TextView yunfeimoneyname = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_yunfeimoney_name);
			TextView yunfeimoney = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_yunfeimoney);
			TextView yunfeimoneydetail = (TextView) imgEntryView.findViewById(R.id.dialog_paymoney_yunfeimoney_detail);
			LinearLayout allmoneylinear = (LinearLayout) imgEntryView.findViewById(R.id.dialog_paymoney_allmoney_linear);
            allmoneyname.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(0).getName());
            allmoney.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(0).getValue());
            allmoneydetail.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(0).getType_desc());
            if (allorderInfo.getDeal_pay_fee().getDetail().size()>1) {
            	allmoneylinear.setVisibility(View.VISIBLE);
            	yunfeimoneyname.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(1).getName());
            	yunfeimoney.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(1).getValue());
            	yunfeimoneydetail.setText(""+allorderInfo.getDeal_pay_fee().getDetail().get(1).getType_desc());
			}else {
				allmoneylinear.setVisibility(View.GONE);
			}
            
			
			dialog.setView(imgEntryView, 0, 0, 0, 0);
			dialog.show();
			// Set after show() so the dialog window exists. On a display 1080 pixels wide the
			// dialog becomes 1080 by 540.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			int x = mContext.getWindowManager().getDefaultDisplay().getWidth();
			params.width = x;
			params.height = x/2;
			dialog.getWindow().setAttributes(params);
			imgEntryView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		/**
		 * Reuses convertView with its cached ViewHolder. Widgets on recycled rows are overwritten
		 * with this order's values before the row is returned.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.allorder, null);
				holder.peisongcall=(Button) convertView.findViewById(R.id.allorder_callnumber);
				holder.kehucall=(Button) convertView.findViewById(R.id.allorder_kehucallnumber);
				holder.markcircle=(TextView) convertView.findViewById(R.id.allorder_markerbutton);
				holder.dizhiTextView=(TextView) convertView.findViewById(R.id.allorderitem_shanghuzuobiao);
				holder.kehudizhi=(TextView) convertView.findViewById(R.id.allorderitem_kehuzuobiao);
				holder.mlLayout=(ImageView) convertView.findViewById(R.id.allorder_linear);
				holder.timeView=(TextView) convertView.findViewById(R.id.allorder_timeview);
				holder.weizhijiankong=(Button) convertView.findViewById(R.id.allorder_weizhijiankong);
				holder.peisongyuan=(TextView) convertView.findViewById(R.id.allorder_peisongyuan);
				holder.kehuname=(TextView) convertView.findViewById(R.id.allorder_kehuname);
				holder.yunfeimon=(TextView) convertView.findViewById(R.id.allorder_yunfeimoney);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.allorderitem_check);
				holder.songda=(TextView) convertView.findViewById(R.id.allorder_sendtime);
				holder.juli=(TextView) convertView.findViewById(R.id.allorder_juli);
				holder.transfer = (ImageView) convertView.findViewById(R.id.allorderitem_transfer);
				holder.advance=(Button) convertView.findViewById(R.id.allorder_advance);
				holder.paytype=(TextView) convertView.findViewById(R.id.allorder_paytype);
				holder.paymoney=(TextView) convertView.findViewById(R.id.allorder_paymoney);
				holder.plam=(TextView) convertView.findViewById(R.id.allorder_plam);
				holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.allorder_timeout_linear);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AllorderInfo allorderInfo=list.get(position);
			// Pay type 1 shows the amount to collect, in red, from deal_pay_fee; pay type 0 shows
			// a black dash.
			String type = allorderInfo.getDeal_pay_fee().getType()+"";
			if (type.equals("1")) {
				holder.paytype.setText("需线下代收");
				holder.paymoney.setTextColor(Color.RED);
				holder.paymoney.setText("￥" + allorderInfo.getDeal_pay_fee().getPrice());
			} else if (type.equals("0")) {
				holder.paytype.setText("无需代收");
				holder.paymoney.setTextColor(Color.BLACK);
				holder.paymoney.setText("-");
			}
			//标记
			final String mark=allorderInfo.getOrder_mark();
			if (mark!=null&&!mark.isEmpty()) {
				holder.markcircle.setText("#"+allorderInfo.getOrder_mark());
				holder.markcircle.setVisibility(View.VISIBLE);
			}else {
				holder.markcircle.setVisibility(View.GONE);
			}
			final String transfer = allorderInfo.getTransfer_mark();
			if (transfer!=null && transfer.equals("1")) {
				holder.transfer.setVisibility(View.VISIBLE);
			} else {
				holder.transfer.setVisibility(View.GONE);
			}
			holder.songda.setText(allorderInfo.getOrder_send()+"");
			final String plam=allorderInfo.getMerchant_order_from();
			if (plam!=null&&!plam.isEmpty()) {
				holder.plam.setText(plam);
				holder.plam.setVisibility(View.VISIBLE);
			}else {
				holder.plam.setText("");
				holder.plam.setVisibility(View.GONE);
			}
			// An empty distance shows "-km"; "2.3" shows "2.3km".
			holder.juli.setText((allorderInfo.getDistance().isEmpty()?"-":allorderInfo.getDistance())+"km");
			// Exactly "0.00" shows "￥0"; other values are trimmed, so "5.50" shows "￥5.5".
			if (!allorderInfo.getPay_fee().equals("0.00")) {
				holder.yunfeimon.setText("￥"+AllorderFragement.subZeroAndDot(allorderInfo.getPay_fee()));
			}else {
				holder.yunfeimon.setText("￥0");
			}
			
			//对是否为预订单进行判断
			String advance=""+allorderInfo.getPre_mark();
			if (advance.equals("1")) {
				holder.advance.setVisibility(View.VISIBLE);
			} else if (advance.equals("0")) {
				holder.advance.setVisibility(View.GONE);
			}
			
			//商户地址
			String address =  allorderInfo.getGet_address();
			if (address != null && !address.isEmpty()) {
				holder.dizhiTextView.setText(""+address);
				// Opens navigation to the merchant address. When get_tag is present, its two
				// comma-separated parts are parsed into the doubles lo and ln, and isgetorder 1
				// marks the merchant end.
				holder.dizhiTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String get_tag = allorderInfo.getGet_tag();
						Intent intent = new Intent(mContext, DaoHangActivity.class);
						if (get_tag!=null && !get_tag.isEmpty()) {
							intent.putExtra("lo", Double.parseDouble(get_tag.split(",")[0]));
							intent.putExtra("ln", Double.parseDouble(get_tag.split(",")[1]));
						}
						intent.putExtra("address", allorderInfo.getGet_address());
						intent.putExtra("isgetorder", 1);
						mContext.startActivity(intent);
						
					}
				});
			} else {
				holder.dizhiTextView.setText("-");
			}
			
			//客户地址
			if (allorderInfo.getCustomer_address() != null && !allorderInfo.getCustomer_address().isEmpty()) {
				holder.kehudizhi.setText(""+allorderInfo.getCustomer_address());
				// Same navigation for the customer end, with isgetorder 2 and customer_tag as the
				// coordinates source.
				holder.kehudizhi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String customer_tag = allorderInfo.getCustomer_tag();
						Intent intent = new Intent(mContext, DaoHangActivity.class);
						if (customer_tag!=null && !customer_tag.isEmpty()) {
							intent.putExtra("lo", Double.parseDouble(customer_tag.split(",")[0]));
							intent.putExtra("ln", Double.parseDouble(customer_tag.split(",")[1]));
						}
						intent.putExtra("address", allorderInfo.getCustomer_address());
						intent.putExtra("isgetorder", 2);
						mContext.startActivity(intent);
						
					}
				});
			} else {
				holder.kehudizhi.setText("-");
			}
			
			//客户名称
			if (allorderInfo.getCustomer_name() != null && !allorderInfo.getCustomer_name().isEmpty()) {
				holder.kehuname.setText(allorderInfo.getCustomer_name());
			} else {
				holder.kehuname.setText("-");
			}
			final String kehunumber=allorderInfo.getCustomer_tel();
			if (kehunumber!=null&&!kehunumber.isEmpty()) {
				holder.kehucall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callnumer(kehunumber);
					}
				});
				holder.kehucall.setVisibility(View.VISIBLE);
				//判断是否为一键通知模式
				final String notify = allorderInfo.getNotify();
				
				
				// Outside voice-notice mode the checkbox appears only in SMS mode. In voice-notice
				// mode it appears only for numbers that isMobileNO accepts, and notify 0, 1 or 2
				// picks the icon drawn at its right.
				if (!isNoticeDetail) {
					if (isSms) {
						holder.mCheckBox.setVisibility(View.VISIBLE);
					}else {
						holder.mCheckBox.setVisibility(View.GONE);
					}
				} else {
					holder.mCheckBox.setVisibility(View.VISIBLE);
					if (!isMobileNO(kehunumber)) {
						holder.mCheckBox.setVisibility(View.GONE);
					} else {
						holder.mCheckBox.setVisibility(View.VISIBLE);
						if (notify.equals("0")) {
							Drawable drawable = getResources().getDrawable(R.drawable.notice_normaled);
							// setCompoundDrawables draws nothing without bounds, so the drawable
							// is first sized to its own minimum width and height.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							holder.mCheckBox.setCompoundDrawables(null, null, drawable, null);
						} else if (notify.equals("1")) {
							Drawable drawable = getResources().getDrawable(R.drawable.notice_success);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							holder.mCheckBox.setCompoundDrawables(null, null, drawable, null);
						} else if (notify.equals("2")) {
							Drawable drawable = getResources().getDrawable(R.drawable.notice_fail);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							holder.mCheckBox.setCompoundDrawables(null, null, drawable, null);
						}
					}
				}
			
			} else {
				holder.kehucall.setVisibility(View.GONE);
				holder.mCheckBox.setVisibility(View.GONE);
			}
			
			// The listener is replaced before setChecked below. Restoring this order's state on a
			// recycled view then writes to this order rather than to the one the view last showed.
			holder.mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// 选中CheckBox后改变数据源，保持数组与CheckBox的选中数一致
					if (isChecked) {
						allorderInfo.setChecked(true);
						// Rebinding runs the selection sync below, which adds the order to or
						// removes it from noticeArrayList and updates the count.
						notifyDataSetChanged();// 更新数据后将会调用getview()
					} else {
						allorderInfo.setChecked(false);
						notifyDataSetChanged();// 更新数据后将会调用getview()
					}
					
				}
			});
			holder.mCheckBox.setChecked(allorderInfo.isChecked());
			if (allorderInfo.isChecked()) {
				// Selection is synced only as rows are bound; contains checks keep an order from
				// being added twice.
				if (!noticeArrayList.contains(allorderInfo)) {
					noticeArrayList.add(allorderInfo);
				}
			} else {
				if (noticeArrayList.contains(allorderInfo)) {
					noticeArrayList.remove(allorderInfo);
				}
			}
			
			if (noticeArrayList!=null) {
				// Example: two checked orders show "已选中：2".
				noticeNumberView.setText("已选中："+noticeArrayList.size());
			}
			
			final String merchantname=allorderInfo.getGet_name();
			final String peisongyuanphone=allorderInfo.getGet_tel();
			if (merchantname!=null&&!merchantname.isEmpty()) {
				holder.peisongyuan.setText(merchantname);
				holder.peisongyuan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the merchant name calls its phone through the confirmation
						// dialog.
						if (peisongyuanphone!=null) {
							callnumer(peisongyuanphone);
						}
					}
				});
			} else {
				holder.peisongyuan.setText(" ");
			}
			
			holder.mlLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AllorderDetailActivity.class);
					intent.putExtra("orderdetail", allorderInfo);
					mContext.startActivity(intent);
				}
			});
			
			// Three display modes: a countdown from timeout_times, the time taken for delivered
			// orders, or the time elapsed since send_time when there is no timeout.
			String orderStatus=""+allorderInfo.getStatus();
			long outtime = allorderInfo.getTimeout_times();
			// time drops by 10 seconds per timer tick through changetime, while outtime stays as
			// loaded.
			long time = outtime + changetime;
			
			if (outtime != 0) {// 当时间不为零的时候，说明此状态有超时时间
				
				if(!orderStatus.equals("6")){
					//小于0则表示超时，否则为正常状态
					if(time >= 0){
						holder.timeLayout.setBackgroundColor(Color.rgb(210, 240, 255));
						// Splits seconds into days, hours, minutes and seconds: 3725 gives 1 h 2
						// min 5 s. With no hours only minutes and seconds show, with no minutes
						// either only seconds show, and a day or more shows a fixed label.
						long day = time / (24 * 60 * 60);
						long hour = (time / (60 * 60) % 24);
						long minute = (time / 60 % 60);
						long second = (time / 1 % 60);
						if (day >= 1) {
							holder.timeView.setText("超过一天");
						} else {
							if (hour == 0 && minute == 0) {
								holder.timeView.setText("剩余" + second + "秒");
							} else if (hour == 0 && minute != 0) {
								holder.timeView.setText("剩余" + minute + "分" + second+ "秒");
							} else {
								holder.timeView.setText("剩余" + hour + "时" + minute+ "分" + second + "秒");
							}
						}
					}else {
						holder.timeLayout.setBackgroundColor(Color.rgb(255, 204, 204));
						// Overdue: the same split is applied to the positive amount, so time -70
						// shows 1 minute 10 seconds overdue on a pink background.
						long day = -time  / (24 * 60 * 60);
						long hour = (-time / (60 * 60) % 24);
						long minute = (-time / 60 % 60);
						long second = (-time / 1 % 60);
						if (day >= 1) {
							holder.timeView.setText("超过一天");
						} else {
							if (hour == 0 && minute == 0) {
								holder.timeView.setText("超时" + second + "秒");
							} else if (hour == 0 && minute != 0) {
								holder.timeView.setText("超时" + minute + "分" + second+ "秒");
							} else {
								holder.timeView.setText("超时" + hour + "时" + minute+ "分" + second + "秒");
							}
						}
					}
				}else {
					// Status 6 shows outtime itself as the time taken, without the tick offset.
					holder.timeLayout.setBackgroundColor(Color.rgb(210, 240, 255));
					long day = outtime / (24 * 60 * 60);
					long hour = (outtime / (60 * 60) % 24);
					long minute = (outtime / 60 % 60);
					long second = (outtime / 1 % 60);
					if (day >= 1) {
						holder.timeView.setText("超过一天");
					} else {
						if (hour == 0 && minute == 0) {
							holder.timeView.setText("耗时" + second + "秒");
						} else if (hour == 0 && minute != 0) {
							holder.timeView.setText("耗时" + minute + "分" + second+ "秒");
						} else {
							holder.timeView.setText("耗时" + hour + "时" + minute+ "分" + second + "秒");
						}
					}
				}
			} else {// 此时间为零的时候，说明此状态没有超时时间,直接用发布或者接单时间计时
				holder.timeLayout.setBackgroundColor(Color.rgb(210, 240, 255));
				// send_time must match this pattern. A parse failure is only logged, and the time
				// text is not set for this row.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(allorderInfo.getSend_time());
					// Seconds from send_time until now; 90 gives 1 minute 30 seconds.
					time = calLastedTime(date);
					long day = time / (24 * 60 * 60);
					long hour = (time / (60 * 60) % 24);
					long minute = (time / 60 % 60);
					long second = (time / 1 % 60);
					if (day >= 1) {
						holder.timeView.setText("超过一天");
					} else {
						if (hour == 0 && minute == 0) {
							holder.timeView.setText(second + "秒");
						} else if (hour == 0 && minute != 0) {
							holder.timeView.setText(minute + "分" + second + "秒");
						} else {
							holder.timeView.setText(hour + "时" + minute+ "分" + second + "秒");
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			

			// Picks the action button's label, style and click message from the order status, the
			// list filter, arrive_times and the order type.
			getOrderState(orderStatus, holder.weizhijiankong,
					allorderInfo.getOrder_id(), position,allorderInfo.getArrive_times(),allorderInfo.getOrder_type());
			
			holder.peisongcall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (peisongyuanphone!=null) {
						callnumer(peisongyuanphone);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * orderStatus订单状态：
		 * 2 待抢单
		 * 3 待接收
		 * 4 取单中
		 * 5 配送中
		 * 6 已送达
		 * 7 已撤回
		 * 8 被转出
		 * @param state  状态
		 * @param view  应该变成的按钮
		 * @param orderId 订单ID
		 * @param position 单击所在的Item索引
		 */
		private void getOrderState(String state,final Button view, final String orderId ,final int position, Long toShopTime,final String orderType){
			// state is the order's own status, while the status field is the list filter. For
			// states 3 to 6 and 0, a filter of "8" or "7" replaces the action with a disabled
			// label; for state 2 only "7" does.
			if (state.equals("2")) {
				if (status.equals("7")) {
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else {
					// Grab order: posts ORDERSTATE at once with new status 4.
					view.setText("抢单");
					view.setClickable(true);
					view.setBackgroundResource(R.drawable.buttonqiangdan);
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 4;
							mHandler.sendMessage(message);
							showProgressDialog();
						}
					});
				}
			} else if (state.equals("3")) {
				if (status.equals("8")) {
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else if (status.equals("7")) {
					view.setText("已撤回");
					view.setClickable(false);
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);	
				} else {
					// Accepting also requests status 4, the same message as grabbing.
					view.setText("接收");
					view.setClickable(true);
					view.setBackgroundResource(R.drawable.buttonjieshou);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 4;
							mHandler.sendMessage(message);
							showProgressDialog();
						}
					});
				}
			} else if (state.equals("4")) {
				if (status.equals("8")) {
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else if (status.equals("7")) {
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else {
					// Order type "3" goes straight to delivery (status 5). Other types need
					// arrival first: toShopTime above 0 allows leaving for delivery, and otherwise
					// the button reports arrival with GETSHOP.
					if (orderType.equals("3")) {
						view.setText("取单开送");
						view.setBackgroundResource(R.drawable.buttonkaisong);
						view.setClickable(true);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Message message = Message.obtain();
								message.what = ORDERSTATE;
								message.obj = orderId;
								message.arg1 = 5;
								mHandler.sendMessageDelayed(message, 100);
								showProgressDialog();
							}
						});
					} else {
						if (toShopTime > 0) {
							view.setText("离店配送");
							view.setBackgroundResource(R.drawable.buttonkaisong);
							view.setClickable(true);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Message message = Message.obtain();
									message.what = ORDERSTATE;
									message.obj = orderId;
									message.arg1 = 5;
									mHandler.sendMessageDelayed(message, 100);
									showProgressDialog();
								}
							});
						} else {
							view.setText("到店取货");
							view.setBackgroundResource(R.drawable.buttonsongda);
							view.setClickable(true);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Message message = Message.obtain();
									message.what = GETSHOP;// 到店
									message.obj = orderId;
									mHandler.sendMessageDelayed(message, 100);
									showProgressDialog();
								}
							});
						}
					}
				}
			} else if (state.equals("5") || state.equals("0")) {
				if (status.equals("8")) {
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else if (status.equals("7")) {
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else {
					// States 5 and 0 offer confirming delivery, which requests status 6.
					view.setText("确认送达");
					view.setClickable(true);
					view.setBackgroundResource(R.drawable.buttonguidang);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgressDialog();
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 6;
							mHandler.sendMessageDelayed(message, 100);
						}
					});
				}
			} else if (state.equals("6")) {

				// With isGuidang set, the delivered order shows as archived and the button is
				// disabled.
				if (isGuidang) {
					view.setText("已归档");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if (status.equals("8")) {
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else if (status.equals("7")) {
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else {
					view.setText("完成归档");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(true);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the row position before posting, because the archive reply
							// animates and removes the row at itemPosition.
							itemPosition=position;
							if (!isGuidang) {
								showProgressDialog();
								Message message = Message.obtain();
								message.what = GUIDANG;
								message.obj = orderId;
								message.arg1 = 6;
								mHandler.sendMessageDelayed(message, 100);
							}
						}
					});
				}
			} else if (state.equals("7")) {
				// Withdrawn orders are always disabled; a filter of "8" labels them as transferred
				// out instead.
				if (status.equals("8")) {
					view.setText("被转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				} else {
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}
			} else if (state.equals("8")){
				view.setText("已转出");
				view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
				view.setClickable(false);
			}

		}

		/**
		 * 给文本中从index开始的一段文字着色，length为2时着色两个字，为1时着色一个字
		 */
		private void setColor(TextView textView, String str, int index, int length, int color) {
			// The end offset is index plus 2 or 1, so index 3 with length 2 colours characters 3
			// and 4. Other lengths leave the end at 0.
			int fstart = index;
			int fend = 0;
			if (length == 2) {
				fend = fstart + "商家".length();
			} else if (length == 1) {
				fend = fstart + "5".length();
			}
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			style.setSpan(new ForegroundColorSpan(color), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setText(style);
		}
		
		/**
		 * Caches a row's child views, so each inflated row looks them up only once.
		 */
		private class ViewHolder {
			public ImageView mlLayout;
			public Button peisongcall;
			public TextView markcircle;
			public TextView dizhiTextView;
			public TextView kehudizhi;
			private ImageView tupian;
			public TextView timeView;
			public Button weizhijiankong;
			public TextView peisongyuan;
			public TextView kehuname;
			public TextView yunfeimon;
			public Button kehucall;
			private CheckBox mCheckBox;
			public TextView songda;
			public TextView juli;
			private ImageView transfer;
			public Button advance;
			public TextView paytype;
			public TextView paymoney;
			public TextView plam;
			private LinearLayout timeLayout;
		}
		
		/**
		 * Whole seconds from startDate to now, truncated toward zero, and negative when startDate
		 * is in the future.
		 */
		private long calLastedTime(Date startDate) {
			long startTime=startDate.getTime();
			long nowTime = new Date(System.currentTimeMillis()).getTime();
			long seconds = (nowTime-startTime)/1000;
			return seconds;
		}
		
		/**
		 * Asks for confirmation, then starts ACTION_CALL on tel:phone. That places the call
		 * directly and needs the CALL_PHONE permission.
		 */
		private void callnumer(final String phone){
			AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
			diaBuilder.setTitle("是否拨打电话？")
			.setMessage("电话号码：" + phone)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phone));
							getActivity().startActivity(intent);
						}
					})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
						}
					});
			diaBuilder.create();
			diaBuilder.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each status tab restyles the header, sets the status filter, clears the search text and
		// archive flag, and posts SEARCH to reload page 1 with the progress dialog.
		switch (v.getId()) {
		case R.id.allorder_scanner: {
			Intent intent = new Intent(mContext,  CaptureActivity.class);
			mContext.startActivity(intent);
			break;
		}
		case R.id.allorder_allorder:
			allButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			moreButton.setBackgroundColor(Color.WHITE);
			moreButton.setTextColor(Color.BLACK);
			allButton.setTextColor(0xff0B7DB5);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(Color.BLACK);
			oneshowLayout.setVisibility(View.VISIBLE);
			twoshowLayout.setVisibility(View.GONE);
			// The all-orders tab asks for statuses 4, 5 and 6 together in one comma list.
			status="4,5,6";
			file="0";
			searchOrder="";
			isGuidang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		case R.id.allorder_qudanzhong:
			qudanButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			allButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			moreButton.setBackgroundColor(Color.WHITE);
			moreButton.setTextColor(Color.BLACK);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(0xff0B7DB5);
			peisongButton.setTextColor(Color.BLACK);
			oneshowLayout.setVisibility(View.VISIBLE);
			twoshowLayout.setVisibility(View.GONE);
			status="4";
			file="0";
			searchOrder="";
			isGuidang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		case R.id.allorder_peisongzhong:
			peisongButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			allButton.setBackgroundColor(Color.WHITE);
			moreButton.setBackgroundColor(Color.WHITE);
			moreButton.setTextColor(Color.BLACK);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(0xff0B7DB5);
			oneshowLayout.setVisibility(View.VISIBLE);
			twoshowLayout.setVisibility(View.GONE);
			status="5";
			file="0";
			searchOrder="";
			isGuidang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		// More only swaps the visible header row; the list keeps its current filter and is not
		// reloaded.
		case R.id.allorder_more:
			moreButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			allButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			moreButton.setTextColor(0xff0B7DB5);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(Color.BLACK);
			oneshowLayout.setVisibility(View.GONE);
			twoshowLayout.setVisibility(View.VISIBLE);
			
			break;
		case R.id.allorder_search:
			String content = searchEditText.getText().toString();
			// Empty input is ignored, so the previous search stays in effect; the status tabs
			// clear it.
			if (!TextUtils.isEmpty(content)) {
				searchOrder=content;
				startPage=1;
				mHandler.sendEmptyMessage(SEARCH);
			}
			break;
		// Leaves selection mode and drops the gathered selection; the orders' checked flags are
		// not reset here.
		case R.id.allorder_notice_cancel:
			noticeLayout.setVisibility(View.GONE);
			isNoticeDetail=false;
			isSms=false;
			if (noticeArrayList!=null) {
				noticeArrayList.clear();
			}
			break;
		case R.id.allorder_notice_ok:
			// Voice-notice mode hands the selection to ReservePopwindow, anchored on the count
			// view.
			if(isNoticeDetail){//一键通知
				ReservePopwindow reservePopwindow = new ReservePopwindow(mContext, noticeArrayList, noticeNumberView,true);
				reservePopwindow.showPopWindow(noticeNumberView,0);
			}else if(isSms){
				String noteContent="您的订单已被送达，请尽快到楼下领取！";
				StringBuffer notePhoneBuffer=new StringBuffer();
				if (noticeArrayList!=null&&!noticeArrayList.isEmpty()) {
					for (int i = 0; i < noticeArrayList.size(); i++) {
						notePhoneBuffer.append(noticeArrayList.get(i).getCustomer_tel()+",");
					}
					// Numbers are joined with commas and the last comma is cut off, so orders with
					// numbers A and B give smsto:A,B.
					Uri uri = Uri.parse("smsto:"+notePhoneBuffer.toString().substring(0,notePhoneBuffer.toString().length()-1));
		        	Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_SENDTO);  
		            intent.putExtra("sms_body", noteContent);
		            intent.setType("vnd.android-dir/mms-sms");
		            intent.setData(uri);
		            mContext.startActivity(intent);
				}else {
					Toast.makeText(mContext, "请先选择电话号码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// The four right-hand panels open MoreOrderActivity with status 1, 2, 3 or 4.
		case R.id.allorder_one_right:
			Intent intentoneright = new Intent(getActivity(),MoreOrderActivity.class);
			intentoneright.putExtra("status", 1);
			getActivity().startActivity(intentoneright);
			break;
		case R.id.allorder_two_right:
			Intent intenttworight = new Intent(getActivity(),MoreOrderActivity.class);
			intenttworight.putExtra("status", 2);
			getActivity().startActivity(intenttworight);
			break;
		case R.id.allorder_three_right:
			Intent intentthreeright = new Intent(getActivity(),MoreOrderActivity.class);
			intentthreeright.putExtra("status", 3);
			getActivity().startActivity(intentthreeright);
			break;
		case R.id.allorder_four_right:
			Intent intentfourright = new Intent(getActivity(),MoreOrderActivity.class);
			intentfourright.putExtra("status", 4);
			getActivity().startActivity(intentfourright);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Animates v's height between 0 and measureHeight, or its measured height when 0 is passed,
	 * over ainmTime ms, then sets VISIBLE or GONE. Example: hiding from 400, halfway through gives
	 * a height of 200.
	 */
	public static void animHideShowView(final View v, AnimationListener al, int measureHeight, final boolean show, int ainmTime) {
	        int heightMeasure = measureHeight==0 ? v.getMeasuredHeight() : measureHeight;
	        Animation anim = new Animation() {
	            @Override
	            protected void applyTransformation(float interpolatedTime, Transformation t) {
	                // On the last frame only the visibility changes, and the height keeps its
	                // previous animated value.
	                if (interpolatedTime == 1) {
	                    v.setVisibility(show ? View.VISIBLE : View.GONE);
	                } else {
	                    int height;
	                    if(show){
	                        height = (int) (heightMeasure * interpolatedTime);
	                    }else{
	                        height = heightMeasure - (int) (heightMeasure * interpolatedTime);
	                    }
	                    v.getLayoutParams().height = height;
	                    v.requestLayout();
	                }
	            }
	            // Tells the animation framework that the view's bounds change while it runs, so
	            // layout follows each frame.
	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	        if(al != null){
	            anim.setAnimationListener(al);
	        }
	        anim.setDuration(ainmTime);
	        v.startAnimation(anim);
	 }
	
	/**
	 * After the archive collapse ends, removes the order from allorderlist (the adapter's list)
	 * and rebinds. It then re-expands the child at that slot to 400 px with a zero-length
	 * animation, so the reused view is not left collapsed.
	 */
	private AnimationListener anil=new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
				allorderlist.remove(itemPosition);
				mAdapter.notifyDataSetChanged();
			// Uses the same child index mapping as deleteItem; a null child is skipped.
			if (allorderListView.getChildCount()!=0) {
				final View view = allorderListView
						.getChildAt(itemPosition + 1
								- allorderListView.getFirstVisiblePosition());
				if (view != null) {
					animHideShowView(view, null, 400, true, 0);
				}
			}
		}
	};
	
	/**
	 * 验证手机号码是正确的
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 15 (third digit not 4), 17 or 18, so a
		// number starting 154 is rejected. The input must not be null.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Collapses the row view at itemPosition over 200 ms, and anil removes the order when the
	 * collapse ends. If that row is off screen, getChildAt returns null and nothing is removed
	 * until the next reload.
	 */
	public void deleteItem() {
		// The child index is itemPosition plus one minus the first visible position, the same
		// mapping anil uses.
		View view = allorderListView.getChildAt(itemPosition + 1 - allorderListView.getFirstVisiblePosition());
		if(allorderListView != null && view != null){
			animHideShowView(view, anil, 400, false, 200);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
