/*
 * Shows phone-setup instructions chosen by the device maker. onCreate compares Build.MANUFACTURER
 * case-insensitively against a fixed set of maker names. It loads that maker's layout and sets a
 * matching header title. Any maker not listed falls back to the second branch's layout with a
 * generic title. Every layout used must contain head_titleView and head_back_button.
 */
package com.evsatro.runfast;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;

 public class PhoneSetUpActivity extends BaseActivity {
    private Button backButton;
    private TextView headtitleTextView;
    private String phoneManu ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneManu= Build.MANUFACTURER;
        // Only the first matching branch runs. The sixth branch accepts either of two spellings.
        if (phoneManu.equalsIgnoreCase("HUAWEI")) {
            setContentView(R.layout.activity_phonesetup_huawei);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("华为手机设置");
        }else if (phoneManu.equalsIgnoreCase("OPPO")) {
            setContentView(R.layout.activity_phontsetup_oppo);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("OPPO手机设置");
        }else if (phoneManu.equalsIgnoreCase("VIVO")) {
            setContentView(R.layout.activity_phonesetup_vivo);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("VIVO手机设置");
        }else if (phoneManu.equalsIgnoreCase("Xiaomi")){
            setContentView(R.layout.activity_phonesetup_xiaomi);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("小米手机设置");
        }else if (phoneManu.equalsIgnoreCase("Meizu")){
            setContentView(R.layout.activity_phonesetup_meizu);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("魅族手机设置");
        }else if(phoneManu.equalsIgnoreCase("三星") || phoneManu.equalsIgnoreCase("SANSUNG")){
            setContentView(R.layout.activity_phonesetup_sansung);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("三星手机设置");
        } else{
            // Unlisted makers reuse the second branch's layout; only the title differs.
            setContentView(R.layout.activity_phontsetup_oppo);
            headtitleTextView = ((TextView) findViewById(R.id.head_titleView));
            headtitleTextView.setText("通用手机设置");
        }

        // Looked up after the layout is chosen, because it comes from whichever layout
        // setContentView loaded.
        backButton=(Button)findViewById(R.id.head_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
