/*
 * Menu screen for taking in orders, with two routes. The manual button opens
 * ChooseCourierActivity. The scan button opens the barcode CaptureActivity with "istake" set to
 * false. Back finishes the screen.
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

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    private Button back,handorder,scannerorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordorder);
        ((TextView)findViewById(R.id.head_titleView)).setText("录码收单");
        back= (Button) findViewById(R.id.head_back_button);
        back.setOnClickListener(this);
        handorder= (Button) findViewById(R.id.recodeorder_handorder);
        handorder.setOnClickListener(this);
        scannerorder= (Button) findViewById(R.id.recodeorder_scannerorder);
        scannerorder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back_button:
                finish();
                break;
            case R.id.recodeorder_handorder:
                Intent intent=new Intent(this,ChooseCourierActivity.class);
                startActivity(intent);
                break;
            case R.id.recodeorder_scannerorder:
                Intent intentcapture=new Intent(this, CaptureActivity.class);
                // The "istake" extra set to false tells the shared capture screen that this scan
                // is for recording an order here, not the flow that passes true.
                intentcapture.putExtra("istake",false);
                startActivity(intentcapture);
                // Clicks from any other view match no case and are ignored.
                break;
        }
    }
}
