/*
 * Resets an account password in three steps that share state through fields and are all driven by
 * messages to mHandler. An image captcha is fetched 500 ms after start, or again when the image is
 * tapped; its decoded bitmap fills codeButton and its vid is kept. The SMS request sends the
 * phone, that vid and the typed image code. Submitting checks the form locally and then sends the
 * phone, the new password and the SMS code. Message 520 restores the submit button after each
 * outcome, and a successful reset wipes stored login data and restarts at the login screen.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.runfastpeisong.R;
import com.evsatro.myview.TimeView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class XiugaimimaActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	private Button back;
	private EditText phonenuber;
	private EditText yanzhengEditText;
	private TimeView sendduanxin;
	private Button xiugaimimaButton;
	private EditText duanxin;
	private EditText mima;
	private EditText chongfumima;
	private Handler mHandler;
	private String jiaoYanMa;
	private String phoneNumber;
	private String shortMessage;
	private String passWord;
	private ImageView codeButton;
	private String phonenumber;
	private String getCode = null;
	private String vid = "";
	private final int GET_JIAOYAN = 101;// 校验码
	private final int GET_MESSAGE = 102;// 短信提交
	private final int GET_xiugaimima = 104;// 修改密碼

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaimima);
		init();
		inithandler();
		// inithandler has to run before this line, because the delayed first captcha fetch is
		// posted to mHandler.
		mHandler.sendEmptyMessageDelayed(GET_JIAOYAN, 500);
	}

	private void inithandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_JIAOYAN:
					sendJiaoYanMa();
					break;
				case GET_MESSAGE:
					sendShortMessage();
					break;
				case GET_xiugaimima:
					sendxiugaimima();
					break;
				// Undoes the disabling done in onClick; each branch of sendxiugaimima and of its
				// callbacks posts 520, so the button is always re-enabled.
				case 520:
					xiugaimimaButton.setText("重置密码");
					xiugaimimaButton.setClickable(true);
					break;

				default:
					break;
				}

			}

		};

	}

	private void init() {
		back = (Button) findViewById(R.id.xiugaimima_back);
		back.setOnClickListener(this);
		phonenuber = (EditText) findViewById(R.id.xiugaimima_phone);
		yanzhengEditText = (EditText) findViewById(R.id.xiugaimima_jiaoyan);
		codeButton = (ImageView) findViewById(R.id.xiugaimima_code);
		codeButton.setOnClickListener(this);
		xiugaimimaButton = (Button) findViewById(R.id.xiugaimima);
		xiugaimimaButton.setOnClickListener(this);
		duanxin = (EditText) findViewById(R.id.xiugaimima_duanxin);
		mima = (EditText) findViewById(R.id.xiugaimima_mima);
		chongfumima = (EditText) findViewById(R.id.xiugaimima_chongmima);
		sendduanxin = (TimeView) findViewById(R.id.xiugaimima_faduanxin);
		sendduanxin.setOnClickListener(this);
		// Both password fields mask their input as text passwords.
		mima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		chongfumima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiugaimima_back:
			finish();
			break;
		case R.id.xiugaimima_code:
			mHandler.sendEmptyMessage(GET_JIAOYAN);
			break;
		case R.id.xiugaimima_faduanxin:
			mHandler.sendEmptyMessage(GET_MESSAGE);
			break;
		case R.id.xiugaimima:
			// The button is disabled before the submit message is queued, so repeated taps cannot
			// queue another reset until 520 arrives.
			xiugaimimaButton.setText("正在重置密码中...");
			xiugaimimaButton.setClickable(false);
			mHandler.sendEmptyMessage(GET_xiugaimima);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取图形校验码
	 */
	private void sendJiaoYanMa() {
		if (HttpGetUtils.isOpenNetwork(this)) {
			OkHttpUtils.get().url("https://www.delivery-api.example/Api/Verify/getImageVerify")
					.headers(CommonUtils.getHeader())
					.tag(XiugaimimaActivity.class).build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							CommonUtils.toast("沒有获取数据，请重新获取！");
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject imaJsonObjec = new JSONObject(response);
								imaJsonObjec = imaJsonObjec.getJSONObject("data");
								if (imaJsonObjec != null) {
									String baseString = imaJsonObjec.getString("image");
									// Images of 22 characters or fewer are not shown, but vid is
									// still stored. For example, a 30-character value passes its
									// last 8 characters to getPic.
									if (baseString.length() > 22) {
										// 跳过前 22 个字符的图片前缀，剩下的是 Base64 数据
										String temp = baseString.substring(22, baseString.length());
										getPic(temp);
									}
									vid = "";
									// vid pairs the shown image with the code the user types;
									// fetching a new captcha replaces it, so an older image code
									// no longer matches.
									vid = imaJsonObjec.getString("vid");

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} else {
			CommonUtils.toast("无网络连接，请连接网络后重试！");
		}
	}

	private void sendShortMessage() {
		if (HttpGetUtils.isOpenNetwork(this)) {
			String dianhuaString = phonenuber.getText().toString().trim();
			String v_code = yanzhengEditText.getText().toString().trim();
			if (v_code.equals("")) {
				Toast.makeText(this, "请填写图形校验码！", Toast.LENGTH_SHORT).show();
			} else {
				// When this guard fails, the method returns without a request or a message.
				if (vid != "") {
					OkHttpUtils.post().url("https://www.delivery-api.example/Api/Verify/sendMessage")
							.headers(CommonUtils.getHeader())
							.tag(XiugaimimaActivity.class).addParams("tel", dianhuaString).addParams("vid", vid)
							.addParams("image_code", v_code).addParams("mess_type", "2")
							.addParams("login_terminal", "1").build().execute(new StringCallback() {

								@Override
								public void onError(Call call, Exception e, int id) {
									CommonUtils.toast("网络错误，请重试");
								}

								@Override
								public void onResponse(String response, int id) {
									try {
										JSONObject reJsonObject = new JSONObject(response);
										int code = reJsonObject.getInt("code");
										if (code == 200) {
											CommonUtils.toast("短信发送成功");
											// daoJiShi is called only after a 200 reply, not when
											// the server rejects the request.
											sendduanxin.daoJiShi();
										} else {
											String messageString = reJsonObject.getString("message");
											CommonUtils.toast(messageString);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

				}

			}
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}

	}

	/**
	 * 修改密码
	 */
	private void sendxiugaimima() {
		if (HttpGetUtils.isOpenNetwork(this)) {
			String v_code = yanzhengEditText.getText().toString().trim();
			String dianhuaString = phonenuber.getText().toString().trim();
			String duanxinString = duanxin.getText().toString().trim();
			String mimaString = mima.getText().toString().trim();
			String chong = chongfumima.getText().toString().trim();
			// Checks run in this order: all five fields filled, phone exactly 11 characters,
			// password at least 6 characters, both passwords equal. For example, "12345" fails the
			// length check and "123456" passes it. Each failure posts 520 and shows a toast.
			if (v_code.equals("") || dianhuaString.equals("") || duanxinString.equals("") || mimaString.equals("")
					|| chong.equals("")) {
				mHandler.sendEmptyMessage(520);
				Toast.makeText(this, "请把信息填写完整", Toast.LENGTH_SHORT).show();
			} else {
				if (dianhuaString.length() != 11) {
					mHandler.sendEmptyMessage(520);
					Toast.makeText(this, "电话号码格式不对，请重新输入!", Toast.LENGTH_SHORT).show();
				} else {
					if (mimaString.length() < 6) {
						mHandler.sendEmptyMessage(520);
						Toast.makeText(this, "密码长度需大于6位！", Toast.LENGTH_SHORT).show();
					} else {
						if (mimaString.equals(chong)) {
							// The reset request carries only the phone, new password and SMS code;
							// the image code and vid are used only by the SMS step.
							OkHttpUtils.post().url("https://www.delivery-api.example/Api/Auth/updateAccount")
									.headers(CommonUtils.getHeader())
									.tag(XiugaimimaActivity.class).addParams("tel", dianhuaString)
									.addParams("password", mimaString).addParams("code", duanxinString)
									.addParams("login_terminal", "1").build().execute(new StringCallback() {

										@Override
										public void onError(Call call, Exception e, int id) {
											mHandler.sendEmptyMessage(520);
											CommonUtils.toast("网络错误，请重试");
										}

										@Override
										public void onResponse(String response, int id) {
											try {
												JSONObject teJsonObject = new JSONObject(response);
												int code = teJsonObject.getInt("code");

												if (code == 200) {
													mHandler.sendEmptyMessage(520);
													CommonUtils.toast("修改密码成功");
													// After a successful reset the stored session is
													// dropped and the user must log in again.
													quitLogin();
												} else {
													mHandler.sendEmptyMessage(520);
													CommonUtils.toast(teJsonObject.getString("message"));
												}
											} catch (JSONException e) {
												mHandler.sendEmptyMessage(520);
												e.printStackTrace();
											}
										}
									});

						} else {
							mHandler.sendEmptyMessage(520);
							Toast.makeText(this, "两次密码不匹配，请重新输入！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}

		} else {
			mHandler.sendEmptyMessage(520);
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	private void quitLogin() {
		SharedPreferences msPreferences = getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = msPreferences.edit();
		// Clears every key in the runfastpeisong preferences, not only the password; commit writes
		// the change before the method goes on.
		editor.clear();
		editor.commit();
		// Push is stopped only when it is still running.
		if (!JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.stopPush(getApplicationContext());
		}
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK clears the task's existing activities, so Back cannot return to
		// screens of the old session.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private void getPic(String string) {
		byte[] input = Base64.decode(string, Base64.DEFAULT);
		// BitmapFactory returns null for bytes it cannot decode, in which case
		// setImageBitmap(null) leaves the image view empty.
		final Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
		// The image view is updated through runOnUiThread, whatever thread the response callback
		// runs on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				codeButton.setImageBitmap(bitmap);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels captcha, SMS and reset requests still running under this class's tag.
		OkHttpUtils.getInstance().cancelTag(XiugaimimaActivity.class);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
