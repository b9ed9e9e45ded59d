/*
 * Registration in three server calls whose order matters. An image code is fetched on start and on
 * every tap of the image, and it stores a vid. Sending the SMS requires the typed image code
 * together with that vid and the phone number. Registration then posts the phone number, password
 * and SMS code after local checks. Each request is tagged with the class and cancelled in
 * onDestroy. Each response needs code 200 to count as success; otherwise the server message is
 * shown.
 */
package com.evsatro.runfast;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.runfastpeisong.R;
import com.evsatro.myview.TimeView;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：图形校验码、短信验证码、两次密码（与找回密码同样的步骤）
 */
public class ZhuCheActivity extends BaseActivity implements View.OnClickListener {
    private ImageView codeImageView;
    private EditText phoneEditText;
    private EditText jiaoyanEditText;
    private EditText duanxinEditText;
    private EditText mimaEditText;
    private EditText chongfuEditText;
    private TimeView sendduanxin;
    /**
     * Starts empty and is replaced by the vid from each image-code response. An SMS requested
     * before the first response arrives is sent with an empty vid.
     */
    private String vid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuche);
        codeImageView = (ImageView) findViewById(R.id.zhuche_code);
        phoneEditText = (EditText) findViewById(R.id.zhuche_phone);
        jiaoyanEditText = (EditText) findViewById(R.id.zhuche_jiaoyan);
        duanxinEditText = (EditText) findViewById(R.id.zhuche_duanxin);
        mimaEditText = (EditText) findViewById(R.id.zhuche_mima);
        chongfuEditText = (EditText) findViewById(R.id.zhuche_chongfu);
        sendduanxin = (TimeView) findViewById(R.id.zhuche_sendmessage);
        // Set in code so both password fields mask their text whatever the layout declares.
        mimaEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        chongfuEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.zhuche_back).setOnClickListener(this);
        findViewById(R.id.zhuche).setOnClickListener(this);
        codeImageView.setOnClickListener(this);
        sendduanxin.setOnClickListener(this);
        // Fetched at once so an image code is shown before the user can send the SMS.
        sendJiaoYanMa();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuche_back:
                finish();
                break;
            case R.id.zhuche_code:
                sendJiaoYanMa();
                break;
            case R.id.zhuche_sendmessage:
                sendShortMessage();
                break;
            case R.id.zhuche:
                zhuche();
                break;
            default:
                break;
        }
    }

    /**
     * 获取图形校验码（data.image 为 data:image/png;base64, 开头的图片）
     */
    private void sendJiaoYanMa() {
        // Tapping the image calls this again. Each new response replaces both the picture and the
        // vid, so the typed code must match the latest image.
        OkHttpUtils.get().url("https://api.courier-app.example/Api/Verify/getImageVerify").tag(ZhuCheActivity.class)
                .build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("沒有获取数据，请重新获取！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            String image = data.getString("image");
                            // The first 22 characters are skipped as the data URI prefix named in
                            // the method comment, and the rest is decoded as Base64. Shorter
                            // strings leave the old picture, but the vid is still updated.
                            if (image.length() > 22) {
                                byte[] bytes = Base64.decode(image.substring(22), Base64.DEFAULT);
                                codeImageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                            }
                            vid = data.getString("vid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发送短信验证码（mess_type 1：注册）
     */
    private void sendShortMessage() {
        // Only the image code is checked locally. The phone number goes to the server as typed,
        // even if it is empty.
        String v_code = jiaoyanEditText.getText().toString().trim();
        if (v_code.equals("")) {
            CommonUtils.toast("请填写图形校验码！");
            return;
        }
        // mess_type 1 selects the registration SMS, and vid ties the typed image code to the image
        // that was fetched.
        OkHttpUtils.post().url("https://api.courier-app.example/Api/Verify/sendMessage").tag(ZhuCheActivity.class)
                .addParams("tel", phoneEditText.getText().toString().trim()).addParams("vid", vid)
                .addParams("image_code", v_code).addParams("mess_type", "1").addParams("login_terminal", "1")
                .build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络错误，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                CommonUtils.toast("短信发送成功");
                                // daoJiShi is called on the send button only after the server
                                // accepts the request.
                                sendduanxin.daoJiShi();
                            } else {
                                CommonUtils.toast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void zhuche() {
        String tel = phoneEditText.getText().toString().trim();
        String code = duanxinEditText.getText().toString().trim();
        String mima = mimaEditText.getText().toString().trim();
        String chong = chongfuEditText.getText().toString().trim();
        // The checks run in order and only the first failure is shown: missing fields, then a
        // phone length other than 11, then differing passwords, then a password shorter than 6.
        // For example, "12345" is rejected and "123456" passes.
        if (tel.equals("") || code.equals("") || mima.equals("") || chong.equals("")) {
            CommonUtils.toast("请把信息填写完整");
        } else if (tel.length() != 11) {
            CommonUtils.toast("电话号码格式不对，请重新输入!");
        } else if (!mima.equals(chong)) {
            CommonUtils.toast("两次密码不匹配，请重新输入！");
        } else if (mima.length() < 6) {
            CommonUtils.toast("密码长度需大于6位！");
        } else {
            // Only the phone number, password and SMS code are sent. The image code and vid are
            // used only by the SMS step.
            OkHttpUtils.post().url("https://api.courier-app.example/Api/Auth/register").tag(ZhuCheActivity.class)
                    .addParams("tel", tel).addParams("password", mima).addParams("code", code)
                    .addParams("login_terminal", "1").build().execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            CommonUtils.toast("网络错误，请重试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") == 200) {
                                    CommonUtils.toast("注册成功，请登录");
                                    // Closes registration and returns to the screen that opened
                                    // it, where the user can log in.
                                    finish();
                                } else {
                                    CommonUtils.toast(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three request types share this tag, so any request still pending is dropped and its
        // callback never touches the destroyed views.
        OkHttpUtils.getInstance().cancelTag(ZhuCheActivity.class);
    }
}
