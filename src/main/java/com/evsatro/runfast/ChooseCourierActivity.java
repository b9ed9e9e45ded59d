/*
 * A screen where a courier types an order number and takes over that order from another courier. A
 * non-empty trimmed number is posted to the transfer endpoint. The activity closes on code 200;
 * otherwise the server's message is shown. Pending requests are cancelled by class tag when the
 * activity is destroyed.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 录码收单的手动一侧：输入其他配送员转来的订单号，接过订单（与扫码的 ScannerPopwindow 相同的 scanTransferOrder）
 */
public class ChooseCourierActivity extends BaseActivity implements View.OnClickListener {
    private EditText orderEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecourier);
        ((TextView) findViewById(R.id.head_titleView)).setText("手动收单");
        findViewById(R.id.head_back_button).setOnClickListener(this);
        findViewById(R.id.choosecourier_ok).setOnClickListener(this);
        orderEditText = (EditText) findViewById(R.id.choosecourier_edittext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.choosecourier_ok:
                String tradeNo = orderEditText.getText().toString().trim();
                // Only an empty value after trimming is rejected here. Any other format is left
                // for the server to check.
                if (tradeNo.isEmpty()) {
                    CommonUtils.toast("请输入单号");
                } else {
                    takeOrder(tradeNo);
                }
                break;
        }
    }

    private void takeOrder(String tradeNo) {
        OkHttpUtils.post().url("https://www.delivery.example/Api/Order/scanTransferOrder")
                .headers(CommonUtils.getHeader()).addParams("trade_no", tradeNo)
                .tag(ChooseCourierActivity.class).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("网络错误，请重试");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resultJsonObject = new JSONObject(response);
                    // optInt yields 0 when the code is missing, so such a reply goes to the else
                    // branch and shows the message, or an empty string.
                    if (resultJsonObject.optInt("code") == 200) {
                        CommonUtils.toast("接单成功");
                        finish();
                    } else {
                        CommonUtils.toast(resultJsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is reported the same way as a transport failure.
                    CommonUtils.toast("网络错误，请重试");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by class tag stops callbacks from calling finish or showing toasts after the
        // screen is gone.
        OkHttpUtils.getInstance().cancelTag(ChooseCourierActivity.class);
    }
}
