/*
 * Shows and edits the courier's profile: name, phone, sex, photo, province/city/district, street
 * address and a map coordinate tag. On create, one handler message fetches the area tree and
 * another loads the courier's current data from the server. The area JSON flows through
 * setSpinner, handler message 2 and MyAsyncTask, which fill three cascading spinners whose
 * listeners record the chosen ids in shang_sheng, shang_shi and shang_qu. setAddress then
 * preselects the entries named by MineInfoFragement through staggered handler posts. The save
 * button posts all fields, and succeeds only when every field, including the three area ids and
 * sex, is non-empty.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.fragment.MineInfoFragement;
import com.evsatro.helperinfo.MessageEvent;
import com.evsatro.pic.ChoosePic;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.renj.hightlight.HighLight;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangHuInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Coordinate tag read back in onActivityResult when a result with code 1000 arrives; cleared
	 * after a successful save so a later instance does not reuse it.
	 */
	public static String shanghutag;

	private EditText shanghuname, shanghushouji, shanghudizhi, shanghuzuobiao,
			dizhiEditText, zuobiaoEditText;

	private Button baocun, backButton;

	public ImageView mimageView;

	private Spinner sheng, shi, qu;
	private SharedPreferences msPreferences;

	private ImageLoader mImageLoader;
	private Handler mHandler;
	private CheckedTextView boyCheckedTextView, girlCheckedTextView;
	/**
	 * Raw area JSON from the last successful area request, or empty while a request is pending.
	 */
	private String shengShiResult = "";
	private ArrayList<String> shengList;
	private ArrayList<String> shiList;
	private ArrayList<String> quList;
	/**
	 * Each map goes from a displayed area name to its server id; the placeholder entries map to an
	 * empty id, so choosing a placeholder leaves the matching shang_ field empty and blocks
	 * saving.
	 */
	private HashMap<String, String> privenceMap, shiMap, quMap;
	/**
	 * Spinner positions whose names match MineInfoFragement's stored names; applied by handler
	 * message 20.
	 */
	private int shengTag, shiTag, quTag;
	private ChoosePic mChoosePic;
	/**
	 * The shang_ fields hold the area ids sent to the server on save.
	 */
	private String shang_qu = "";
	private String shang_shi = "";
	private String shang_sheng = "";
	/**
	 * The shanghu_ fields hold the displayed area names; province and city names are used to build
	 * the address passed to the location screen.
	 */
	private String shanghu_sheng = "";
	private String shanghu_shi = "";
	private String shanghu_qu = "";
	/**
	 * "1" or "2" from the boy/girl toggles or the server; save is refused while it is empty.
	 */
	private String sex = "";
	/**
	 * Guards the area request so handler message 1 starts it only once per activity.
	 */
	private boolean isone = false;

	private boolean isOne = true;
	/**
	 * Set when the loaded phone matches the demo account; blocks saving.
	 */
	private boolean isDemo = false;
	/**
	 * Photo path sent with the save request; cleared whenever the image is tapped to pick a new
	 * one.
	 */
	public static String tuPianUrlString = "";

	private TextView weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, so it precedes super.onCreate and the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanghuinfo);
		// Registration pairs with the unregister in onDestroy and enables
		// setShangHuInfoImageEvent.
		EventBus.getDefault().register(this);
		backButton = (Button) findViewById(R.id.shanghu_back_button);
		backButton.setOnClickListener(this);
		init();
		initHandler();
		isone = false;
		// Message 1 is given an absolute uptime of 700 ms, which has already passed, so the area
		// request is handled as soon as the looper reaches it, ahead of message 30.
		mHandler.sendEmptyMessageAtTime(1, 700);
		// Message 30 loads the courier's profile via getInfo after 500 ms.
		mHandler.sendEmptyMessageDelayed(30, 500);

		// Callers that pass "noaddress" get the highlight overlay on top of the form.
		if (getIntent().getBooleanExtra("noaddress", false)) {
			addViewToLayout();
		}

	}

	/**
	 * 添加高亮视图
	 */
	private void addViewToLayout() {
		// Adds R.layout.layout_hight as an overlay; the click callback is empty, so tapping it
		// only triggers HighLight's own handling.
		new HighLight(this).setOnClickCallback(new HighLight.OnClickCallback() {

			@Override
			public void onClick() {

			}
		}).addLayout(R.layout.layout_hight);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {

		// Photo picker bound to an upload URL; its results arrive through onActivityResult.
		mChoosePic = new ChoosePic(ShangHuInfoActivity.this,
				"https://upload.example/uploadForKindeditor.php", "user", false);

		mImageLoader = new ImageLoader(this);

		mimageView = (ImageView) findViewById(R.id.shanghu_image);

		mimageView.setOnClickListener(this);

		zuobiaoEditText = (EditText) findViewById(R.id.shanghuinfo_zuobiao);

		zuobiaoEditText.setOnClickListener(this);

		// With touch focus off, a tap fires onClick and opens the map picker instead of the
		// keyboard.
		zuobiaoEditText.setFocusableInTouchMode(false);

		zuobiaoEditText.setOnClickListener(this);

		dizhiEditText = (EditText) findViewById(R.id.shanghuinfo_dizhi);

		sheng = (Spinner) findViewById(R.id.shanghu_sheng);

		shi = (Spinner) findViewById(R.id.shanghu_shi);

		qu = (Spinner) findViewById(R.id.shanghu_qu);

		privenceMap = new HashMap<String, String>();
		shiMap = new HashMap<String, String>();
		quMap = new HashMap<String, String>();

		sheng = (Spinner) findViewById(R.id.shanghu_sheng);
		shi = (Spinner) findViewById(R.id.shanghu_shi);
		qu = (Spinner) findViewById(R.id.shanghu_qu);

		shengList = new ArrayList<String>();
		shiList = new ArrayList<String>();
		quList = new ArrayList<String>();
		msPreferences = getSharedPreferences("runfastpeisong", MODE_PRIVATE);
		shanghuname = (EditText) findViewById(R.id.shanghu_name);
		shanghushouji = (EditText) findViewById(R.id.shanghuinfo_phone);
		// The phone number is shown but cannot be focused by touch.
		shanghushouji.setFocusableInTouchMode(false);
		shanghudizhi = (EditText) findViewById(R.id.shanghuinfo_dizhi);
		shanghuzuobiao = (EditText) findViewById(R.id.shanghuinfo_zuobiao);
		baocun = (Button) findViewById(R.id.shanghuinfo_baocun);
		baocun.setOnClickListener(this);
		boyCheckedTextView = (CheckedTextView) findViewById(R.id.shanghu_boy);
		girlCheckedTextView = (CheckedTextView) findViewById(R.id.shanghu_girl);
		boyCheckedTextView.setOnClickListener(this);
		girlCheckedTextView.setOnClickListener(this);

		weixin = (TextView) findViewById(R.id.shanghuinfo_weixin);

	}

	/**
	 * Fetches the courier's record and fills the form on the callback. Every required field is
	 * read with getString before any view is updated, so one missing key throws, the inner catch
	 * logs it, and the form stays unchanged.
	 */
	private void getInfo() {
		if (MainActivity.haveNet) {
			OkHttpUtils.get()
					.url("https://api.example/Api/Courier/getCourier")
					.headers(CommonUtils.getHeader())
					.tag(ShangHuInfoActivity.class).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							CommonUtils.toast("没有网络连接，请连接网络");
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject rejsonObject = new JSONObject(response);
								int code = rejsonObject.getInt("code");
								if (code == 200) {
									JSONObject dataJsonObject = rejsonObject
											.getJSONObject("data");
									if (dataJsonObject != null) {
										try {
											// Only a check that the key exists; the value is
											// discarded.
											dataJsonObject.getString("user_id");
											String cantingname = dataJsonObject
													.getString("user_name")
													.trim();
											String cantingdianhua = dataJsonObject
													.getString("tel").trim();
											String dizhi = dataJsonObject
													.getString("address").trim();
											String url = dataJsonObject
													.getString("photo").trim();
											String tempsex = dataJsonObject
													.getString("sex");
											String weixininfo = dataJsonObject
													.optString("bind_wx");
											dataJsonObject.getString("state");
											String shangHuZuoBiao = dataJsonObject
													.getString("tag").trim();
											shanghuname.setText(cantingname);
											shanghudizhi.setText(dizhi);
											shanghushouji.setText(cantingdianhua);
											// 如果是演示账号，isDemo 设为 true
											if (cantingdianhua
													.equals("13800000000"))// 演示账号
											{
												isDemo = true;
											}
											// Relative photo paths are prefixed with the image
											// host; an empty path keeps the default image.
											if (!url.isEmpty()) {
												mImageLoader
														.displayImg(
																"http://img.example"
																		+ url,
																mimageView);
											}
											// Mirrors the server's sex code onto the toggles: "1"
											// checks boy, "2" checks girl, and anything else
											// clears both. The raw value is still stored in sex.
											switch (tempsex) {
											case "1":
												boyCheckedTextView
														.setChecked(true);
												girlCheckedTextView
														.setChecked(false);
												break;
											case "2":
												boyCheckedTextView
														.setChecked(false);
												girlCheckedTextView
														.setChecked(true);
												break;

											default:
												boyCheckedTextView
														.setChecked(false);
												girlCheckedTextView
														.setChecked(false);
												break;
											}
											sex = tempsex;

											// Any bind_wx value other than "0" marks WeChat as
											// bound in green.
											if (!weixininfo.equals("0")) {
												weixin.setText("已绑定");
												weixin.setTextColor(0xff00cc00);
											}

											shanghuzuobiao
													.setText(shangHuZuoBiao);

										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

								} else {
									// Non-200 codes show the server's message; a missing "message"
									// key throws and is only logged.
									CommonUtils.toast(rejsonObject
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
	}

	private void initHandler() {
		synchronized (ShangHuInfoActivity.this) {
			// The handler runs on the main looper, so every case and the network callbacks that
			// post to it touch views on the UI thread.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (HttpGetUtils.isOpenNetwork(ShangHuInfoActivity.this)) {
							shengShiResult = "";
							// A failed request never resets isone, so later message 1 deliveries
							// do not retry it.
							if (!isone) {
								isone = true;
								OkHttpUtils.get()
										.url("https://api.example/Api/Area/getAreaInfo")
										.headers(CommonUtils.getHeader())
										.tag(ShangHuInfoActivity.class).build()
										.execute(new StringCallback() {
											@Override
											public void onError(Call call,
													Exception e, int id) {
											}

											@Override
											public void onResponse(
													String jsonString, int id) {
												// The JSON goes through message 2 rather than being
												// parsed here, so the spinner setup goes through the
												// handler queue.
												shengShiResult = jsonString;
												setSpinner(shengShiResult);
											}
										});

							}
						} else {
							CommonUtils.toast("当前没有网络连接，请连接网络后重试！");
						}
						break;

					// There is no break here, so execution falls through into case 30 and getInfo
					// runs again after the area data arrives.
					case 2:
						String shengShiResult = (String) msg.obj;
						new MyAsyncTask(shengShiResult).execute();
						// 继续执行，重新获取配送员信息

					case 30:
						getInfo();

						break;
					// Applies the saved selections in order: province now, city after 500 ms,
					// district after 1000 ms. Each selection fires the listener that rebuilds the
					// next spinner's adapter, and the delays give that rebuild time before the
					// next index is set.
					case 20:
						sheng.setSelection(shengTag, false);
						sheng.postInvalidate();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								shi.setSelection(shiTag, false);
								shi.postInvalidate();
							}
						}, 500);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								qu.setSelection(quTag, false);
								qu.postInvalidate();
							}
						}, 1000);
						break;
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * Wraps the area JSON in message 2 for the handler.
	 */
	private void setSpinner(String shengShiResult) {
		Message message = Message.obtain();
		message.what = 2;
		message.obj = shengShiResult;
		mHandler.sendMessage(message);
	}

	// 订阅方法，当接收到事件的时候，会调用该方法
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setShangHuInfoImageEvent(MessageEvent event) {
		// Only events with action "setShangHuInfoImage" update the avatar; the background is
		// removed first on API 16+, where setBackground exists.
		if (event.action.equals("setShangHuInfoImage")) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mimageView.setBackground(null);
			}
			mimageView.setImageBitmap(event.bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 comes back from the location screen; any other non-zero code goes to
		// ChoosePic, and 0 (cancelled) is ignored.
		if (resultCode == 1000) {

			if (shanghutag != null && shanghutag.length() > 0) {
				shanghuzuobiao.setText(shanghutag);
			}
		} else if (resultCode != 0) {
			mChoosePic.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 省市
	private void shengShi(String jsonData) {
		// Called after shengList has been cleared. Puts the "省份" placeholder at index 0 with an
		// empty id, then appends one name per key of the province object.
		privenceMap.put("省份", "");
		shengList.add("省份");
		try {
			JSONObject result = new JSONObject(jsonData);
			Iterator iterator = result.keys();
			while (iterator.hasNext()) {
				String tagName = iterator.next().toString();
				String tagString = result.getString(tagName);
				// The key is the province id and the value its name; two provinces with the same
				// name would collapse to the last id in the map.
				privenceMap.put(tagString, tagName);
				shengList.add(tagString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Validates and posts the edited profile; on code 200 it shows a toast, clears shanghutag and
	 * closes the screen.
	 */
	private void resetShanghuInfo() {
		if (MainActivity.haveNet) {
			final String name = shanghuname.getText().toString().trim();
			String shouji = shanghushouji.getText().toString().trim();
			String dizhi = shanghudizhi.getText().toString().trim();
			String tag = shanghuzuobiao.getText().toString().trim();

			// Every value must be non-empty. For example, leaving the city spinner on "城市" gives
			// shang_shi = "" and shows the incomplete-form toast instead of sending.
			if (!name.isEmpty() && !shouji.isEmpty() && !shang_sheng.isEmpty()
					&& !shang_shi.isEmpty() && !shang_qu.isEmpty()
					&& !dizhi.isEmpty() && !tag.isEmpty() && !sex.isEmpty()) {

				OkHttpUtils.post()
						.url("https://api.example/Api/Courier/updateCourier")
						.headers(CommonUtils.getHeader())
						.tag(ShangHuInfoActivity.class)
						.addParams("user_name", name)
						.addParams("tel", shouji)
						.addParams("province", shang_sheng)
						.addParams("city", shang_shi).addParams("area", shang_qu)
						.addParams("address", dizhi).addParams("tag", tag)
						.addParams("photo", tuPianUrlString)
						.addParams("sex", sex).build()
						.execute(new StringCallback() {

							@Override
							public void onResponse(String response, int id) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									int code = jsonObject.getInt("code");
									if (code == 200) {
										Toast.makeText(
												ShangHuInfoActivity.this,
												"配送员信息修改成功！", Toast.LENGTH_LONG)
												.show();
										shanghutag = "";
										ShangHuInfoActivity.this.finish();
									} else {
										Toast.makeText(
												ShangHuInfoActivity.this,
												jsonObject.getString("message"),
												Toast.LENGTH_LONG).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// Request failures are silent; no toast is shown.
							@Override
							public void onError(Call call, Exception e,
									int id) {

							}
						});

			} else {
				CommonUtils.toast("请将信息填写完整");
			}
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	/**
	 * Parses the area JSON in onPreExecute and wires the province spinner in onPostExecute.
	 * doInBackground does nothing, so both steps run on the main thread.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private String shengShiQuResult;

		public MyAsyncTask(String jsonData) {
			shengShiQuResult = jsonData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (shengShiQuResult != "") {

				try {
					JSONObject reJsonObject = new JSONObject(shengShiQuResult);
					int code = reJsonObject.getInt("code");
					if (code == 200) {
						if (shengList != null) {
							// Clearing first keeps repeated parses from appending duplicate
							// provinces.
							shengList.clear();
						}
						JSONObject dataJsonObject = reJsonObject
								.getJSONObject("data");
						JSONObject provincelist = dataJsonObject
								.getJSONObject("province");
						String provinceinfo = provincelist.toString();
						shengShi(provinceinfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ShangHuInfoActivity.this,
					android.R.layout.simple_spinner_item, shengList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sheng.setAdapter(adapter);
			sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The placeholder row gives an empty id, which is stored in shang_sheng.
						String shengid = privenceMap.get(shengList
								.get(position));

						shang_sheng = "";
						shang_sheng = shengid;

						shanghu_sheng = "";
						shanghu_sheng = shengList.get(position);
						if (shiList != null) {
							shiList.clear();
						}
						shiMap.put("城市", "");
						shiList.add("城市");
						JSONObject asyncResultObject = new JSONObject(
								shengShiQuResult);
						JSONObject dataJsonObject = asyncResultObject
								.getJSONObject("data");
						final JSONObject shiJsonObject = dataJsonObject
								.getJSONObject("city");

						// getJSONArray throws when the province id has no city array, for example
						// the placeholder's empty id. The outer catch logs it, and no new city
						// adapter is set.
						JSONArray shiJsonArray = shiJsonObject
								.getJSONArray(shengid);

						if (shiJsonArray != null) {
							for (int j = 0; j < shiJsonArray.length(); j++) {
								String shi = shiJsonArray.getJSONObject(j)
										.getString("area_name");
								String shiid = shiJsonArray.getJSONObject(j)
										.getString("area_id");

								shiMap.put(shi, shiid);
								shiList.add(shi);

							}
							if (shiList != null && !shiList.isEmpty()) {
								for (int j = 0; j < shiList.size(); j++) {
									// Matches by name, not id; if several entries match, the last
									// one wins.
									if (MineInfoFragement.shiId.equals(shiList
											.get(j))) {
										shiTag = j;
									}
								}
							}
							final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ShangHuInfoActivity.this,
									android.R.layout.simple_spinner_item,
									shiList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							shi.setAdapter(adapter);
							shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Changing city resets the district id and name, so a stale
									// district cannot be saved with the new city.
									if (quList != null) {
										quList.clear();
									}
									shang_qu = "";
									shanghu_qu = "";

									String shicode = shiList.get(position);

									shang_shi = "";
									shang_shi = shiMap.get(shicode);
									shanghu_shi = "";
									shanghu_shi = shicode;

									quMap.put("区/县", "");
									quList.add("区/县");
									try {
										// Districts are looked up in the same "city" object, keyed
										// by the chosen city's id; optJSONArray returns null when
										// there is none, leaving only the placeholder.
										JSONArray quJsonArray = shiJsonObject
												.optJSONArray(shiMap
														.get(shicode));
										if (quJsonArray != null
												&& quJsonArray.length() > 0) {
											for (int j = 0; j < quJsonArray
													.length(); j++) {
												String qu = quJsonArray
														.getJSONObject(j)
														.getString("area_name");

												String quid = quJsonArray
														.getJSONObject(j)
														.getString("area_id");
												// Entries with an empty name are not listed, and
												// entries with an empty id get no map entry.
												if (qu != null && !qu.isEmpty()) {
													quList.add(qu);
												}

												if (quid != null
														&& !quid.isEmpty()) {

													quMap.put(qu, quid);
												}
											}
										}
										if (quList != null && !quList.isEmpty()) {
											for (int j = 0; j < quList.size(); j++) {
												if (MineInfoFragement.quId
														.equals(quList.get(j))) {
													quTag = j;
												}
											}
										}
										// 只有“区/县”一项：该城市没有区县
										if (quList == null
												|| quList.size() == 1) {
											shang_qu = "0";
											quMap.put("区/县", shang_qu);
										}
										final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ShangHuInfoActivity.this,
												android.R.layout.simple_spinner_item,
												quList);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										qu.setAdapter(adapter);
										qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												shang_qu = "";
												// Looks up the id of the selected district name; the
												// placeholder gives "" unless the city has no
												// districts.
												shang_qu = quMap.get(quList
														.get(position));
												shanghu_qu = "";
												shanghu_qu = quList.get(position);
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {

											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}

									isOne = false;

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Runs after the province adapter is set, so setAddress searches the freshly filled
			// shengList.
			setAddress();
		}

	}

	/**
	 * Finds the index of MineInfoFragement.shengId in the province names, then posts message 20
	 * after 300 ms to apply all three saved selections.
	 */
	private void setAddress() {
		if (shengList != null && !shengList.isEmpty()) {
			for (int i = 0; i < shengList.size(); i++) {
				if (MineInfoFragement.shengId.equals(shengList.get(i))) {
					shengTag = i;
				}
			}
		}
		mHandler.sendEmptyMessageDelayed(20, 300);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.shanghu_back_button:

			finish();

			break;

		case R.id.shanghuinfo_zuobiao:

			// The address sent to the map picker is the province name, the city name and the
			// street text joined. The picker opens only if the result is non-empty.
			String shanghudizhi = shanghu_sheng + shanghu_shi
					+ dizhiEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(shanghudizhi)) {
				Intent intent = new Intent(ShangHuInfoActivity.this,
						DingWeiActivity.class);
				intent.putExtra("dizhi", shanghudizhi);
				intent.putExtra("isxiadan", false);
				// The location screen's result returns with code 1000 and is handled in
				// onActivityResult through shanghutag.
				startActivityForResult(intent, 1000);
			} else {
				Toast.makeText(ShangHuInfoActivity.this, "请先填写地址！",
						Toast.LENGTH_LONG).show();

			}

			break;
		case R.id.shanghu_boy:
			boyCheckedTextView.setChecked(true);
			girlCheckedTextView.setChecked(false);
			sex = "1";
			break;
		case R.id.shanghu_girl:
			girlCheckedTextView.setChecked(true);
			boyCheckedTextView.setChecked(false);
			sex = "2";
			break;

		case R.id.shanghu_image:
			// Clears the previous photo path before picking, so saving before a new upload
			// finishes sends an empty photo.
			tuPianUrlString = "";
			mChoosePic.getPic();
			break;

		// 保存信息

		case R.id.shanghuinfo_baocun:
			// The demo account cannot save; every other account goes through validation in
			// resetShanghuInfo.
			if (isDemo) {
				Toast.makeText(ShangHuInfoActivity.this, "演示账户无法修改账户信息",
						Toast.LENGTH_SHORT).show();
			} else {
				resetShanghuInfo();
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancels every request still tagged with this class, so their callbacks do not touch the
		// destroyed views.
		OkHttpUtils.getInstance().cancelTag(ShangHuInfoActivity.class);
	}

}
