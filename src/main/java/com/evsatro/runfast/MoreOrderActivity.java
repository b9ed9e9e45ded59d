/*
 * Shows one page-at-a-time list of courier orders for a single list kind (delivered, archived,
 * transferred out or withdrawn), picked by the "status" intent extra, and lets the user act on
 * each row. Pull-to-refresh and load-more callbacks from the DragListView only post messages to a
 * main-looper Handler. The handler runs setOrder, which fetches a page into tempOrderList; that
 * list then replaces the adapter data through the SHIPEI message or is appended directly. Row
 * buttons post ORDERSTATE or GUIDANG messages that POST an update; a successful archive collapses
 * and removes the row, and a successful status change reloads from page 1. startPage, count,
 * tempOrderList and itemPosition are shared between these paths.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.DragListView;
import com.evsatro.myview.DragListView.OnRefreshLoadingMoreListener;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreOrderActivity extends BaseActivity implements OnRefreshLoadingMoreListener,
		OnClickListener {

	private TextView titleTextView;
	private Button backButton;
	private DragListView mListView ;
	/**
	 * List kind from the intent, 1 to 4, defaulting to 1; any other value keeps status "" and file
	 * "0" and leaves the title unset.
	 */
	private int statu = 0;
	/**
	 * Order status sent as the query parameter of getOrder, and also read by getOrderState to
	 * choose each row's button.
	 */
	private String status="";
	/**
	 * Archive flag sent with getOrder; init sets it to "1" only for the archived list.
	 */
	private String file = "0";
	/**
	 * 1-based page number: refresh resets it to 1, load-more increments it, and a failed load-more
	 * steps it back.
	 */
	private int startPage =1;
	/**
	 * True for list kinds 2 to 4; for rows in state "6" it shows the archived label instead of the
	 * archive action.
	 */
	private boolean isGuidang = false;
	
	private Handler mHandler;
	/**
	 * Message codes for mHandler: refresh, load more, apply the fetched page, archive an order,
	 * and change an order's status.
	 */
	private final int SHUAXIN = 2;
	private final int JIAZAI = 3;
	private final int SHIPEI = 17;
	private final int GUIDANG = 18;
	private final int ORDERSTATE = 102;
	/**
	 * Adapter position of the row being archived; the archive click sets it before posting
	 * GUIDANG, and deleteItem and anil both read it.
	 */
	private int itemPosition = 0;
	private AllorderAdapter mAdapter;
	private ArrayList<AllorderInfo> allorderlist;
	/**
	 * Runs after the collapse started by deleteItem: removes the order, then re-expands whichever
	 * row now occupies that child slot, because the recycled view was left GONE by the collapse.
	 */
	private Animation.AnimationListener anil = new  AnimationListener() {
		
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
			if (mListView.getChildCount() != 0) {
				// Same child index formula as deleteItem, so the slot that was just collapsed is
				// the one restored.
				View view = mListView.getChildAt(itemPosition + 1
						- mListView.getFirstVisiblePosition());
				if (view != null) {
					 // Zero duration, so the row is made visible again at once instead of visibly
					 // growing.
					 animHideShowView(view, null,
							400, true,0);
				}
			}	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise Android throws when the window feature is
		// requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreorder);
		statu = getIntent().getIntExtra("status", 1);
		// init runs first because it turns statu into the query parameters that the first fetch
		// reads.
		init();
		inithandler();
		allorderlist = new ArrayList<AllorderInfo>();
		mAdapter = new AllorderAdapter(allorderlist);
		mListView = (DragListView) findViewById(R.id.moreorder_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		// Starts the first load through the handler after 500 ms, so it takes exactly the same
		// path as a pull-to-refresh.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(SHUAXIN);
			}	
		}, 500);
	}

	/**
	 * Finds the header views and maps statu to the status and file query parameters, the isGuidang
	 * flag and the title.
	 */
	private void init() {
		titleTextView = (TextView) findViewById(R.id.head_titleView);
		backButton = (Button) findViewById(R.id.head_back_button);
		backButton.setOnClickListener(this);
		
	
		switch (statu) {
		// Delivered: status "6", not archived; only this list kind offers the archive action on
		// its rows.
		case 1:	//已送达订单
			status = "6";
			file="0";
			isGuidang = false;
			titleTextView.setText("已送达");
			break;
		// Archived: same status "6" as delivered but file "1", so the server returns archived
		// orders.
		case 2://已归档
			status = "6";
			file = "1";
			isGuidang = true;
			titleTextView.setText("被归档");
			break;
		case 3: //已转出
			status = "8";
			file = "0";
			isGuidang = true;
			titleTextView.setText("被转出");
			break;
		case 4:	//已撤回
			status = "7";
			file = "0";
			isGuidang = true;
			titleTextView.setText("已撤回");
			break;
		default:
			break;
		}
		
		
	}


	/**
	 * Pull-to-refresh callback from DragListView; the handler reloads from page 1.
	 */
	@Override
	public void onRefresh() {
		mHandler.sendEmptyMessage(SHUAXIN);
	}

	/**
	 * Load-more callback; the handler advances startPage and appends.
	 */
	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(JIAZAI);
	}
	
	
	/**
	 * Collapses the visible row for itemPosition from 400 px to 0 over 200 ms; anil then removes
	 * it from the data. The child index is the adapter position plus one minus the first visible
	 * position, e.g. itemPosition 5 with position 3 first visible gives child 3.
	 */
	public void deleteItem() {
		View view = mListView.getChildAt(itemPosition + 1
				- mListView.getFirstVisiblePosition());
		
		if (mListView != null && view != null) {
			animHideShowView(view, anil, 400, false, 200);
		}
	}
	
	
	
	
	/**
	 * Animates a view's layout height between 0 and measureHeight, or the view's measured height
	 * when 0 is passed. For show=false with height 400 at interpolated time 0.25 the height is 400
	 * - 100 = 300; show=true would give 100.
	 */
	public static void animHideShowView(final View v, AnimationListener al, int measureHeight,
			final boolean show, int ainmTime) {
		final int heightMeasure = measureHeight == 0 ? v.getMeasuredHeight()
				: measureHeight;
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {

				// At the last frame only visibility changes; the height set by the previous frame
				// stays in the layout params.
				if (interpolatedTime == 1) {

					v.setVisibility(show ? View.VISIBLE : View.GONE);

				} else {
					int height = (show ? (int) (heightMeasure * interpolatedTime)
							: heightMeasure
									- (int) (heightMeasure * interpolatedTime));
					android.view.ViewGroup.LayoutParams params = v
							.getLayoutParams();
					params.height = height;

					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework this animation changes layout bounds, since it resizes the
				// view on every frame.
				return true;
			}

		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// Duration in milliseconds; 0 makes the animation jump straight to its final frame.
		anim.setDuration(ainmTime);
		v.startAnimation(anim);
	}
	
	

	
	
	/**
	 * Builds the handler on the main looper, so every list and adapter change it makes happens on
	 * the UI thread even when the message is posted from a network callback.
	 */
	private void inithandler() {
		synchronized (MoreOrderActivity.this) {
			mHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHUAXIN:
						// Refresh: page 1, and the fetched page replaces the list instead of being
						// appended.
						startPage = 1;
						setOrder(true);
						break;
					case JIAZAI:
						startPage++;
						setOrder(false);
						break;
						
					// Copies the fetched page into the adapter's own list and ends the
					// pull-to-refresh indicator; setData copies the contents, so later clears of
					// tempOrderList do not empty the adapter.
					case SHIPEI: // 刷新列表
						if (tempOrderList != null) {
							mAdapter.setData(tempOrderList);
						}
						mListView.onRefreshComplete();
						break;
						
					// msg.obj carries the order id and arg1 the status; the request sends file "1"
					// to archive the order.
					case GUIDANG: // 调用归档的接口
						String orderid2 = (String) msg.obj;

						if (HttpGetUtils.isOpenNetwork(MoreOrderActivity.this)) {
							OkHttpUtils.post()
									.url("https://www.courier-platform.example/Api/Order/updateOrder")
									.headers(CommonUtils.getHeader())
									.tag(MoreOrderActivity.class)
									.addParams("order_id", orderid2)
									.addParams("file", "1")
									.addParams("status", String.valueOf(msg.arg1))
									.build().execute(new StringCallback() {

										// A failed request shows nothing and leaves the row in
										// place.
										@Override
										public void onError(Call call,
												Exception e, int id) {
										}

										@Override
										public void onResponse(String response,
												int id) {
											JSONObject reJsonObject;
											try {
												reJsonObject = new JSONObject(
														response);
												int code = reJsonObject
														.getInt("code");
												if (code == 200) { // 归档成功
													// Collapses and removes the row whose position the
													// archive click stored in itemPosition.
													deleteItem();
													CommonUtils.toast("订单操作成功！");
												} else {
													CommonUtils
															.toast(reJsonObject
																	.getString("message"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});

						} else {
							CommonUtils.toast("没有网络连接，请连接网络");
						}
						break;
					// msg.obj carries the order id and arg1 the new status; file "0" keeps the
					// order unarchived.
					case ORDERSTATE: // 改变订单状态的接口
						String orderid = (String) msg.obj;
						// Local value taken from the message; it shadows the status field used by
						// getOrder.
						int status = msg.arg1;
						if (HttpGetUtils.isOpenNetwork(MoreOrderActivity.this)) {
							OkHttpUtils.post()
									.url("https://www.courier-platform.example/Api/Order/updateOrder")
									.headers(CommonUtils.getHeader())
									.tag(MoreOrderActivity.class)
									.addParams("order_id", orderid)
									.addParams("status", String.valueOf(status))
									.addParams("file", "0").build()
									.execute(new StringCallback() {

										@Override
										public void onError(Call call,
												Exception e, int id) {
										}

										@Override
										public void onResponse(String response,
												int id) {
											JSONObject reJsonObject;
											try {
												reJsonObject = new JSONObject(
														response);
												int code = reJsonObject
														.getInt("code");
												if (code == 200) {
													CommonUtils
															.toast("订单操作成功！");
													// Reloads from page 1, because the changed order may
													// no longer belong to this list.
													mHandler.sendEmptyMessage(SHUAXIN);// 刷新
												} else {
													CommonUtils
															.toast(reJsonObject
																	.getString("message"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});

						} else {
							CommonUtils.toast("没有网络连接，请连接网络");
						}
						break;
					}
				}
			};
		}
	}
	
	/**
	 * The server's count field; setOrder compares it directly with startPage to decide whether
	 * more pages remain.
	 */
	private  int count =0;
	/**
	 * Holds one fetched page only; setOrder clears it before each request and getOrderArray clears
	 * it before parsing.
	 */
	private ArrayList<AllorderInfo> tempOrderList = new ArrayList<AllorderInfo>();

	/**
	 * Converts each array element to an AllorderInfo with Gson; an element that fails to parse is
	 * skipped and the rest are kept. A null array leaves tempOrderList as it was.
	 */
	private void getOrderArray(JSONArray jsonArray) {
		if (jsonArray != null) {
			if(tempOrderList!=null){
				tempOrderList.clear();
			}
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					AllorderInfo allorderInfo = gson.fromJson(jsonArray.get(i)
							.toString(),AllorderInfo.class);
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
	 * Fetches page startPage for the current status and file. isshuaxin true replaces the adapter
	 * data through SHIPEI; false appends the page directly.
	 */
	private void setOrder(final boolean isshuaxin) {

		// Uses the static network flag on MainActivity; without a network only a toast is shown
		// and the list indicators are not reset.
		if (MainActivity.haveNet) {
			// Cleared first so a failed or rejected request leaves nothing from the previous page
			// to add.
			if (tempOrderList != null) {// 上一页的订单不再加入
				tempOrderList.clear();
			}
            OkHttpUtils.get()
                    .url("https://www.courier-platform.example/Api/Order/getOrder?page=" + startPage+"&status="+status+"&file="+file)
                    .headers(CommonUtils.getHeader())
                    .tag(MoreOrderActivity.class)
                    .build().execute(new StringCallback() {


                // Network failure: on refresh SHIPEI applies the empty tempOrderList, which clears
                // the adapter; on load-more nothing is appended.
                @Override
                public void onError(Call call, Exception e, int id) {
                	if (tempOrderList.size() >= 0) {
						if (isshuaxin) {
							mHandler.sendEmptyMessage(SHIPEI);
						} else {
							// E.g. loading page 3 fails, startPage returns to 2, so the next
							// load-more requests page 3 again.
							startPage--;// 这一页没有拿到，下次加载的仍是这一页
							if (tempOrderList.size() < 10) {
								mAdapter.addData(tempOrderList);
							} else {
								mAdapter.addData(tempOrderList);
							}
						}
						// With count 3, page 3 gives true and marks that no more pages remain;
						// page 2 gives false.
						if(startPage>=count){				
							mListView.onLoadMoreComplete(true);
						}else{
							mListView.onLoadMoreComplete(false);
						}
					}
					
                }
                
                @Override
                public void onResponse(String response, int id) {
					try {
						JSONObject reJsonObject = new JSONObject(response);
						int code = reJsonObject.getInt("code");
						if (code == 200) {
							JSONObject dataJsonObject = reJsonObject
									.getJSONObject("data");	
							JSONArray datajsonArray = dataJsonObject
									.getJSONArray("list");
							// optInt gives 0 when the field is missing, so any page then counts as
							// the last.
							count = dataJsonObject.optInt("count");
							if (datajsonArray != null) {
								getOrderArray( datajsonArray);// 解析订单列表
							}
						} else {
							Toast.makeText(
									MoreOrderActivity.this,
									reJsonObject.optString("message"), Toast.LENGTH_LONG).show();

							// A data value of "relogin" opens the login screen and closes this one
							// 3 seconds later.
							String data = reJsonObject.optString("data");
							if (data.equals("relogin")) {
								Intent intent = new Intent(
										MoreOrderActivity.this,
										LoginActivity.class);
								startActivity(intent);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 3000);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
                	// Runs after both successful and rejected responses; a rejected or unparsable
                	// response leaves tempOrderList empty, so a refresh then clears the list.
                	if (tempOrderList.size() >= 0) {
						if (isshuaxin) {
							mHandler.sendEmptyMessage(SHIPEI);
						} else {
							if (tempOrderList.size() < 10) {
								mAdapter.addData(tempOrderList);
							} else {
								mAdapter.addData(tempOrderList);
							}
						}
						if(startPage>=count){				
							mListView.onLoadMoreComplete(true);
						}else{
							mListView.onLoadMoreComplete(false);
						}
					}
                }
            });

		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	

	/**
	 * True only for an 11-digit string starting with 13, 15 (third digit not 4) or 18, followed by
	 * 8 digits.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.head_back_button:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this class; every request in this activity uses that tag.
		OkHttpUtils.getInstance().cancelTag(MoreOrderActivity.class);
	}
	
	/**
	 * Wraps allorderlist by reference, so setData, addData and anil's remove all act on the same
	 * list.
	 */
	private class AllorderAdapter extends BaseAdapter {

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
		
		/**
		 * Replaces the contents; a null argument leaves the list untouched.
		 */
		private void setData(ArrayList<AllorderInfo> tempList) {
			if (tempList != null) {
				list.clear();
				list.addAll(tempList);
				notifyDataSetChanged();
			}
		}

		private void addData(ArrayList<AllorderInfo> tempList) {
			if (tempList != null) {
				list.addAll(tempList);
				notifyDataSetChanged();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: views are looked up once when a row is inflated and reused from the
			// tag when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MoreOrderActivity.this)
						.inflate(R.layout.allorder, null);
				holder.peisongcall = (Button) convertView
						.findViewById(R.id.allorder_callnumber);
				holder.kehucall = (Button) convertView
						.findViewById(R.id.allorder_kehucallnumber);
				holder.markcircle = (TextView) convertView
						.findViewById(R.id.allorder_markerbutton);
				holder.dizhiTextView = (TextView) convertView
						.findViewById(R.id.allorderitem_shanghuzuobiao);
				holder.kehudizhi = (TextView) convertView
						.findViewById(R.id.allorderitem_kehuzuobiao);
				holder.mlLayout = (ImageView) convertView
						.findViewById(R.id.allorder_linear);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.allorder_timeview);
				holder.weizhijiankong = (Button) convertView
						.findViewById(R.id.allorder_weizhijiankong);
				holder.peisongyuan = (TextView) convertView
						.findViewById(R.id.allorder_peisongyuan);
				holder.kehuname = (TextView) convertView
						.findViewById(R.id.allorder_kehuname);
				holder.yunfeimon = (TextView) convertView
						.findViewById(R.id.allorder_yunfeimoney);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.allorderitem_check);
				holder.songda = (TextView) convertView
						.findViewById(R.id.allorder_sendtime);
				holder.juli = (TextView) convertView
						.findViewById(R.id.allorder_juli);
				holder.plam = (TextView) convertView
						.findViewById(R.id.allorder_plam);
				holder.paytype = (TextView) convertView.findViewById(R.id.allorder_paytype);
				holder.paymoney = (TextView) convertView.findViewById(R.id.allorder_paymoney);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every branch below sets or clears each view and listener, because a recycled row
			// still carries the previous order's values.
			final AllorderInfo allorderInfo = list.get(position);
			String mark = allorderInfo.getOrder_mark();
			if (mark != null && !mark.isEmpty()) {
				holder.markcircle.setText("#" + allorderInfo.getOrder_mark());
				holder.markcircle.setVisibility(View.VISIBLE);
			} else {
				holder.markcircle.setVisibility(View.GONE);
			}
			holder.songda.setText(allorderInfo.getOrder_send() + "");

			String plam = allorderInfo.getMerchant_order_from();
			if (plam != null && !plam.isEmpty()) {
				holder.plam.setText(plam + "");
				holder.plam.setVisibility(View.VISIBLE);
			} else {
				holder.plam.setText("");
				holder.plam.setVisibility(View.GONE);
			}
			// A distance of exactly "0.00" shows a dot instead of a distance.
			if (allorderInfo.getDistance().equals("0.00")) {
				holder.juli.setText(".");
			} else {
				holder.juli.setText(allorderInfo.getDistance() + "km");
			}

			// Fees other than "0.00" are formatted with AllorderFragement.subZeroAndDot before the
			// currency sign is added.
			if (!allorderInfo.getPay_fee().equals("0.00")) {
				holder.yunfeimon.setText("￥"
						+ AllorderFragement.subZeroAndDot(allorderInfo.getPay_fee()));
			} else {
				holder.yunfeimon.setText("￥0");
			}
			
			// Type "1" means cash must be collected and shows the price in red; "0" shows a dash.
			// Any other type leaves both views as set for the recycled row.
			if(allorderInfo.getDeal_pay_fee() != null){
				String type = allorderInfo.getDeal_pay_fee().getType()+"";
				if(type.equals("1")){
					holder.paytype.setText("需线下代收");
					holder.paymoney.setTextColor(Color.RED);
					holder.paymoney.setText("￥"+allorderInfo.getDeal_pay_fee().getPrice());
					
				}else if(type.equals("0")){
					holder.paytype.setText("无需代收");
					holder.paymoney.setTextColor(Color.BLACK);
					holder.paymoney.setText("-");
				}
			}
			
			
			String address = allorderInfo.getGet_address();
			if(address != null && address != ""){
				holder.dizhiTextView.setText("地址："+address);
				// Opens navigation to the pickup address; a non-empty tag is split on its comma
				// into the lo and ln extras, and isgetorder 1 marks it as the pickup side.
				holder.dizhiTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String tag = allorderInfo.getGet_tag();
						Intent intent = new Intent(MoreOrderActivity.this, DaoHangActivity.class);
						if(tag!=null&&!tag.isEmpty()){
							intent.putExtra("lo", Double.parseDouble(tag.split(",")[0]));
							intent.putExtra("ln", Double.parseDouble(tag.split(",")[1]));
						}
						intent.putExtra("isgetorder", 1);
						intent.putExtra("address", allorderInfo.getGet_address());
						startActivity(intent);
					}
				});
				
			}else{
				holder.dizhiTextView.setText("地址：-");
				// Cleared so a recycled row does not open the previous order's address.
				holder.dizhiTextView.setOnClickListener(null);
			}
			
			
			String kehudizhi = allorderInfo.getCustomer_address();
			if(kehudizhi != null && kehudizhi != ""){
				holder.kehudizhi.setText("地址："+kehudizhi);
				holder.kehudizhi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String customertag = allorderInfo.getCustomer_tag();
						Intent intent = new Intent(MoreOrderActivity.this, DaoHangActivity.class);
						if(customertag!=null&&!customertag.isEmpty()){
							intent.putExtra("lo", Double.parseDouble(customertag.split(",")[0]));
							intent.putExtra("ln", Double.parseDouble(customertag.split(",")[1]));
						}
						// isgetorder 2 marks the customer side, in contrast to 1 for the pickup
						// address.
						intent.putExtra("isgetorder", 2);
						intent.putExtra("address", allorderInfo.getCustomer_address());
						startActivity(intent);
					}
				});
			}else{
				holder.kehudizhi.setText("地址：-");
				holder.kehudizhi.setOnClickListener(null);
			}
			
			
			
			if(allorderInfo.getCustomer_name() != null && allorderInfo.getCustomer_name() != ""){
				holder.kehuname.setText(allorderInfo.getCustomer_name());
			}else{
				holder.kehuname.setText("-");
			}
			
			holder.mCheckBox.setVisibility(View.GONE);


			final String kehunumber = allorderInfo.getCustomer_tel();

			if(kehunumber!=null && kehunumber!=""){
				holder.kehucall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callnumer(kehunumber);

					}
				});
				holder.kehucall.setVisibility(View.VISIBLE);
				holder.kehucall.setVisibility(View.GONE);
			}
			
			// The same number is used by the name tap and by peisongcall.
			final String peisongyuanphone = allorderInfo.getGet_tel();
			String merchantname = allorderInfo.getGet_name();
			
			if(merchantname != null && !merchantname.isEmpty()){
				holder.peisongyuan.setText(merchantname);
				holder.peisongyuan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(peisongyuanphone!=null){
							callnumer(peisongyuanphone);
						}
					}
				});
			}else{
				holder.peisongyuan.setText(" ");
			}
			

			holder.mlLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MoreOrderActivity.this,
							AllorderDetailActivity.class);
					// Passing the object as an extra compiles only if AllorderInfo is Serializable
					// or Parcelable.
					intent.putExtra("orderdetail", allorderInfo);
					startActivity(intent);
				}
			});
			
			
			
			// Splits a duration in seconds, e.g. 3725 gives 0 days, hour 1, minute 2, second 5,
			// shown as hours, minutes and seconds; 86400 or more shows "over a day".
			long outtime = allorderInfo.getTimeout_times();
			long day = outtime / (24 * 3600);
			long hour = outtime / 3600 % 24;
			long minute = outtime / 60 % 60;
			long second = outtime / 1 % 60;

			if (day >= 1) {
				holder.timeView.setText( "超过一天");
			} else {
				// Leading zero units are dropped: hours only when nonzero, minutes only when hours
				// or minutes are nonzero.
				if (hour == 0 && minute == 0) {
					holder.timeView.setText("耗时" + second + "秒");
				} else if (hour == 0 && minute != 0) {
					holder.timeView.setText( "耗时" + minute + "分"
							+ second + "秒");
				} else {
					holder.timeView.setText( "耗时" + hour + "时"
							+ minute + "分" + second + "秒");
				}
			}
			

			String state = allorderInfo.getStatus();
			getOrderState(state, holder.weizhijiankong, allorderInfo.getOrder_id(), position);
			holder.peisongcall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(peisongyuanphone!=null){
						callnumer(peisongyuanphone);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Sets the action button from the order state and the list's status. Actionable states
		 * post ORDERSTATE with a target status: "2" and "3" send 4, "4" sends 5, "5" or "0" send
		 * 6; "6" on the delivered list posts GUIDANG. Lists "7" and "8" show a disabled label
		 * instead, and any other state leaves the recycled button unchanged.
		 */
		private void getOrderState(String state, final Button view,final String orderId,final int position){
			if(state.equals("2")){//待指派
				if(status.equals("7")){
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else{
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
						}
					});
				}
			}else if(state.equals("3")){//待派发
				if(status.equals("8")){
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if(status.equals("7")){
					view.setText("已撤回");
					view.setClickable(false);
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
				}else{
					view.setText("接收");
					view.setClickable(true);
					view.setBackgroundResource(R.drawable.buttonjieshou);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 4;
							mHandler.sendMessage(message);
						}
					});
				}
			}else if(state.equals("4")){//已指派
				if(status.equals("8")){				//已转出列表
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if(status.equals("7")){		//已撤回列表
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else{
					view.setText("取单开送");
					view.setBackgroundResource(R.drawable.buttonjieshou);
					view.setClickable(true);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 5;
							mHandler.sendMessageDelayed(message, 100);
						}
					});
				}
			}else if(state.equals("5") || state.equals("0")){
				if(status.equals("8")){
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if(status.equals("7")){
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else{
					view.setText("确认送达");
					view.setClickable(true);
					view.setBackgroundResource(R.drawable.buttonsongda);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Message message = Message.obtain();
							message.what = ORDERSTATE;
							message.obj = orderId;
							message.arg1 = 6;
							mHandler.sendMessageDelayed(message, 100);
						}
					});
				}
				
				
			}else if(state.equals("6")){
				
				if(isGuidang){	//已归档列表
					view.setText("已归档");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if(status.equals("8")){	//已转出列表
					view.setText("已转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else if(status.equals("7")){	//已撤回列表
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else{
					view.setText("完成归档");
					view.setBackgroundResource(R.drawable.buttonguidang);
					view.setClickable(true);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stored before posting so deleteItem later collapses this row when
							// the archive succeeds.
							itemPosition = position;
							if(!isGuidang){
								Message message = Message.obtain();
								message.what = GUIDANG;
								message.obj = orderId;
								message.arg1 = 6;
								mHandler.sendMessageDelayed(message, 100);
							}	
						}
					});
				}

			}else if(state.equals("7")){			//已撤回的订单显示状态
				if(status.equals("8")){
					view.setText("被转出");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}else{
					view.setText("已撤回");
					view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
					view.setClickable(false);
				}
					
				
			}else if(state.equals("8")){	//已转出状态
				view.setText("已转出");
				view.setBackgroundResource(R.drawable.buttonbeizhuanchu);
				view.setClickable(false);
			}
		}


		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		private class ViewHolder {
			public TextView timeView;
			public Button weizhijiankong;
			public TextView paytype,paymoney;
			public ImageView mlLayout;
			public Button kehucall;
			public Button peisongcall;
			public TextView markcircle;
			public TextView kehudizhi;
			public TextView dizhiTextView;
			private CheckBox mCheckBox;
			public TextView peisongyuan;
			public TextView kehuname;
			public TextView yunfeimon;
			public TextView juli;
			public TextView plam;
			public TextView songda;
			private ImageView tupian;
		}

		/**
		 * Colors part of content starting at index: 2 characters when mylenght is 2, 1 when it is
		 * 1. E.g. index 3 with mylenght 2 colors characters 3 and 4.
		 */
		private void setColor(TextView textView, String content, int index,
				int mylenght, int color) {
			int fstart = index;
			int fend = 0;
			if (mylenght == 2) {
				fend = fstart + "商家".length();
			} else if (mylenght == 1) {
				fend = fstart + "5".length();
			}

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(color), fstart, fend,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setText(style);
		}

		/**
		 * Whole seconds from startDate to now, e.g. a date 90,500 ms earlier gives 90.
		 */
		private long calLastedTime(Date startDate) {
			long startMillis = startDate.getTime();
			Date nowDate = new Date(System.currentTimeMillis());
			long nowMillis = nowDate.getTime();
			long seconds = (nowMillis - startMillis) / 1000;
			return seconds;
		}

		/**
		 * Asks for confirmation before calling; ACTION_CALL dials directly, so it needs the
		 * CALL_PHONE permission.
		 */
		private void callnumer(final String phone) {

			AlertDialog.Builder diaBuilder = new AlertDialog.Builder(
					MoreOrderActivity.this);

			diaBuilder
					.setTitle("是否拨打电话？")
					.setMessage("电话号码：" + phone)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phone));
									startActivity(intent);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			diaBuilder.create();
			diaBuilder.show();
		}
	}
}
