/*
 * Feedback screen whose shown behaviour is setting the header title to "意见反馈" and finishing when
 * the header back button is tapped.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
	private Button back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		init();
	}

	/**
	 * 初始化相关控件
	 */
	private void init() {
 		title = (TextView) findViewById(R.id.head_titleView);
 		title.setText("意见反馈");
		back = (Button) findViewById(R.id.head_back_button);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
