/*
 * Resets a password by phone in three network steps, each run through a main-looper handler keyed
 * by the GET_* codes. Creation schedules an image challenge, whose response shows the picture and
 * stores its vid. Sending the SMS posts the phone, vid and typed image code. The reset posts the
 * phone, the new password and the SMS code. The reset button is disabled when tapped and
 * resetButton re-enables it on every outcome.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.myview.TimeView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private EditText phonenuber;
	private ImageView codeButton;
	private EditText yanzhengEditText;
	private EditText mima;
	private EditText chongfumima;
	private Button zhaohui;
	private String getCode = null;
	/**
	 * The id of the current image challenge. It stays empty until the first image response, and
	 * sendShortMessage sends nothing while it is empty.
	 */
	private String vid = "";
	private EditText duanxin;
	private TimeView sendduanxin;
	private String passWord;
	private TextView zhuche;
	private String phoneNumber;

	private Handler mHandler;
	private final int GET_JIAOYAN = 101;
	private final int GET_MESSAGE = 102;
	private final int GET_ZHUCHE = 104;
	private String jiaoYanMa,getcode;
	private String shortMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		init();
		inithandler();
		// The first image challenge is requested one second after creation.
		mHandler.sendEmptyMessageDelayed(GET_JIAOYAN, 1000);
	}

	/**
	 * 初始化相关控件
	 */
	private void init() {
		backButton = (Button) findViewById(R.id.find_back);
		codeButton = (ImageView) findViewById(R.id.find_code);
		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		phonenuber = (EditText) findViewById(R.id.find_phone);
		yanzhengEditText = (EditText) findViewById(R.id.find_jiaoyan);
		zhaohui = (Button) findViewById(R.id.find);
		zhaohui.setOnClickListener(this);
		duanxin = (EditText) findViewById(R.id.find_duanxin);
		mima = (EditText) findViewById(R.id.find_mima);
		chongfumima = (EditText) findViewById(R.id.find_chongfu);
		sendduanxin = (TimeView) findViewById(R.id.find_sendmessage);
		sendduanxin.setOnClickListener(this);
		mima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		chongfumima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		zhuche = (TextView) findViewById(R.id.find_zhuche);
		zhuche.setOnClickListener(this);

	}

	/**
	 * 初始化handler
	 */
	private void inithandler() {
		// Each message code runs one request method on the UI thread, so clicks only post codes.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 获得校验码
				case GET_JIAOYAN:
					sendJiaoYanMa();
					break;
				// 发送短信验证码
				case GET_MESSAGE:
					sendShortMessage();
					break;
				case GET_ZHUCHE:
					findPwd();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Restores the label and clickability changed in onClick; findPwd calls it on every failure
	 * path and on success.
	 */
	private void resetButton() {
		zhaohui.setText("重置密码");
		zhaohui.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回前一个页面
		case R.id.find_back:
			finish();
			break;
		// 获得校验码
		case R.id.find_code:
			// Tapping the image fetches a new challenge, replacing both the picture and vid.
			mHandler.sendEmptyMessage(GET_JIAOYAN);
			break;
		// 找回密码按钮
		case R.id.find:
			// The button is disabled before the request so repeated taps cannot submit twice until
			// resetButton runs.
			zhaohui.setText("正在重置中...");
			zhaohui.setClickable(false);
			mHandler.sendEmptyMessage(GET_ZHUCHE);
			break;
		// 发送短信验证码
		case R.id.find_sendmessage:
			mHandler.sendEmptyMessage(GET_MESSAGE);
			// Moves focus to the SMS code field while the request is sent.
			duanxin.requestFocus();
			break;
		case R.id.find_zhuche:
			Intent intent = new Intent(FindPwdActivity.this, ZhuCheActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图形校验码
	 */
	private void sendJiaoYanMa() {
		if (HttpGetUtils.isOpenNetwork(FindPwdActivity.this)) {
			OkHttpUtils.get().url("https://api.courier-app.example/Api/Verify/getImageVerify").headers(CommonUtils.getHeader())
					.tag(FindPwdActivity.class).build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							CommonUtils.toast("沒有获取数据，请重新获取！");
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONObject imaJsonObjec = jsonObject.getJSONObject("data");

								if (imaJsonObjec != null) {
									String baseString = imaJsonObjec.getString("image");
									// Only strings longer than 22 characters are shown, with the
									// first 22 characters dropped; a shorter value keeps the old
									// picture, though vid is still updated.
									if (baseString.length() > 22) {
										String temp = baseString.substring(22, baseString.length());
										getPic(temp);
									}
									// Overwritten on each response, so the SMS request pairs the
									// typed code with the latest challenge.
									vid = "";
									vid = imaJsonObjec.getString("vid");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else {
			CommonUtils.toast("无网络连接，请连接网络后重试！");
		}
	}

	/**
	 * 显示验证码
	 */
	@SuppressLint("NewApi")
	private void getPic(String string) {
		byte[] bytes = Base64.decode(string, android.util.Base64.DEFAULT);
		// The decoded bytes become the bitmap; BitmapFactory returns null for bytes it cannot
		// decode, and that null is passed to the image view.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		codeButton.setImageBitmap(bitmap);
	}

	/**
	 * 发送短信
	 */
	private void sendShortMessage() {
		if (HttpGetUtils.isOpenNetwork(FindPwdActivity.this)) {
			String dianhuaString = phonenuber.getText().toString().trim();
			String v_code = yanzhengEditText.getText().toString().trim();
			// An empty image code stops with a toast; the phone field is not checked before
			// sending.
			if (v_code.equals("")) {
				Toast.makeText(FindPwdActivity.this, "请填写图形校验码！", Toast.LENGTH_SHORT).show();
			} else if (vid != "") {
				OkHttpUtils.post().url("https://api.courier-app.example/Api/Verify/sendMessage").tag(FindPwdActivity.class).headers(CommonUtils.getHeader())
						.addParams("tel", dianhuaString).addParams("vid", vid)
						.addParams("image_code", v_code).addParams("mess_type", "2").addParams("login_terminal", "1").build()
						.execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								CommonUtils.toast("网络错误，请重试");
							}

							@Override
							public void onResponse(String response, int id) {
								try {
									JSONObject reJsonObject = new JSONObject(response);
									if (reJsonObject.getInt("code") == 200) {
										CommonUtils.toast("短信发送成功");
										// daoJiShi is called on the send view only after code 200,
										// never on failure.
										sendduanxin.daoJiShi();
									}else {
										String messageString = reJsonObject.getString("message");
										CommonUtils.toast(messageString);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	/**
	 * 找回密码
	 */
	private void findPwd() {
		// 检查网络
		if(HttpGetUtils.isOpenNetwork(RunFastApplication.getAppInstance())){
			 String v_code = yanzhengEditText.getText().toString().trim();
		   	 String dianhuaString = phonenuber.getText().toString().trim();
		   	 String duanxinString = duanxin.getText().toString().trim();
		   	 String mimaString = mima.getText().toString().trim();
		   	 String chong = chongfumima.getText().toString().trim();
		   	 // Checks run in this order: all five fields non-empty, phone exactly 11 characters,
		   	 // both passwords equal, password at least 6 characters. For example, "123456" passes
		   	 // the length check and "12345" fails it. Each failure re-enables the button and shows
		   	 // a toast.
		   	 if(v_code.equals("")||dianhuaString.equals("")||duanxinString.equals("")||mimaString.equals("")||chong.equals("")){
		   		resetButton();
		     	CommonUtils.toast("请把信息填写完整");
		     }else{
		    	// 判断账号是否11位
		     	   if(dianhuaString.length() != 11){
		     		  resetButton();
		     		  CommonUtils.toast("电话号码格式不对，请重新输入!");
		     		  
		    	// 密码重复
		     	   }else if(!(mimaString.equals(chong))){
		     		  resetButton();
		     		   CommonUtils.toast("两次密码不匹配，请重新输入！");
		     		   
		     	   }else if (mimaString.length()<6) {
							resetButton();
						   CommonUtils.toast("密码长度需大于6位！");
					
		     		   // 访问网络
				   }else{
					   // The image code is required above but only the phone, password and SMS
					   // code are posted here.
					   OkHttpUtils.post().url("https://api.courier-app.example/Api/Auth/forgetPassword").headers(CommonUtils.getHeader())
								.tag(FindPwdActivity.class).addParams("tel", dianhuaString)
								.addParams("password", mimaString).addParams("code", duanxinString).addParams("login_terminal", "1").build()
								.execute(new StringCallback() {

									@Override
									public void onError(Call call, Exception e, int id) {
										resetButton();
										CommonUtils.toast("网络错误，请重试");
									}

									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											if (jsonObject.getInt("code") == 200) {
												// On success the button is restored and the screen
												// closes.
												resetButton();
												CommonUtils.toast("密码重置成功！");
												finish();
											}else {
												resetButton();
												CommonUtils.toast(jsonObject.getString("message"));
											}
										} catch (JSONException e) {
											// A malformed response also re-enables the button, so
											// the user can retry.
											resetButton();
											e.printStackTrace();
										}
									}
								});
				   }
		     }
		}else{
			resetButton();
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	    
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any image, SMS or reset request still pending under this class tag.
		OkHttpUtils.getInstance().cancelTag(FindPwdActivity.class);
	}
}
