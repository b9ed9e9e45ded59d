/*
 * Settings screen that routes each row to another screen or action, with one click handler for
 * every id in the ids array. The peizhi row is hidden unless the config extra is 1. Quitting
 * clears the stored token, stops location and push, and restarts the task at LoginActivity.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;
import com.evsatro.boolthprint.EvsaTroPrint;

/**
 * 设置（extra config：1 = 可以配置打印内容）
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        ((TextView) findViewById(R.id.head_titleView)).setText("设置");
        // Every id here gets this activity as its click listener; a row left out of the array
        // would not respond.
        int[] ids = {R.id.head_back_button, R.id.setup_xiugaimima, R.id.setup_peizhi, R.id.setup_print,
                R.id.setup_help, R.id.setup_wendang, R.id.setup_feedback, R.id.setup_quit};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // A missing extra reads as 0, so the row is hidden by default.
        if (getIntent().getIntExtra("config", 0) != 1) {
            findViewById(R.id.setup_peizhi).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.setup_xiugaimima:
                startActivity(new Intent(this, XiugaimimaActivity.class));
                break;
            case R.id.setup_peizhi:
                // Started for a result with request code 1002.
                startActivityForResult(new Intent(this, PeiZhiActivity.class), 1002);
                break;
            case R.id.setup_print:
                new EvsaTroPrint(this).openConnectBTPrinterPage();
                break;
            case R.id.setup_help:
                startActivity(new Intent(this, HelpInfoActivity.class));
                break;
            case R.id.setup_wendang:
                startActivity(new Intent(this, WenDangActivity.class));
                break;
            case R.id.setup_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setup_quit:
                quitLogin();
                break;
            default:
                break;
        }
    }

    private void quitLogin() {
        // token is removed while jizhulogin and isrelogin are set to true; commit writes
        // synchronously, so the values are stored before LoginActivity starts.
        getSharedPreferences("runfastpeisong", MODE_PRIVATE).edit().putBoolean("jizhulogin", true)
                .putBoolean("isrelogin", true).remove("token").commit();
        RunFastApplication.getAppInstance().qiutLocation();
        // stopPush is called only while push is still running.
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so back
        // cannot return to the screens used while logged in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
