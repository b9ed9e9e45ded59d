/*
 * A login screen for a phone number and password, with links to password recovery and
 * registration. login checks that both trimmed fields are filled in, then posts them with terminal
 * 1. On code 200 it saves the returned token in the shared preferences, opens MainActivity and
 * closes itself. Any other code shows the server's message. A JSON error is only logged, so the
 * user sees nothing.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.example.runfastpeisong.R;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号 + 密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEditText = (EditText) findViewById(R.id.login_phone);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_findpwd).setOnClickListener(this);
        findViewById(R.id.login_zhuche).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.login_findpwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.login_zhuche:
                startActivity(new Intent(this, ZhuCheActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        String tel = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // Stops before any request when either field is empty after trimming.
        if (tel.equals("") || password.equals("")) {
            CommonUtils.toast("请输入手机号和密码");
            return;
        }
        OkHttpUtils.post().url("https://www.courier-api.example/Api/Auth/login").tag(LoginActivity.class)
                .addParams("tel", tel).addParams("password", password).addParams("login_terminal", "1")
                .build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络错误，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing code, data object or token throws, so no token is saved
                            // and the screen stays open. commit writes the preferences
                            // synchronously, so the token is stored before MainActivity starts.
                            if (jsonObject.getInt("code") == 200) {
                                // 记住登录：StartActivity 下次直接进入 MainActivity
                                getSharedPreferences("runfastpeisong", MODE_PRIVATE).edit()
                                        .putString("token", jsonObject.getJSONObject("data").getString("token"))
                                        .putBoolean("jizhulogin", false).putBoolean("isrelogin", false).commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending login so its callback cannot start MainActivity after this screen is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(LoginActivity.class);
    }
}
