/*
 * Shows the order-pickup menu screen and routes each tap in onClick by view id. The header back
 * button closes the screen, one button opens ChooseMerchantActivity, and the other opens the
 * CaptureActivity scanner.
 */
package com.evsatro.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.zbar.lib.CaptureActivity;

public class GetOrderActivity extends BaseActivity implements View.OnClickListener {

    private Button back;
    private Button handorder;
    private Button scannerorder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // ahead of setContentView; the layout supplies its own header views instead.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getorder);
        TextView title = (TextView)findViewById(R.id.head_titleView);
        title.setText("录码取单");
        back = (Button) findViewById(R.id.head_back_button);
        back.setOnClickListener(this);
        handorder = (Button)findViewById(R.id.getorder_handorder);
        handorder.setOnClickListener(this);
        scannerorder = (Button)findViewById(R.id.getorder_scannerorder);
        scannerorder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.head_back_button:
                finish();
                break;
            case R.id.getorder_handorder:
                Intent intent = new Intent(this,ChooseMerchantActivity.class);
                startActivity(intent);
                break;
            case R.id.getorder_scannerorder:
                Intent intentcapture = new Intent(this, CaptureActivity.class);
                // The scanner is started with the boolean extra "istake" set to true, while the
                // other path passes no extras.
                intentcapture.putExtra("istake",true);
                startActivity(intentcapture);
                break;
        }

    }
}
