/*
 * Shows a merchant's pending orders in a list and lets the courier collect them one at a time or
 * as a checked batch. Orders are loaded over HTTP either by team and merchant id (when the intent
 * sets isgetorder) or by a trade number or idx (from the scan extra or from HandOrderIdActivity's
 * result), and each finished load replaces the adapter's rows through setData. Collect requests
 * are posted on a background thread and, on code 200, reload the merchant list. After the first
 * completed load, a timer posts a message every 10 seconds so the handler redraws the list.
 * onDestroy cancels both the timer and the tagged HTTP calls.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.CustomProgressDialog;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeSingleActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backImageView;
	private CheckBox allBox;
	private TextView takeBox;
	private TextView captureTextView;
	private ListView mListView;
	private TextView takeAllOrder;
	/**
	 * Only picks the verb in the batch confirmation dialog; nothing in this class sets it to
	 * false.
	 */
	private boolean isTake = true;
	private String tuanduiId;
	private String merchantId;
	private ArrayList<AllorderInfo> mList;
	private TakeSingleListAdapter mAdapter;
	/**
	 * Grows by 10 on each timer tick while the list has rows, starting from 60000.
	 */
	private long time = 60000;
	/**
	 * Set to null in onDestroy, which is why the load callbacks check it before scheduling.
	 */
	private Timer timer = new Timer();
	/**
	 * A TimerTask can be scheduled only once, so timeer guards every schedule call.
	 */
	private TimerTask timerTask;
	/**
	 * Counts schedules of timerTask; scheduling only happens while it is 0, so the refresh timer
	 * starts once, after the first completed load.
	 */
	private int timeer = 0;
	private CustomProgressDialog progDialog;
	/**
	 * Last lookup value from HandOrderIdActivity; isId records whether it is a trade number (true)
	 * or an idx (false).
	 */
	private String resultOrderId = "";
	private boolean isId = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takesingle);
		init();
	}

	private void showProgressDialog() {
		// Created lazily once and reused by every load.
		if (progDialog == null)
			progDialog = new CustomProgressDialog(this, R.style.dialog);
		progDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕无法取消对话框
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		mList = new ArrayList<AllorderInfo>();
		// The adapter keeps this same list instance, so setData fills mList itself, which the
		// select-all box and getSelectedOrders iterate.
		mAdapter = new TakeSingleListAdapter(mList);
		backImageView = (ImageView) this.findViewById(R.id.takesingle_btn_back);
		backImageView.setOnClickListener(this);
		takeBox = (TextView) this.findViewById(R.id.takesingle_take);
		takeBox.setText(getIntent().getExtras().getString("merchantname", "收单"));
		captureTextView = (TextView) this.findViewById(R.id.takesingle_capture);
		captureTextView.setOnClickListener(this);
		mListView = (ListView) this.findViewById(R.id.takesingle_listview);
		mListView.setAdapter(mAdapter);
		allBox = (CheckBox) this.findViewById(R.id.takesingle_allcheck);
		// Checking sets the flag on every loaded order; unchecking clears all flags, including
		// ones ticked row by row.
		allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).setChecked(true);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).setChecked(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		takeAllOrder = (TextView) this.findViewById(R.id.takesingle_takeall);
		takeAllOrder.setOnClickListener(this);
		// Runs on the Timer's own thread, so it only posts message 1 and leaves the list redraw to
		// mHandler on the main thread.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};

		// Both default to empty and are only used to build the merchant query in getAllOrder().
		tuanduiId = getIntent().getExtras().getString("tuanduiid", "");
		merchantId = getIntent().getExtras().getString("merchantid", "");

		// The two extras are independent; if both are set, two loads run and whichever response
		// arrives last decides the rows shown.
		if (getIntent().getExtras().getBoolean("isgetorder", false)) {
			getAllOrder();
		}

		if (getIntent().getExtras().getBoolean("isscanner", false)) {
			getAllOrder(getIntent().getExtras().getString("trade_no", ""), true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takesingle_btn_back:
			finish();
			break;
		case R.id.takesingle_capture:
			Intent intent = new Intent(this, HandOrderIdActivity.class);
			// onActivityResult dispatches on resultCode (202 or 203), not on this request code.
			startActivityForResult(intent, 202);
			break;
		case R.id.takesingle_takeall:
			getSelectedOrders();
			break;
		default:
			break;
		}
	}

	/**
	 * Collects the ids of checked orders on a worker thread, then asks for confirmation on the UI
	 * thread before posting them.
	 */
	private void getSelectedOrders() {
		if (MainActivity.haveNet) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					StringBuffer orderIds = new StringBuffer();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).isChecked()) {
							orderIds.append(mList.get(i).getOrder_id() + ",");
						}
					}
					final String orderId = orderIds.toString();
					// The buffer never yields null; an empty string means no order is checked.
					if (orderId == null || orderId.isEmpty()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TakeSingleActivity.this,
										"请选择订单后再操作！", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Drops the trailing comma: checked ids 7 and 9 give "7,9," and
								// become "7,9".
								final String orderid = orderId.substring(0,
										orderId.length() - 1);
								// split discards the trailing empty piece, so "7,9," counts 2.
								final int orderCount = orderId.split(",").length;
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										TakeSingleActivity.this);
								dialog.setTitle("提示");
								dialog.setMessage("您将要"
										+ (isTake ? "收取" : "转出") + orderCount
										+ "个订单");
								dialog.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												orderOperate(
														"https://www.api-host.example/api/courier/collectOrders",
														"order_ids=" + orderid);
											}
										});
								dialog.setNegativeButton("放弃",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
												dialog.dismiss();
											}
										});
								dialog.create();
								dialog.show();
							}
						});
					}

				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"没有网络连接，请连接网络", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Posts the form string on a new thread; a null or empty reply, or unparsable JSON, shows
	 * nothing. On code 200 it reloads with getAllOrder(), the team and merchant query, even when
	 * the rows came from a trade number lookup.
	 */
	private void orderOperate(final String url, final String canshu) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = HttpGetUtils.getURLResponsePost(url, canshu);
				if (result != null && !result.isEmpty()) {
					try {
						final JSONObject resultJsonObject = new JSONObject(
								result);
						if (resultJsonObject != null) {
							if (resultJsonObject.optInt("code") == 200) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TakeSingleActivity.this,
												"收单成功!", Toast.LENGTH_SHORT)
												.show();
										getAllOrder();
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												TakeSingleActivity.this,
												resultJsonObject
														.optString("message"),
												Toast.LENGTH_SHORT).show();
									}
								});

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 202 carries a trade number under "orderid" and 203 an idx under "orderidx"; any other
		// result code is ignored.
		if (resultCode == 202) {
			isId = true;
			resultOrderId = data.getStringExtra("orderid");
			getAllOrder(resultOrderId, isId);
		} else if (resultCode == 203) {
			isId = false;
			resultOrderId = data.getStringExtra("orderidx");
			getAllOrder(resultOrderId, isId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the calls both getAllOrder overloads tag with this class.
		OkHttpUtils.getInstance().cancelTag(TakeSingleActivity.class);
		// Nulling the timer makes the getAllOrder callbacks skip scheduling after destruction.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * Wraps the list passed in rather than a copy, so the activity's mList and tempList are one
	 * object.
	 */
	private class TakeSingleListAdapter extends BaseAdapter {
		ArrayList<AllorderInfo> tempList;

		public TakeSingleListAdapter(ArrayList<AllorderInfo> temList) {
			if (temList != null) {
				tempList = temList;
			}
		}

		/**
		 * A null argument is ignored; the list is cleared before addAll, so callers pass a fresh
		 * list and not tempList itself, which would end up empty.
		 */
		private void setData(ArrayList<AllorderInfo> temList) {
			if (temList != null) {
				tempList.clear();
				tempList.addAll(temList);
				notifyDataSetChanged();
			}
		}

		private void dataClear() {
			if (tempList != null) {
				tempList.clear();
				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as the id.
			return position;
		}

		/**
		 * Whole seconds since startDate, truncated: a start 90500 ms ago gives 90.
		 */
		private long calLastedTime(Date startDate) {
			long startMillis = startDate.getTime();
			long nowMillis = new Date(System.currentTimeMillis()).getTime();
			return (nowMillis - startMillis) / 1000;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TakeHolderView viewHolderView;
			// Inflates and caches the row's views only when no recycled row is offered; recycled
			// rows reuse the holder from the tag.
			if (convertView == null) {
				viewHolderView = new TakeHolderView();
				convertView = LayoutInflater.from(TakeSingleActivity.this)
						.inflate(R.layout.takesingle_item, null);
				viewHolderView.name = (TextView) convertView
						.findViewById(R.id.takesingle_item_name);
				viewHolderView.right = (ImageView) convertView
						.findViewById(R.id.takesingle_item_right);
				viewHolderView.mark = (TextView) convertView
						.findViewById(R.id.takesingle_item_mark);
				viewHolderView.orderContent = (TextView) convertView
						.findViewById(R.id.takesingle_item_ordercontent);
				viewHolderView.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.takesingle_item_checkbox);
				viewHolderView.operate = (Button) convertView
						.findViewById(R.id.takesingle_item_caozuo);
				convertView.setTag(viewHolderView);
			} else {
				viewHolderView = (TakeHolderView) convertView.getTag();
			}
			final AllorderInfo mAllorderInfo = tempList.get(position);
			if (mAllorderInfo != null) {
				// The new listener is attached before setChecked so that, on a recycled row, the
				// old listener doesn't receive the change and overwrite another order's flag.
				viewHolderView.mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								mAllorderInfo.setChecked(isChecked);
							}
						});
				viewHolderView.mCheckBox.setChecked(mAllorderInfo.isChecked());

				// Each row collects its single order through collectOrder without a confirmation
				// dialog.
				viewHolderView.operate.setText("收单");
				viewHolderView.operate
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								orderOperate(
										"https://www.api-host.example/api/courier/collectOrder",
										"order_id="
												+ mAllorderInfo
														.getOrder_id());
							}
						});
				// Marks render as "#" plus the mark; INVISIBLE keeps the row's layout space when
				// there is none.
				if (mAllorderInfo.getOrder_mark() != null
						&& !mAllorderInfo.getOrder_mark().isEmpty()) {
					viewHolderView.mark.setVisibility(View.VISIBLE);
					viewHolderView.mark.setText(String.format("#%s",
							mAllorderInfo.getOrder_mark()));
				} else {
					viewHolderView.mark.setVisibility(View.INVISIBLE);
				}
				// The phone is only appended when a customer name exists; otherwise the line reads
				// "客户：-".
				if (mAllorderInfo.getCustomer_name() != null)
					viewHolderView.name.setText(String.format("客户：%s %s",
							mAllorderInfo.getCustomer_name(),
							mAllorderInfo.getCustomer_tel()));
				else
					viewHolderView.name.setText("客户：-");
				// Opens the detail screen with this row's AllorderInfo under the "orderdetail"
				// extra.
				viewHolderView.right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TakeSingleActivity.this,
								AllorderDetailActivity.class);
						intent.putExtra("orderdetail", mAllorderInfo);
						startActivity(intent);
					}
				});
			}
			assert mAllorderInfo != null;
			viewHolderView.orderContent.setText(String.format("内容：%s",
					mAllorderInfo.getOrder_content()));
			return convertView;
		}

		class TakeHolderView {
			private TextView name;
			private TextView mark;
			private ImageView right;
			private TextView orderContent;
			private CheckBox mCheckBox;
			private Button operate;

		}
	}

	/**
	 * Handles the timer's message 1 every 10 seconds, redrawing only when the list has rows.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter.getCount() > 0) {
					time += 10;
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fetches up to 999 orders of status 5 with a blocking GET on a new thread; here the orders
	 * sit under data.list rather than directly under data.
	 */
	private void getRollAllOrder(final String order) {
		showProgressDialog();
		if (MainActivity.haveNet) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final ArrayList<AllorderInfo> tempList = new ArrayList<AllorderInfo>();
					String result = HttpGetUtils
							.getRequestGet("https://www.api-host.example/Api/Order/getOrder?size=999&status=5");
					// Only a non-null reply reaches the parse and the finally block that replaces
					// the rows.
					if (result != null) {
						try {
							final JSONObject resultJsonObject = new JSONObject(
									result);
							if (resultJsonObject != null) {
								if (resultJsonObject.optInt("code") == 200) {
									JSONArray dataArray = resultJsonObject
											.optJSONObject("data")
											.optJSONArray("list");
									if (dataArray != null) {
										for (int i = 0; i < dataArray.length(); i++) {

											Gson gson = new Gson();
											AllorderInfo tempAllorderInfo = gson
													.fromJson(
															dataArray.optJSONObject(
																	i)
																	.toString(),
															AllorderInfo.class);
											tempList.add(tempAllorderInfo);
										}
									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													TakeSingleActivity.this,
													resultJsonObject
															.optString("message"),
													Toast.LENGTH_SHORT).show();
										}
									});

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally runs on both success and failure codes, so a failed
							// reply still replaces the rows with an empty list.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.setData(tempList);

									dissmissProgressDialog();
									// Shares the once-only timer start with the getAllOrder
									// overloads.
									if (timeer == 0) {
										timer.schedule(timerTask, 1000, 10000);// 10s
										timeer++;
									}
								}
							});
						}
					}
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "没有网络连接，请连接网络",
							Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * 获取商家订单
	 */
	private void getAllOrder() {
		showProgressDialog();
		final ArrayList<AllorderInfo> tempList = new ArrayList<AllorderInfo>();
		// Queries by team and merchant id; both come from the launching intent.
		OkHttpUtils
				.get()
				.url("https://www.api-host.example/api/courier/getMerchantOrders?team_id="
						+ tuanduiId + "&merchant_id=" + merchantId)
				.headers(CommonUtils.getHeader())
				.tag(TakeSingleActivity.class).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// On a network error the current rows stay as they are; only the dialog
						// closes.
						dissmissProgressDialog();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							final JSONObject resultJsonObject = new JSONObject(
									response);
							// Here data is the order array itself.
							if (resultJsonObject.optInt("code") == 200) {
								JSONArray dataArray = resultJsonObject
										.optJSONArray("data");
								if (dataArray != null) {
									for (int i = 0; i < dataArray.length(); i++) {

										Gson gson = new Gson();
										AllorderInfo tempAllorderInfo = gson
												.fromJson(dataArray
														.optJSONObject(i)
														.toString(),
														AllorderInfo.class);
										tempList.add(tempAllorderInfo);
									}
								}
							} else {
								// A non-200 code shows the server's message, and the finally still
								// swaps in the empty list.
								CommonUtils.toast(resultJsonObject
										.optString("message"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after any response, so bad JSON or an error code clears the
							// list instead of keeping old rows.
							mAdapter.setData(tempList);
							dissmissProgressDialog();
							if (timeer == 0 && timer != null) {
								timer.schedule(timerTask, 1000, 10000);// 10s
								timeer++;
							}
						}

					}
				});

	}

	/**
	 * Same endpoint as getAllOrder(), but filtered by one value: isId false with order "12"
	 * queries "...getMerchantOrders?idx=12".
	 */
	private void getAllOrder(String order, boolean isId) {
		showProgressDialog();
		String tempStyle;
		if (isId)
			tempStyle = "trade_no";
		else
			tempStyle = "idx";
		final ArrayList<AllorderInfo> tempList = new ArrayList<AllorderInfo>();
		OkHttpUtils.get()
				.url("https://www.api-host.example/api/courier/getMerchantOrders?"
						+ tempStyle + "=" + order)
				.headers(CommonUtils.getHeader())
				.tag(TakeSingleActivity.class).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						dissmissProgressDialog();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							final JSONObject resultJsonObject = new JSONObject(
									response);
							if (resultJsonObject.optInt("code") == 200) {
								JSONArray dataArray = resultJsonObject
										.optJSONArray("data");
								if (dataArray != null) {
									for (int i = 0; i < dataArray.length(); i++) {

										Gson gson = new Gson();
										AllorderInfo tempAllorderInfo = gson
												.fromJson(dataArray
														.optJSONObject(i)
														.toString(),
														AllorderInfo.class);
										tempList.add(tempAllorderInfo);
									}
								}
							} else {
								CommonUtils.toast(resultJsonObject
										.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mAdapter.setData(tempList);
							dissmissProgressDialog();
							if (timeer == 0 && timer != null) {
								timer.schedule(timerTask, 1000, 10000);// 10s
								timeer++;
							}
						}
					}
				});
	}
}
