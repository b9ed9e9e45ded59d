/*
 * Shows the courier's own page: profile details, an order-taking switch, a notification-sound
 * switch, a count of pending agency items, and links to other screens. onCreateView inflates and
 * wires the views and sends the topic request (sendPingdao), which registers the returned topics
 * as push tags. Each onResume schedules getInfo after 500 ms. getInfo fills the shared static
 * fields and the header, then calls getdaijiao, which fills the count button through
 * setdaishouData. Toggling the order checkbox posts the new state through getorder, and chexiao
 * puts the box back when the post fails.
 */
package com.evsatro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.application.RunFastApplication;
import com.evsatro.baidu.BaiduTraceUtil;
import com.evsatro.helperinfo.DaiShou;
import com.evsatro.helperinfo.LogInfo;
import com.evsatro.jpush.TagAliasOperatorHelper;
import com.evsatro.mqtt.MQTTSendMsg;
import com.evsatro.runfast.CooperationTuanduiActivity;
import com.evsatro.runfast.LineMoneyActivity;
import com.evsatro.runfast.LoginActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.NotificationActivity;
import com.evsatro.runfast.PhoneSetUpActivity;
import com.evsatro.runfast.ReserveActivity;
import com.evsatro.runfast.OrderStataticsActivity;
import com.evsatro.runfast.SetUpActivity;
import com.evsatro.runfast.ShangHuInfoActivity;
import com.evsatro.runfast.XinZhiJieSuanActivity;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.updatehelper.Notifiservice;
import com.evsatro.util.AliyunLog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.SharedPreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：这个页面用于用户操作的板块
 */
public class MineInfoFragement extends Fragment implements View.OnClickListener {

	private ImageView headImageView;
	private TextView nameTextView;
	private TextView phoneTextView;
	/**
	 * Checked means the courier is taking orders (server state "0"); unchecked means not taking
	 * orders (state "-1").
	 */
	private CheckBox orderBox;
	private CheckBox cbNotificationSound;
	private LinearLayout oneRight, twoRight, threeRight, fourRight;
	private LinearLayout fiveRight, sixRight,sevenRightImageView;
	private LinearLayout sevenRight;
	private ImageView eightRight;

	private Button mButton;
	private Button notificationButton;

	/**
	 * Static so other screens can read them; getInfo overwrites them on each successful profile
	 * response, and they keep their last values between fragments.
	 */
	public static String shangHuZuoBiao = "";
	public static String shangHuTel = "";
	public static String shangHuId = "";
	public static String shengShi = "";
	/**
	 * Despite the names, shengId, shiId and quId hold the province, city and area names taken from
	 * the profile response, not numeric ids.
	 */
	public static String shengId = "";
	public static String shiId = "";
	public static String quId = "";
	public static String shanghucity = "";
	/**
	 * Push topics from sendPingdao; onCreateView replaces the list with a new empty one each time
	 * the view is built.
	 */
	public static ArrayList<String> PINGDAO;
	/**
	 * Raw order-taking state from the profile: "0" is taking orders, "-1" is not; any other value
	 * leaves the checkbox as it is.
	 */
	public static String cantingzhuangtai = "";

	private Activity mContext;
	private ImageLoader mImageLoader;

	private LinearLayout llCooperationMerchant;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SharedPreferences mSharedPreferences;

	/**
	 * Profile "config" value, read with optInt so a missing key gives 0; it is only passed on to
	 * SetUpActivity.
	 */
	private int config = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		// Inflated without a parent, so the root's layout params come from the fragment container
		// when the view is attached.
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mineinfofragment, null);
		init(mView);
		// The list must exist before sendPingdao, because its response callback appends to it.
		PINGDAO = new ArrayList<String>();
		sendPingdao();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Delays the profile request by 500 ms after each resume, so returning from an edit screen
		// such as ShangHuInfoActivity shows the new data.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getInfo();

			}
		}, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 描述：初始化生命月周期中的View
	 */
	private void init(View view) {
		// 头像区域
		headImageView = (ImageView) view.findViewById(R.id.mineinfo_head_src);
		nameTextView = (TextView) view.findViewById(R.id.mineinfo_name);
		phoneTextView = (TextView) view
				.findViewById(R.id.mineinfo_phone_number);
		orderBox = (CheckBox) view.findViewById(R.id.mineinfo_getorder_state);
		cbNotificationSound = (CheckBox) view.findViewById(R.id.cb_notification_sound);
		// Private preferences file, used here only to store the "havesetphone" flag when the
		// phone-binding entry is tapped.
		mSharedPreferences = getActivity().getSharedPreferences(
				"runfastpeisong", Context.MODE_PRIVATE);
		orderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isChexiao is true only while chexiao reverts the box, so a revert does not post
				// the old state back to the server.
				if (!isChexiao) {
					getorder(isChecked);
				}
			}
		});
		cbNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Stored straight away through SharedPreferenceUtil; no server call is made for
				// the sound setting.
				SharedPreferenceUtil.putBoolean("notification_sound", isChecked);
			}
		});
		// Runs after the listener is attached, so loading the saved value writes the same value
		// back to preferences.
		cbNotificationSound.setChecked(SharedPreferenceUtil.getBoolean("notification_sound"));

		// 选项区域
		oneRight = (LinearLayout) view.findViewById(R.id.mineinfo_one_right);
		twoRight = (LinearLayout) view.findViewById(R.id.mineinfo_two_right);
		threeRight = (LinearLayout) view
				.findViewById(R.id.mineinfo_three_right);
		fourRight = (LinearLayout) view.findViewById(R.id.mineinfo_four_right);
		fiveRight = (LinearLayout) view.findViewById(R.id.mineinfo_five_right);
		sixRight = (LinearLayout) view.findViewById(R.id.mineinfo_six_right);
		sevenRight = (LinearLayout) view.findViewById(R.id.mineinfo_sevenright);
		eightRight = (ImageView) view.findViewById(R.id.mineinfo_eight_right);

		// All of these rows and the cooperation row share the single onClick below, which
		// dispatches on the view id.
		oneRight.setOnClickListener(this);
		twoRight.setOnClickListener(this);
		threeRight.setOnClickListener(this);
		fourRight.setOnClickListener(this);
		fiveRight.setOnClickListener(this);
		sixRight.setOnClickListener(this);
		sevenRight.setOnClickListener(this);
		eightRight.setOnClickListener(this);

		mButton = (Button) view.findViewById(R.id.mineinfo_number);
		notificationButton = (Button) view
				.findViewById(R.id.mineinfo_notification_number);

		mImageLoader = new ImageLoader(getActivity());
		llCooperationMerchant = (LinearLayout) view.findViewById(R.id.ll_cooperation_merchant);

		llCooperationMerchant.setOnClickListener(this);

	}

	// 获取商户信息
	private void getInfo() {
		// Requests the profile only when a network is available; otherwise it shows a toast, and
		// the notification button and notification service are left as they are.
		if (HttpGetUtils.isOpenNetwork(mContext)) {
			OkHttpUtils.get()
					.url("https://www.courier-api.example/Api/Courier/getCourier")
					.headers(CommonUtils.getHeader()).tag(MainActivity.class)
					.build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {

						}

						@Override
						public void onResponse(String response, int id) {

							try {
								JSONObject rejsonObject = new JSONObject(
										response);
								// Non-numeric or missing "code" throws JSONException, which goes
								// to the outer catch: getdaijiao still runs, and the outer finally
								// still runs.
								int code = rejsonObject.getInt("code");
								if (code == 200) {
									JSONObject dataJsonObject = rejsonObject
											.optJSONObject("data");
									if (dataJsonObject != null) {
										// The three merchant fields are cleared first, so a
										// failure partway through parsing leaves them empty
										// instead of holding the previous account's values.
										shangHuZuoBiao = "";
										shangHuId = "";
										shangHuTel = "";
										try {
											// The user id is also passed to the trace helper as
											// its entity id, so tracing starts under the current
											// account.
											shangHuId = dataJsonObject.optString("user_id");
											// 放入百度轨迹定位的参数（商户id）
											BaiduTraceUtil.init(RunFastApplication.getAppInstance(), shangHuId);
											String cantingname = dataJsonObject
													.getString("user_name")
													.trim();
											String cantingdianhua = dataJsonObject
													.optString("tel").trim();
											shangHuTel = cantingdianhua;
											// Required keys use getString, so a missing name,
											// address, photo, sex, bind_wx, region or tag key
											// throws JSONException; fields assigned before that
											// key keep their new values, and later ones are
											// skipped.
											String dizhi = "地址："
													+ dataJsonObject
															.getString("address")
															.trim();
											String url = dataJsonObject
													.getString("photo").trim();
											String cantingId = dataJsonObject
													.getString("sex").trim();
											String wx = dataJsonObject
													.getString("bind_wx");
											String sheng = dataJsonObject
													.getString("province_name")
													.trim();
											String shi = dataJsonObject
													.getString("city_name")
													.trim();
											String qu = dataJsonObject
													.getString("area_name")
													.trim();

											config = dataJsonObject
													.optInt("config");

											shengId = sheng;
											shiId = shi;
											quId = qu;

											// shengShi joins province and city with no separator;
											// for example "广东省" and "广州市" give "广东省广州市".
											shengShi = sheng + shi;
											shanghucity = shi + "";
											cantingzhuangtai = dataJsonObject.optString("state").trim();
											shangHuZuoBiao = dataJsonObject.getString("tag").trim();

											nameTextView.setText(cantingname);

											// setChecked fires the checkbox listener only when the
											// checked state actually changes, and isChexiao is
											// false here, so a change also runs getorder and posts
											// the same state back.
											if (cantingzhuangtai.equals("0")) {
												orderBox.setChecked(true);
												if (BaiduTraceUtil.mBaiduTraceUtil != null) {
													BaiduTraceUtil.mBaiduTraceUtil.startTrace();
												}
											} else if (cantingzhuangtai
													.equals("-1")) {
												orderBox.setChecked(false);
												if (BaiduTraceUtil.mBaiduTraceUtil != null) {
													BaiduTraceUtil.mBaiduTraceUtil.stopTrace();
												}
											}
											phoneTextView.setText(cantingdianhua
													+ "");
											// Stores a Boolean tag on the other fragment's QR
											// button: true when "teams" is "0", false otherwise,
											// including when the key is missing.
											if (UserFragement.erweima_button != null) {
												String ishowTemp = dataJsonObject
														.optString("teams");
												if(ishowTemp.equals("0")){
													UserFragement.erweima_button.setTag(true);
												}else{
													UserFragement.erweima_button.setTag(false);
												}
											}

											// The photo value is a relative path appended to the
											// image host prefix; an empty path leaves the current
											// head image in place.
											if (!url.isEmpty()) {
												mImageLoader.displayImg(
														"http://img.courier-img.example"
																+ url
																+ "", headImageView);
											}

										} catch (JSONException e) {
											e.printStackTrace();
										} finally {
											// Runs even after a JSONException in the block above:
											// a profile with no address or an empty address opens
											// the merchant-info screen with "noaddress" set to
											// true.
											if (dataJsonObject.optString(
													"address").isEmpty()) {
												Intent intent = new Intent(
														mContext,
														ShangHuInfoActivity.class);
												intent.putExtra("noaddress",
														true);
												mContext.startActivity(intent);
											}
										}
									}
								} else {
									CommonUtils.toast(rejsonObject
											.optString("message"));

								}
								// The agency count is refreshed after every parsed response,
								// whether the code was 200 or not.
								getdaijiao();
							} catch (JSONException e) {
								e.printStackTrace();
								getdaijiao();
								// The return does not skip the outer finally, so the button
								// visibility and the one-time service start below still happen.
								return;
							} finally {
								if (MainActivity.isHaveInfo) {

									// Visibility follows MainActivity.isHaveInfo at the moment
									// this response arrives.
									notificationButton.setVisibility(View.VISIBLE);
								} else {
									notificationButton.setVisibility(View.GONE);
								}
								// isOneTel starts true and is cleared here, so Notifiservice
								// starts only on the first profile response handled by this
								// fragment instance.
								if (isOneTel) {
									Intent intent = new Intent(mContext,
											Notifiservice.class);
									mContext.startService(intent);
									isOneTel = false;
								}
							}
						}
					});
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	private void mqttInit(String tel) {
		try {
			// Sets up the MQTT sender for the given phone number, then sends one log record
			// stamped with the current time in milliseconds and as "yyyy-MM-dd HH:mm:ss", with an
			// empty value and code and type 0.
			MQTTSendMsg.getInstance().init(tel);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String gateTime = df.format(new Date());// new Date()为获取当前系统时间
			LogInfo tempInfo = new LogInfo();
			tempInfo.setTime(new Date().getTime());
			tempInfo.setValue("");
			tempInfo.setCode(0);
			tempInfo.setCreate_time(gateTime);
			tempInfo.setType(0);
			AliyunLog.getInstance().sendLog(tempInfo);
		} catch (IOException e1) {
			// IOException from either step is only printed, so the log record is not sent if the
			// MQTT setup throws.
			e1.printStackTrace();
		}

	}

	private boolean isOneTel = true;

	/**
	 * Fetches the courier's subscription topics and registers them as push tags; it does not check
	 * for a network first, and failures are ignored.
	 */
	private void sendPingdao() {
		OkHttpUtils.get().url("https://www.courier-api.example/Api/Subscribe/getCourierTopic")
				.headers(CommonUtils.getHeader()).tag(MainActivity.class)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						try {

							JSONObject reJsonObject = new JSONObject(response);
							int code = reJsonObject.getInt("code");

							if (code == 200) {
								JSONArray reArray = reJsonObject
										.getJSONArray("data");

								for (int i = 0; i < reArray.length(); i++) {
									String pingdaoTemp = reArray.getString(i);
									// Appends without clearing; the list is only emptied by
									// onCreateView creating a new one.
									PINGDAO.add(pingdaoTemp);
								}
								int size = PINGDAO.size();
								// The set removes duplicates before tagging; for example, the
								// topics ["a","b","a"] give a list of 3 and the tags {a, b}.
								Set<String> temp = new HashSet<String>();
								for (int i = 0; i < size; i++) {
									temp.add(PINGDAO.get(i));
								}


								/**
								 * 把频道注册为极光推送的标签
								 */
								if (mContext!=null) {
									// Push is resumed first, because tags cannot be set while push
									// is stopped (getorder stops it when the courier stops taking
									// orders).
									if(JPushInterface.isPushStopped(mContext)){
										JPushInterface.resumePush(mContext);
									}
									// The same sequence number 100 is used for every tag request;
									// ACTION_SET replaces all existing tags with this set rather
									// than adding to them.
									int sequence=100;
									TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
									tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
									tagAliasBean.tags = temp;
									tagAliasBean.isAliasAction = false;
									TagAliasOperatorHelper.getInstance()
											.handleAction(mContext.getApplicationContext(), sequence, tagAliasBean);
								}

							} else {
								// getString throws when "message" is missing; the catch below then
								// only prints the error, so no toast is shown.
								CommonUtils.toast(reJsonObject.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 接单与否的状态控制（0：接单，-1：不接单）
	private void getorder(final boolean isgetOrder) {
		// Both branches post the same endpoint and differ only in the "state" value ("0" or "-1")
		// and in the follow-up work on success.
		if (HttpGetUtils.isOpenNetwork(mContext)) {
			if (isgetOrder) {// 接单
				OkHttpUtils.post().url(
						"https://www.courier-api.example/Api/Courier/updateCourier")
						.headers(CommonUtils.getHeader())
						.tag(MainActivity.class).addParams("state", "0")
						.build().execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								CommonUtils.toast("网络错误，请重试");
								// A network error sends the checkbox back to its state before the
								// tap; note that a JSONException while parsing the reply only
								// prints and leaves the box as toggled.
								chexiao(isgetOrder);
							}

							@Override
							public void onResponse(String response, int id) {

								try {
									JSONObject mJsonObject = new JSONObject(
											response);
									int code = mJsonObject.getInt("code");
									if (code == 200) {
										// On success, taking orders turns push back on, starts
										// location updates, and starts the trace if its helper
										// exists; the "-1" branch undoes each of these in the same
										// order.
										if (JPushInterface.isPushStopped(mContext)) {
											JPushInterface.resumePush(mContext);
										}
										RunFastApplication.getAppInstance().startLocation();
										if (BaiduTraceUtil.mBaiduTraceUtil != null) {
											BaiduTraceUtil.mBaiduTraceUtil.startTrace();
										}
									} else {
										CommonUtils.toast(mJsonObject.optString("message"));
										chexiao(isgetOrder);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
			} else {
				// 不接单
				OkHttpUtils.post().url(
						"https://www.courier-api.example/Api/Courier/updateCourier")
						.headers(CommonUtils.getHeader())
						.tag(MainActivity.class).addParams("state", "-1")
						.build().execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								CommonUtils.toast("网络错误，请重试");
								chexiao(isgetOrder);
							}

							@Override
							public void onResponse(String response, int id) {

								try {
									JSONObject mJsonObject = new JSONObject(
											response);
									int code = mJsonObject.getInt("code");
									if (code == 200) {
										//停止推送
										if (!JPushInterface.isPushStopped(mContext)) {
											// 幫手员返回不接單狀態時，調用這個方法
											JPushInterface.stopPush(mContext);

										}
										RunFastApplication.getAppInstance().qiutLocation();
										if (BaiduTraceUtil.mBaiduTraceUtil != null) {
											BaiduTraceUtil.mBaiduTraceUtil.stopTrace();
										}

									} else {
										CommonUtils.toast(mJsonObject.optString("message"));
										chexiao(isgetOrder);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
			}

		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
			// With no network, no request is sent and the box is reverted at once.
			chexiao(isgetOrder);
		}
	}

	/**
	 * Guard flag read by the orderBox listener; it is only true during a chexiao call.
	 */
	private boolean isChexiao = false;

	// 接单状态没有改成：勾选框撤回原状态，撤回时不再提交
	private void chexiao(boolean isgetOrder) {
		isChexiao = true;
		// Example: the courier checks the box (true), the post fails, chexiao(true) sets it back
		// to false, and the listener skips getorder because the flag is set.
		orderBox.setChecked(!isgetOrder);
		isChexiao = false;
	}

	private void getdaijiao() {
		// Uses the MainActivity.haveNet flag instead of probing the network the way getInfo and
		// getorder do.
		if (MainActivity.haveNet) {
			OkHttpUtils.get().url(
					"https://www.courier-api.example/Api/Courier/getAgency")
					.headers(CommonUtils.getHeader())
					.tag(MainActivity.class).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {

						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject reJsonObject = new JSONObject(
										response);
								int code = reJsonObject.getInt("code");

								if (code == 200) {

									JSONObject dataJsonObject = reJsonObject
											.getJSONObject("data");

									// The data object is turned back into a string because
									// setdaishouData parses its input string again.
									String dataresult = dataJsonObject
											.toString();
									setdaishouData(dataresult);
								} else {
									CommonUtils.toast(reJsonObject
											.optString("message"));
									// A "relogin" data value opens the login screen, and the host
									// activity is finished 1500 ms later so the toast can still be
									// seen.
									if ("relogin".equals(
											reJsonObject.opt("data"))) {

										Intent intent = new Intent(mContext,
												LoginActivity.class);
										mContext.startActivity(intent);
										new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														mContext.finish();
													}
												}, 1500);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}

	}

	/**
	 * Each key of the object maps to one DaiShou record; the button shows the number of records
	 * parsed and is hidden when there are none.
	 */
	private void setdaishouData(String json) {
		ArrayList<DaiShou> tempList = new ArrayList<>();
		try {
			JSONObject result = new JSONObject(json);
			Iterator it = result.keys();
			while (it.hasNext()) {
				Gson gson = new Gson();
				String tagName = it.next().toString();
				// getJSONObject throws if any value is not an object; the finally below then shows
				// the count of records parsed up to that point, for example 2 if the third key
				// fails.
				DaiShou mDaiShou = gson.fromJson(result.getJSONObject(tagName)
						.toString(), DaiShou.class);

				tempList.add(mDaiShou);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			// Example: {"a":{...},"b":{...}} gives the text "2"; {} hides the button.
			if (tempList.size() == 0) {
				mButton.setVisibility(View.GONE);
			} else {
				mButton.setVisibility(View.VISIBLE);
				mButton.setText(tempList.size()+"");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mineinfo_one_right:
			// 商户信息
			Intent intent = new Intent(getActivity(), ShangHuInfoActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.mineinfo_two_right:
			/**
			 * //数据统计
			 */
			Intent intenttwo = new Intent(getActivity(),
					OrderStataticsActivity.class);
			getActivity().startActivity(intenttwo);

			break;

		case R.id.mineinfo_three_right:
			/**
			 * //预约
			 */
			Intent intentthree = new Intent(getActivity(),
					ReserveActivity.class);
			getActivity().startActivity(intentthree);

			break;

		case R.id.mineinfo_four_right:
			Intent intentfour = new Intent(getActivity(),
					XinZhiJieSuanActivity.class);
			getActivity().startActivity(intentfour);
			break;

		case R.id.mineinfo_five_right:

			Intent intentfive = new Intent(getActivity(),
					LineMoneyActivity.class);
			getActivity().startActivity(intentfive);
			break;

		case R.id.mineinfo_six_right:

			/**
			 * //设置
			 */

			Intent intentsix = new Intent(getActivity(), SetUpActivity.class);
			// Passes the config value from the latest profile response, or 0 if no profile has
			// been loaded.
			intentsix.putExtra("config", config);
			getActivity().startActivity(intentsix);

			break;

		case R.id.mineinfo_sevenright:
			// 绑定手机

			Intent intentseven = new Intent(getActivity(),
					PhoneSetUpActivity.class);
			getActivity().startActivity(intentseven);
			// The flag is set as soon as the binding screen opens, not when binding succeeds;
			// commit writes it synchronously on the UI thread.
			mSharedPreferences.edit().putBoolean("havesetphone", true).commit();

			break;

		case R.id.mineinfo_eight_right:
			// 铃声通知
			Intent intenteight = new Intent(getActivity(),
					NotificationActivity.class);
			getActivity().startActivity(intenteight);

			break;
		case R.id.ll_cooperation_merchant:
			Intent intentGroup = new Intent(getActivity(),
					CooperationTuanduiActivity.class);
			getActivity().startActivity(intentGroup);

			break;

		default:
			break;
		}
	}
}
