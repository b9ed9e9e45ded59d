/*
 * Lets the user choose which customer fields and order fields to show, plus one extra on/off
 * option, and saves the choice to the "runfastpeisong" preferences. init reads two '@'-separated
 * label strings, "userstring" and "orderstring", and setCheck ticks each box whose label appears
 * in them. onClick toggles a box. The save button calls setData, which rebuilds both strings from
 * the ticked boxes, commits, and finishes with result code 1002. The back button returns the same
 * code without saving.
 */
package com.evsatro.runfast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.example.runfastpeisong.R;

public class PeiZhiActivity extends BaseActivity implements View.OnClickListener {
	// 设置的控件
	private CheckedTextView tianjia, xingming, xingbie, neirong, danhao,
			laiyuan, beizhu, biaoshi;
	private Button mButton,backButton;
	/**
	 * Labels split from "userstring". By default this gives four customer labels, of which
	 * setCheck recognises only the name and gender labels.
	 */
	private String[] peisongStrings;
	/**
	 * Labels split from "orderstring". An empty stored value splits to one empty label, which
	 * matches no box.
	 */
	private String[] orderStrings;
	private StringBuffer shizhi;
	private StringBuffer order;
	// 保存string
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		init();
		setCheck();
	};

	private void init() {
		tianjia = (CheckedTextView) findViewById(R.id.tianjia);
		xingming = (CheckedTextView) findViewById(R.id.xingming);
		xingbie = (CheckedTextView) findViewById(R.id.xingbie);
		neirong = (CheckedTextView) findViewById(R.id.neirong);
		danhao = (CheckedTextView) findViewById(R.id.danhao);
		laiyuan = (CheckedTextView) findViewById(R.id.laiyuan);
		beizhu = (CheckedTextView) findViewById(R.id.beizhu);
		biaoshi = (CheckedTextView) findViewById(R.id.biaoshi);
		mButton = (Button) findViewById(R.id.baocun);
		backButton= (Button) findViewById(R.id.head_back_button);
		tianjia.setOnClickListener(this);
		xingming.setOnClickListener(this);
		xingbie.setOnClickListener(this);
		neirong.setOnClickListener(this);
		danhao.setOnClickListener(this);
		laiyuan.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		biaoshi.setOnClickListener(this);
		mButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mSharedPreferences = getSharedPreferences("runfastpeisong",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		peisongStrings = (mSharedPreferences.getString(
				"userstring",
				"客户姓名:@客户电话:@客户地址:@客户坐标:"))
				.split("@");
		orderStrings = (mSharedPreferences.getString("orderstring", ""))
				.split("@");
	}

	private void setCheck() {
		for (int i = 0; i < peisongStrings.length; i++) {
			if (peisongStrings[i].equals("客户姓名:")) {
				xingming.setChecked(true);
			}
			if (peisongStrings[i].equals("客户性别:")) {
				xingbie.setChecked(true);
			}
		}
		for (int i = 0; i < orderStrings.length; i++) {
			if (orderStrings[i].equals("订单内容:")) {
				neirong.setChecked(true);
			}
			if (orderStrings[i].equals("订单单号:")) {
				danhao.setChecked(true);
			}
			if (orderStrings[i].equals("订单来源:")) {
				laiyuan.setChecked(true);
			}
			if (orderStrings[i].equals("订单备注:")) {
				beizhu.setChecked(true);
			}
			if (orderStrings[i].equals("订单标识:")) {
				biaoshi.setChecked(true);
			}
		}
		// The tianjia box is stored as its own boolean rather than as a label, and is ticked when
		// the key has never been saved.
		tianjia.setChecked(mSharedPreferences.getBoolean("tianjia", true));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tianjia:
			tianjia.setChecked(tianjia.isChecked() ? false : true);
			break;
		case R.id.xingming:
			xingming.setChecked(xingming.isChecked() ? false : true);
			break;
		case R.id.xingbie:
			xingbie.setChecked(xingbie.isChecked() ? false : true);
			break;
		case R.id.neirong:
			neirong.setChecked(neirong.isChecked() ? false : true);
			break;
		case R.id.danhao:
			danhao.setChecked(danhao.isChecked() ? false : true);
			break;
		case R.id.laiyuan:
			laiyuan.setChecked(laiyuan.isChecked() ? false : true);
			break;
		case R.id.beizhu:
			beizhu.setChecked(beizhu.isChecked() ? false : true);
			break;
		case R.id.biaoshi:
			biaoshi.setChecked(biaoshi.isChecked() ? false : true);
			break;
		case R.id.head_back_button:
			Intent intent=new Intent();
			// Back returns the same result code as a save, but with nothing written, so the caller
			// cannot tell the two apart by the code.
			setResult(1002,intent);
			finish();
			break;
		case R.id.baocun:
			setData();
			break;

		default:
			break;
		}
	}

	public void setData() {
		shizhi = null;
		order = null;
		shizhi = new StringBuffer();
		order = new StringBuffer();
		if (xingming.isChecked()) {
			shizhi.append("客户姓名:@");
		}
		if (xingbie.isChecked()) {
			shizhi.append("客户性别:@");
		}
		if (neirong.isChecked()) {
			order.append("订单内容:@");
		}
		if (danhao.isChecked()) {
			order.append("订单单号:@");
		}
		if (laiyuan.isChecked()) {
			order.append("订单来源:@");
		}
		if (beizhu.isChecked()) {
			order.append("订单备注:@");
		}
		if (biaoshi.isChecked()) {
			order.append("订单标识:@");
		}
		if (tianjia.isChecked()) {
			editor.putBoolean("tianjia", true);
		} else if (!tianjia.isChecked()) {
			editor.putBoolean("tianjia", false);
		}
		if (!TextUtils.isEmpty(shizhi.toString())) {
			String temp = shizhi.toString();
			String str = temp.substring(0, temp.length() - 1);
			editor.putString("userstring", str);
		} else {
			editor.putString("userstring", "");
		}
		if (!TextUtils.isEmpty(order.toString())) {
			String temp = order.toString();
			String str = temp.substring(0, temp.length() - 1);
			editor.putString("orderstring", str);
		} else {
			editor.putString("orderstring", "");
		}
		// commit writes synchronously before finish, so the caller reading the preferences after
		// result 1002 sees the new values.
		editor.commit();
		Intent intent=new Intent();
		setResult(1002,intent);
		finish();
	}

}
