/*
 * Builds a popup that lets a courier pick one of up to three notice templates fetched from the
 * server and send it to the customers of the given orders, plus a second list-only popup showing
 * those customers' names and phones. The full constructor wires the buttons, shows the phone count
 * and starts a background template fetch that fills the checkboxes on the UI thread. The chosen
 * template id lives in temp_id and is cleared on dismiss. The static tempPopwindow and showView
 * let the static sendNotice close the last full popup and anchor its result popup. Callers
 * construct a popup and then call showPopWindow; sendNotice posts from a worker thread and returns
 * to the UI thread for all view work.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.NoticeDetailActivity;
import com.evsatro.updatehelper.HttpGetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservePopwindow extends PopupWindow {
	/**
	 * Id of the selected template; an empty string means none is selected, and sending is refused
	 * in that state.
	 */
	private String temp_id = "";
	/**
	 * Points at the most recently built full popup, because the first constructor sets it at its
	 * end; sendNotice uses it to dismiss that popup after a successful send, so a newer popup
	 * replaces the older reference.
	 */
	public static ReservePopwindow tempPopwindow;

	/**
	 * Applies bgAlpha to the whole activity window, so 0.3f fades the screen while the popup is
	 * open and 1f restores it on dismiss.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	// 发送结果弹窗的锚点视图
	private static View showView;

	/**
	 * isAllBoolean picks order mode or tel-only mode: order mode sends order_id:tel pairs to the
	 * by-order endpoint and shows the detail link, while tel-only mode sends bare phone numbers to
	 * the by-tel endpoint.
	 */
	@SuppressWarnings("deprecation")
	public ReservePopwindow(final Activity context, final List<AllorderInfo> persons, final View vi,
			final Boolean isAllBoolean) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取自定义布局的视图
		View conentView = inflater.inflate(R.layout.reservepopwindow, null);

		// Integer division sizes the popup from the screen: on a 1080x1920 display it gets
		// 1080*7/8 = 945 wide and 1920*3/7 = 822 high.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽高
		this.setWidth(w * 7 / 8);
		this.setHeight(h * 3 / 7);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// A transparent background together with outside touchability lets a tap outside the popup
		// dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		this.update();
		// 设置背景半透明及弹出动画效果
		backgroundAlpha(context, 0.3f);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Clearing temp_id here means a reopened popup starts with no template chosen; alpha is
		// restored at the same time.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				temp_id = "";
				backgroundAlpha(context, 1f);
			}
		});
		// Static and overwritten by each full popup, so the result popup is anchored to the view
		// passed most recently.
		showView = vi;
		TextView cancelButton = (TextView) conentView.findViewById(R.id.reservepopwindow_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView moudle = (TextView) conentView.findViewById(R.id.reservepopwindow_detail);
		// The detail link is offered only in order mode.
		if (isAllBoolean) {
			moudle.setVisibility(View.VISIBLE);
		} else {
			moudle.setVisibility(View.GONE);
		}
		moudle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				context.startActivity(intent);
				dismiss();
			}
		});
		TextView sendButton = (TextView) conentView.findViewById(R.id.reservepopwindow_send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a comma-separated list: orders 11 and 12 with phones 555 and 666 give
				// "11:555,12:666," in order mode or "555,666," otherwise; the trailing comma is
				// cut off before sending.
				StringBuffer tels = new StringBuffer();
				if (isAllBoolean) {
					for (int i = 0; i < persons.size(); i++) {
						tels.append(persons.get(i).getOrder_id() + ":" + persons.get(i).getCustomer_tel() + ",");
					}
				} else {
					for (int i = 0; i < persons.size(); i++) {
						tels.append(persons.get(i).getCustomer_tel() + ",");
					}
				}

				// Sends only with at least one entry and a chosen template; an empty persons list
				// and a missing template both end at the same toast.
				if (tels != null && tels.length() > 0 && !temp_id.isEmpty()) {
					sendNotice(context, tels.toString().substring(0, tels.toString().length() - 1), temp_id,
							isAllBoolean);

				} else {
					Toast toast = Toast.makeText(context, "请先选择模板", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		TextView numberTextView = (TextView) conentView.findViewById(R.id.reservepopwindow_number);
		// The count shown is persons.size(), one per order, even if two orders share a phone.
		numberTextView.setText("已选手机号" + persons.size() + "个");
		CheckBox downCheckBox = (CheckBox) conentView.findViewById(R.id.reservepopwindow_down);
		// Any change of this box's checked state, on or off, opens a new list-only popup of names
		// and phones over the same anchor view, with Gravity.BOTTOM passed as the offset argument.
		downCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ReservePopwindow temPopwindow = new ReservePopwindow(context, persons);
				temPopwindow.showPopWindow(vi, Gravity.BOTTOM);
			}

		});
		// The three template boxes must be looked up before getNoticeInfo starts, because its
		// background thread reads these fields.
		oneBox = (CheckBox) conentView.findViewById(R.id.reservepopwindow_onecheck);
		twoBox = (CheckBox) conentView.findViewById(R.id.reservepopwindow_twocheck);
		threeBox = (CheckBox) conentView.findViewById(R.id.reservepopwindow_threecheck);
		getNoticeInfo(context);
		tempPopwindow = this;
	}

	/**
	 * The list-only popup uses a different layout, is 80 px shorter than the full popup and dims
	 * the activity again; it has no buttons of its own.
	 */
	public ReservePopwindow(final Activity context, final List<AllorderInfo> persons) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取自定义布局的视图
		View conentView = inflater.inflate(R.layout.reservepopwindow_list_item, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		// 设置弹出窗体的宽高
		this.setWidth(w * 7 / 8);
		this.setHeight(h * 3 / 7 - 80);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		this.update();
		// 设置半透明
		backgroundAlpha(context, 0.3f);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		ListView mListView = (ListView) conentView.findViewById(R.id.reservepopwindow_listview);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each person becomes a map whose "name" and "phone" keys SimpleAdapter binds to the
		// item's user and phone text views.
		for (AllorderInfo person : persons) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", person.getCustomer_name());
			map.put("phone", person.getCustomer_tel());
			data.add(map);
		}
		mListView.setDividerHeight(0);
		SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.reservepopwindow_item,
				new String[] { "name", "phone" }, new int[] { R.id.reservepopwindow_item_user, R.id.reservepopwindow_item_phone });
		mListView.setAdapter(adapter);
	}

	/**
	 * One box per template slot; the fetch gives text and a listener only to slots the server
	 * returns, in order.
	 */
	private CheckBox oneBox, twoBox, threeBox;

	/**
	 * Fetches templates on a new thread. On code 200 with a non-empty data array, entries 0, 1 and
	 * 2 fill the three boxes and any further entries are skipped. Any other code shows the server
	 * message. A null or empty response, or unparsable JSON, leaves the boxes untouched.
	 */
	private void getNoticeInfo(final Activity context) {
		new Thread(new Runnable() {

			public void run() {
				String result = HttpGetUtils.getRequestGet("https://www.delivery.example/api/notify/getCourierTemps");
				final JSONObject resultJsonObject;
				if (result != null && !result.isEmpty()) {
					try {
						resultJsonObject = new JSONObject(result);
						if (resultJsonObject != null) {
							if (resultJsonObject.optInt("code") == 200) {
								JSONArray jsonArray = resultJsonObject.optJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										if (i == 0) {
											final JSONObject tempJsonObject = jsonArray.optJSONObject(0);

											// Visibility and text are posted to the UI thread
											// because views may only be changed there.
											context.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													oneBox.setVisibility(View.VISIBLE);
													oneBox.setText(tempJsonObject.optString("content"));
												}
											});
											// Checking a box unchecks the other two first, which
											// makes the boxes work like radio buttons. Unchecking
											// a neighbour runs that neighbour's listener, which
											// clears temp_id. That clearing happens before this
											// box writes its own id, so the new id is the one
											// kept.
											oneBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													twoBox.setChecked(false);
													threeBox.setChecked(false);
													if (isChecked) {
														if (tempJsonObject != null) {
															temp_id = tempJsonObject.optString("id");
															oneBox.setChecked(true);
														}
													} else {
														temp_id = "";
													}
												}
											});

										} else if (i == 1) {
											final JSONObject tempJsonObject = jsonArray.optJSONObject(1);
											context.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													twoBox.setVisibility(View.VISIBLE);
													twoBox.setText(tempJsonObject.optString("content"));
												}
											});
											twoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													oneBox.setChecked(false);
													threeBox.setChecked(false);
													if (isChecked) {
														if (tempJsonObject != null) {
															temp_id = tempJsonObject.optString("id");
															twoBox.setChecked(true);
														}
													} else {
														temp_id = "";
													}
												}
											});

										} else if (i == 2) {

											final JSONObject tempJsonObject = jsonArray.optJSONObject(2);
											context.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													threeBox.setVisibility(View.VISIBLE);
													threeBox.setText(tempJsonObject.optString("content"));
												}
											});
											threeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													twoBox.setChecked(false);
													oneBox.setChecked(false);
													if (isChecked) {
														if (tempJsonObject != null) {
															temp_id = tempJsonObject.optString("id");
															threeBox.setChecked(true);
														}
													} else {
														temp_id = "";
													}
												}
											});
										}
									}
								}
							} else {
								// A non-200 code shows the server's message instead of filling the
								// boxes.
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context, resultJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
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

	/**
	 * Requires MainActivity.haveNet. It posts a form body "tels=...&temp_id=..." to the by-order
	 * or by-tel endpoint, chosen by isAllboolean. On code 200 it closes the last full popup and
	 * shows a success/failure tally. On any other code it shows the server message.
	 */
	public static void sendNotice(final Activity context, final String tels, final String id, final boolean isAllboolean) {
		if (MainActivity.haveNet) {
			new Thread(new Runnable() {

				public void run() {
					// tels is already comma-joined by the caller, so it goes into the body as one
					// value.
					String canshu = "tels=" + tels + "&temp_id=" + id;
					String result;
					if (isAllboolean) {
						result = HttpGetUtils.getURLResponsePost("https://www.delivery.example/api/notify/sendNotifyByOrder", canshu);
					} else {
						result = HttpGetUtils.getURLResponsePost("https://www.delivery.example/api/notify/sendNotifyByTel", canshu);
					}
					final JSONObject resultJsonObject;
					if (result != null && !result.isEmpty()) {
						try {
							resultJsonObject = new JSONObject(result);
							if (resultJsonObject != null) {
								if (resultJsonObject.optInt("code") == 200) {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											int success = 0;
											int faile = 0;
											if (tempPopwindow != null) {
												if (tempPopwindow.isShowing()) {
													tempPopwindow.dismiss();
												}

											}
											// Counts per-recipient results: codes [1, 0, 1] give
											// success 2 and faile 1. Any code other than 1 counts
											// as a failure, and an entry that cannot be read
											// counts as neither.
											JSONArray noticeResultArray = resultJsonObject.optJSONObject("data").optJSONArray("result");
											// Without a result array no tally popup appears,
											// although the send popup has already been dismissed.
											if (noticeResultArray != null) {
												for (int i = 0; i < noticeResultArray.length(); i++) {
													try {
														if (noticeResultArray.getJSONObject(i).optInt("code") == 1) {
															success++;
														} else {
															faile++;
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
												NoticeResultPopwindow noticeResultPopwindow = new NoticeResultPopwindow(context, success,
														faile, isAllboolean);
												noticeResultPopwindow.showPopWindow(showView, 0);
											}
										}
									});

								} else {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "发送失败，" + resultJsonObject.optString("message"), Toast.LENGTH_LONG).show();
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
		} else {
			// No thread is started without a network; the toast runs on the caller's thread.
			Toast.makeText(context, "没有网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works as a toggle: the first call shows the popup centred with top as the vertical offset,
	 * and a call while it is showing dismisses it instead.
	 */
	public void showPopWindow(View view, int top) {
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.CENTER, 0, top);
		} else {
			this.dismiss();
		}
	}

}
