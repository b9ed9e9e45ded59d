/*
 * Shows two panels switched by a radio group: one turns typed text into an image in an ImageView
 * and sends that bitmap to the print helper, and one lists nearby teams fetched from the server.
 * onCreate wires the views and the print helper in init, then builds a main-looper handler. Each
 * onResume posts message 1, which starts the team request. A successful response stores the parsed
 * list in mlist and posts message 2, which binds a new NearAdapter to the list view. onDestroy
 * cancels every request tagged with this class and releases the print helper.
 */
package com.evsatro.runfast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.application.RunFastApplication;
import com.evsatro.boolthprint.EvsaTroPrint;
import com.evsatro.helperinfo.NearList;
import com.evsatro.helperinfo.NearTuandui;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.ErWeiMaHelper;
import com.evsatro.util.MyLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码生成
 * 
 */
public class ErWeiMaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static so the static show() can read it; init reassigns it, so it always refers to the views
	 * of the most recently created instance.
	 */
	private static EditText mEditText;
	private Button mButton;
	private Button printButton;
	public static ImageView minImageView;
	private MyLinearLayout mLinearLayout;
	/**
	 * Initialised in init and released in onDestroy; the print button hands bitmaps to it.
	 */
	private EvsaTroPrint mDianPrint;

	public RadioGroup mRadioGroup;
	private LinearLayout erweimaLayout;
	private LinearLayout fujinLayout;

	private ListView fujinListView;
	private NearAdapter nearAdapter;
	/**
	 * Starts as an empty list, so message 2 binds nothing until a response replaces it.
	 */
	private ArrayList<NearList> mlist;
	/**
	 * Created by inithandler right after init; onResume posts to it, so it has to exist before the
	 * first resume.
	 */
	Handler mHandler;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		init();
		inithandler();
	}

	/**
	 * 初始化handler
	 */
	private void inithandler() {
		// Bound to the main looper, so both cases touch views on the UI thread. Case 1 fetches the
		// data and case 2 binds it, which keeps adapter changes inside the handler.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (HttpGetUtils.isOpenNetwork(RunFastApplication.getAppInstance())) {
						// The class tag lets onDestroy cancel this request if the screen closes
						// first.
						OkHttpUtils.get().url("https://api.courier-app.example/Api/Team/getNearTeam").headers(CommonUtils.getHeader()).tag(ErWeiMaActivity.class)
								.build().execute(new StringCallback() {

									// Failures are ignored, so the list keeps whatever it showed
									// before.
									@Override
									public void onError(Call call, Exception e, int id) {

									}

									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											// Only code 200 is parsed. A missing "code" or "data"
											// key throws a JSONException, which is only printed,
											// so nothing changes on screen.
											if (jsonObject.getInt("code") == 200) {
												JSONObject dataJsonObject = jsonObject.getJSONObject("data");
												String tempdataString = dataJsonObject.toString();
												Gson gson = new Gson();
												NearTuandui nearTuandui = gson.fromJson(tempdataString,
														NearTuandui.class);
												if (nearTuandui != null) {
													// The list is swapped first and binding is deferred
													// to case 2; a null parse result leaves the old list
													// in place.
													mlist = nearTuandui.getList();
													mHandler.sendEmptyMessage(2);
												}
											} else {
												Toast.makeText(ErWeiMaActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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

				case 2:
					// A null or empty list leaves the current adapter untouched, so an empty
					// result does not clear the screen.
					if (mlist != null && !mlist.isEmpty()) {
						// A fresh adapter is built on every refresh instead of notifying the old
						// one.
						nearAdapter = new NearAdapter(mlist);
						fujinListView.setAdapter(nearAdapter);
					}
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		mImageLoader = new ImageLoader(ErWeiMaActivity.this);
		mDianPrint = new EvsaTroPrint(ErWeiMaActivity.this);
		mDianPrint.printInit();// 连上保存的蓝牙打印机
		mLinearLayout = (MyLinearLayout) findViewById(R.id.erweima_layout);
		mLinearLayout.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.erweima_edittext);
		minImageView = (ImageView) findViewById(R.id.erweima_image);
		mButton = (Button) findViewById(R.id.erweima_back_button);
		mButton.setOnClickListener(this);
		printButton = (Button) findViewById(R.id.erweima_button);
		printButton.setOnClickListener(this);
		minImageView.setOnClickListener(this);
		erweimaLayout = (LinearLayout) findViewById(R.id.erweima_erweimapic);
		fujinLayout = (LinearLayout) findViewById(R.id.erweima_fujinliear);
		mRadioGroup = (RadioGroup) findViewById(R.id.erweima_radio);
		// Each choice shows its own panel and hides the other.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.erweima_chooseerweima:
					erweimaLayout.setVisibility(View.VISIBLE);
					fujinLayout.setVisibility(View.GONE);
					break;
				case R.id.erweima_choosefujin:
					fujinLayout.setVisibility(View.VISIBLE);
					erweimaLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		// Checked after the listener is set, so the listener runs and the image panel starts
		// visible.
		mRadioGroup.check(R.id.erweima_chooseerweima);
		fujinListView = (ListView) findViewById(R.id.erweima_fujinlist);
		mlist = new ArrayList<NearList>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The team list is refetched one second after every resume, so returning to the screen
		// refreshes it.
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onClick(View v) {
		// Read for every click but used only by the print branch.
		String str = mEditText.getText().toString();
		switch (v.getId()) {
		case R.id.erweima_back_button:
			finish();
			break;
		case R.id.erweima_layout:
			// Tapping the outer layout hides the soft keyboard opened by the text field.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			break;
		// 打印二维码
		case R.id.erweima_button:
			if (!TextUtils.isEmpty(str)) {
				// The image is regenerated from the current text first, so the printed bitmap
				// matches what was typed.
				show();// 打印当前输入的内容
				// Reads the bitmap back from the image view; if it is null, the user is asked to
				// tap again.
				Bitmap tempBitmap = ((BitmapDrawable) minImageView.getDrawable()).getBitmap();
				if (tempBitmap != null) {
					mDianPrint.sendMessage(tempBitmap);
				} else {
					Toast.makeText(ErWeiMaActivity.this, "请再点击一次", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ErWeiMaActivity.this, "请输入二维码参数", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public static void show() {
		String str = mEditText.getText().toString();
		ErWeiMaHelper.createImage(str, minImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both the team request and any contact requests from list rows, since they share
		// this tag.
		OkHttpUtils.getInstance().cancelTag(ErWeiMaActivity.class);
		mDianPrint.printUninit();
	}

	/**
	 * Adapter over the list passed in. getView recycles rows and resets every field in both
	 * branches, because a reused row may still show another team's state.
	 */
	private class NearAdapter extends BaseAdapter {

		private ArrayList<NearList> tempList;

		public NearAdapter(ArrayList<NearList> mlArrayList) {
			tempList = mlArrayList;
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler = null;
			// A new row is inflated once and its child views are cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(ErWeiMaActivity.this).inflate(R.layout.neartuanduiitem, null);
				viewHodler.mImageView = (ImageView) convertView.findViewById(R.id.nearitem_imageview);
				viewHodler.name = (TextView) convertView.findViewById(R.id.nearitem_name);
				viewHodler.shili = (TextView) convertView.findViewById(R.id.nearitem_shili);
				viewHodler.dizhi = (TextView) convertView.findViewById(R.id.nearitem_dizhi);
				viewHodler.lianxi = (Button) convertView.findViewById(R.id.nearitem_lianxi);

				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			final NearList nearList = tempList.get(position);
			// A non-empty photo path is appended to the image host. Otherwise the image is cleared
			// so a recycled row does not keep another team's photo.
			if (nearList.getPhoto() != null && !"".equals(nearList.getPhoto())) {
				mImageLoader.displayImg("http://img.courier-app.example" + nearList.getPhoto(), viewHodler.mImageView);
			} else {
				viewHodler.mImageView.setImageDrawable(null);
			}
			viewHodler.name.setText("名称：" + nearList.getTeam_name());
			// For example, 12 merchants and 5 couriers gives "实力：12商户，5配送员".
			viewHodler.shili.setText("实力：" + nearList.getMerchant_count() + "商户，" + nearList.getCourier_count() + "配送员");
			viewHodler.dizhi.setText("地址：" + nearList.getAddress());
			Button lianxi = viewHodler.lianxi;
			// "0" shows an active contact button; any other value shows the inactive cooperating
			// state.
			if (nearList.getConnected().equals("0")) {
				lianxi.setBackgroundResource(android.R.drawable.btn_default);// 复用的行可能是“合作中”
				lianxi.setText("联系");
				lianxi.setClickable(true);
				// A new listener is set on each bind and captures this row's nearList, so a tap
				// sends this team's id.
				lianxi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (HttpGetUtils.isOpenNetwork(RunFastApplication.getAppInstance())) {
							// The post sends type 1 and the team id, and uses the activity tag so
							// onDestroy can cancel it.
							OkHttpUtils.post().url("https://api.courier-app.example/Api/Common/connect").headers(CommonUtils.getHeader())
									.tag(ErWeiMaActivity.class).addParams("type", "1")
									.addParams("object_id", nearList.getTeam_id()).build().execute(new StringCallback() {
										
										@Override
										public void onError(Call call, Exception e, int id) {
											
										}
										
										@Override
										public void onResponse(String response, int id) {
											try {
												JSONObject reJsonObject = new JSONObject(response);
												if (reJsonObject.getInt("code") == 200) {
													CommonUtils.toast("消息发送成功");
												}else {
													String messageString = reJsonObject.getString("message");
													CommonUtils.toast(messageString);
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
				});
			} else {
				lianxi.setBackgroundResource(R.drawable.spinner);
				lianxi.setText("合作中");
				lianxi.setClickable(false);
			}
			return convertView;
		}

		private class ViewHodler {
			private ImageView mImageView;
			private TextView name;
			private TextView shili;
			private TextView dizhi;
			private Button lianxi;
		}
	}
}
