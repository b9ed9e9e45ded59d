/*
 * Collects a top-up amount and hands it to ReserveActivity.wxPay on a new thread; the only check
 * made here is that the trimmed text is not empty.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.example.runfastpeisong.R;
import com.evsatro.util.CommonUtils;

/**
 * 在线充值：输入金额后用微信支付（ReserveActivity.wxPay，需在子线程调用）
 */
public class LineMoneyActivity extends BaseActivity implements View.OnClickListener {

    private EditText moneyEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linemoney);
        moneyEditText = (EditText) findViewById(R.id.linemoney_money);
        findViewById(R.id.head_back_button).setOnClickListener(this);
        findViewById(R.id.linemoney_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.linemoney_pay:
                final String price = moneyEditText.getText().toString().trim();
                // Apart from emptiness nothing is checked; the trimmed text is passed to wxPay as
                // typed.
                if (price.isEmpty()) {
                    CommonUtils.toast("请输入充值金额");
                    break;
                }
                // wxPay runs off the main thread, as the class comment requires, and each tap
                // starts another thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReserveActivity.wxPay(price, LineMoneyActivity.this);
                    }
                }).start();
                break;
        }
    }
}
