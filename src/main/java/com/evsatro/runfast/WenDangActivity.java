/*
 * Displays the activity_wendang layout with its shared header titled "接口文档"; the header's back
 * button is the only handled click and closes the screen with finish().
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;

public class WenDangActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView headTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wendang);
		init();
	}

	private void init() {
		backButton = (Button) this.findViewById(R.id.head_back_button);
		headTextView = (TextView) this.findViewById(R.id.head_titleView);
		backButton.setOnClickListener(this);
		headTextView.setText("接口文档");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_button:
			finish();
			break;
		default:
			break;
		}

	}
}
