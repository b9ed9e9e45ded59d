/*
 * Shows the details of one order, whose trade number comes in the launching intent's "trade_no"
 * extra. onCreate binds the views in init, then getInfo fetches the order over HTTP. On a 200 code
 * it converts the "data" object to AllorderInfo and fills the views in setViews. setViews also
 * wires the taps: each address opens DaoHangActivity with parsed coordinates, the detail image
 * opens AllorderDetailActivity with the whole order, and phone views show a confirmation dialog
 * before dialing. Requests are tagged with the class so that onDestroy can cancel any that are
 * still pending.
 */
package com.evsatro.runfast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看订单页面
 */
public class CheckNoticeOrderActivity extends BaseActivity {

	private Button peisongcall, kehucall, weizhijiankong;
	private TextView peisongyuan, title, timeView, kehuname, markcircle,
			shouldpay, shoudpaystyle, plam;
	private TextView dizhiTextView, kehudizhi;
	private ImageView mlLayout, tupian;
	private Button back;
	private TextView yunfeimon, songda, juli;
	private CheckBox mCheckBox;
	
	/*
	 * Activity开启时，调用onCreate()。 　　正常状态下会执行完onCreate()-onStart()-onResume()状态。
	 * 　　正常状态下finish()后会执行onPause()-onStop()-onDestroy()状态。 　　当内存不足的时候由于Activity优先级的问题，
	 * 正在Pause的Activity同样有可能直接被销毁。 　　当一个Activity处于Stoped状态的时候，系统有可能直接Kill掉这个Activity所处的进程。因此，Activity被再次回到时候，会执行onCreate()方法。
	 * 　　从Stoped状态到启动状态，有可能直接进入Resume状态。（少数情况下）。 　　当一个Activity处于Paused的状态的时候，系统也是可以直接Kill掉这个Activity所处的进程。
	 * 
	 * onCreate() 在Activity创建的时候执行onCreate()
	 * 
	 * 运行时状态转换如果一个Activity在动态运行图中，就会执行到onStart()
	 * 
	 * onResume()的工作状态一个Activity在这个时候会与用户进行交互
	 * onPause()的停止状态onPause()只是部分可以被看到(仍然是可见的)，但并没有进行焦点的获取。比如当半透明
	 * 或者Dialog在顶层的时候，在Paused状态的时候就必须做一些持久化保存数据的操作，不然就有可能出现数据丢失的状态。
	 * onStop()的停滞状态一个Activity进入到Stop状态说明它是不可见，但系统仍然会持有它的各个成员信息。
	 * onDestory()的销毁状态状态消亡的时候，此时可能是由于系统需要释放内存空间，或者是由于主动触发finish()。
	 * 
	 * Activity的执行流程就是：onCreate()->onStart()->onResume()->onPause()
	 * ->onStop()->onDestroy()。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//取消此activity应用程序标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The no-title feature requested above must be set before this call, because window
		// features cannot be requested once content has been added.
		setContentView(R.layout.activity_checknoticeorder);
		String trade_no = getIntent().getStringExtra("trade_no");
		// init has to run before getInfo, because setViews, reached from the response callback,
		// writes into the views that init looks up.
		init();

		getInfo(trade_no);
	}

	/**
	 * 监听控件
	 */
	private void init() {
		peisongcall = (Button) findViewById(R.id.allorder_callnumber);// 配送员电话
		kehucall = (Button) findViewById(R.id.allorder_kehucallnumber);// 客户电话
		markcircle = (TextView) findViewById(R.id.allorder_markerbutton);// 订单标记
		
		dizhiTextView = (TextView) findViewById(R.id.allorderitem_shanghuzuobiao);// 商户地址
		kehudizhi = (TextView) findViewById(R.id.allorderitem_kehuzuobiao);// 客户地址
		plam = (TextView) findViewById(R.id.allorder_plam);// 平台标记
		mlLayout = (ImageView) findViewById(R.id.allorder_linear);// 订单详情入口
		timeView = (TextView) findViewById(R.id.allorder_timeview);// 时间
		weizhijiankong = (Button) findViewById(R.id.allorder_weizhijiankong);// 订单状态
		peisongyuan = (TextView) findViewById(R.id.allorder_peisongyuan);// 商户名
		kehuname = (TextView) findViewById(R.id.allorder_kehuname);// 客户名
		yunfeimon = (TextView) findViewById(R.id.allorder_yunfeimoney);// 订单背后的运费
		mCheckBox = (CheckBox) findViewById(R.id.allorderitem_check);
		// This page never uses the selection checkbox from the shared order layout, so it is
		// hidden here and again in setViews.
		mCheckBox.setVisibility(View.GONE);
		shouldpay = (TextView) findViewById(R.id.allorder_paymoney);// 应收金额
		shoudpaystyle = (TextView) findViewById(R.id.allorder_paytype);// 支付方式
		songda = (TextView) findViewById(R.id.allorder_sendtime);// 送达时间
		juli = (TextView) findViewById(R.id.allorder_juli);// 距离
		back=(Button) findViewById(R.id.head_back_button);
		title=(TextView) findViewById(R.id.head_titleView);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("查看订单");
	} 

	/**
	 * 获取数据并更新view
	 * 
	 * @param trade_no
	 */
	private void getInfo(String trade_no) {
		if (MainActivity.haveNet) {
			// trade_no is appended to the query unchanged. The tag lets onDestroy cancel this call
			// through cancelTag.
			OkHttpUtils.get().url("https://www.delivery.example/api/courier/getOrderInfoByTradeNo?trade_no="+ trade_no)
					.headers(CommonUtils.getHeader()).tag(CheckNoticeOrderActivity.class).build().execute(new StringCallback(){

				@Override
				public void onError(Call call, Exception e, int id) {
					CommonUtils.toast("网络错误，请重试");
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject resultJsonObject = new JSONObject(response);
						// Only code 200 counts as success; any other code shows the server's
						// "message" text as a toast. A missing "data" object throws JSONException,
						// which is only printed, so the views keep their layout defaults.
						if (resultJsonObject.optInt("code") == 200) {
							Gson gson = new Gson();
							AllorderInfo orderinfo = gson.fromJson(resultJsonObject.getJSONObject("data").toString(), AllorderInfo.class);
							if (orderinfo != null) {
								setViews(orderinfo);
							}
						} else {
							CommonUtils.toast(resultJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
		} else {
			CommonUtils.toast("没有网络连接，请连接网络后重试！");
		}
	}

	private void setViews(final AllorderInfo allorderInfo) {
		// 订单标记
		String mark = allorderInfo.getOrder_mark();
		if (mark != null && !mark.isEmpty()) {
			markcircle.setText("#" + allorderInfo.getOrder_mark());
			markcircle.setVisibility(View.VISIBLE);
		} else {
			markcircle.setVisibility(View.GONE);
		}

		songda.setText("" + allorderInfo.getOrder_send());
		// The distance arrives as a two-decimal string; exactly "0.00" shows "." instead of
		// "0.00km".
		if (allorderInfo.getDistance().equals("0.00")) {
			juli.setText(".");
		} else {
			juli.setText(allorderInfo.getDistance() + "km");
		}

		// Shipping fee: "0.00" shows as "￥0", and other values go through
		// AllorderFragement.subZeroAndDot before the currency sign is added.
		if (!allorderInfo.getPay_fee().equals("0.00")) {
			yunfeimon.setText("￥"
					+ AllorderFragement.subZeroAndDot(allorderInfo.getPay_fee()));
		} else {
			yunfeimon.setText("￥0");
		}

		// 代收金额
		String type = "" + allorderInfo.getDeal_pay_fee().getType();
		// Collect-on-delivery type "1" shows the price in red, and "0" shows "无需代收" with a dash.
		// Any other type leaves both views as the layout set them.
		if (type.equals("1")) {
			shouldpay.setTextColor(Color.RED);
			shouldpay.setText("￥" + allorderInfo.getDeal_pay_fee().getPrice());
		} else if (type.equals("0")) {
			shoudpaystyle.setText("无需代收");
			shouldpay.setTextColor(Color.BLACK);
			shouldpay.setText("-");
		}

		// 商户地址 点击事件
		final String address = allorderInfo.getGet_address();
		if (address != null && !address.isEmpty()) {
			dizhiTextView.setText("地址：" + address);
			dizhiTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String get_tag = allorderInfo.getGet_tag();
					Intent intent = new Intent(CheckNoticeOrderActivity.this, DaoHangActivity.class);
					if (get_tag != null && !get_tag.isEmpty()) {
						// get_tag holds two comma-separated coordinates; for "113.3,23.1", lo is
						// 113.3 and ln is 23.1. A tag with no comma or with non-numeric parts
						// throws when the address is tapped.
						intent.putExtra("lo",Double.parseDouble(get_tag.split(",")[0]));
						intent.putExtra("ln",Double.parseDouble(get_tag.split(",")[1]));
					}
					intent.putExtra("address", address);
					// isgetorder is 1 for the merchant address and 2 for the customer address
					// below.
					intent.putExtra("isgetorder",1);
					startActivity(intent);
				}
			});
		} else {
			dizhiTextView.setText("地址：-");
		}

		// 客户地址 getCustomer_address() 点击事件
		if (allorderInfo.getCustomer_address() != null
				&& !allorderInfo.getCustomer_address().isEmpty()) {
			kehudizhi.setText("地址：" + allorderInfo.getCustomer_address());
			kehudizhi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//getXXX_tag()是地址拼接坐标
					String customer_tag = allorderInfo.getCustomer_tag();
					Intent intent = new Intent(CheckNoticeOrderActivity.this, DaoHangActivity.class);
					if (customer_tag != null && !customer_tag.isEmpty()) {
						intent.putExtra("lo",Double.parseDouble(customer_tag.split(",")[0]));
						intent.putExtra("ln",Double.parseDouble(customer_tag.split(",")[1]));
					}
					intent.putExtra("isgetorder",2);
					intent.putExtra("address", allorderInfo.getCustomer_address());
					startActivity(intent);
				}
			});
		} else {
			kehudizhi.setText("地址：-");
		}

		// 客户姓名
		if (allorderInfo.getCustomer_name() != null && !allorderInfo.getCustomer_name().isEmpty()) {
			kehuname.setText(allorderInfo.getCustomer_name());
		} else {
			kehuname.setText("-");
		}
		mCheckBox.setVisibility(View.GONE);
		// 客户电话
		final String kehunumber = allorderInfo.getCustomer_tel();
		if (kehunumber != null && !kehunumber.isEmpty()) {
			kehucall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callnumer(kehunumber);
				}
			});
			kehucall.setVisibility(View.VISIBLE);
			// The later call wins, so the customer call button ends up hidden even though its
			// click listener is set.
			kehucall.setVisibility(View.GONE);
		}
		// 商户名字
		final String merchantname = allorderInfo.getGet_name();
		// get_tel is dialed from both the merchant name and the peisongcall button; if the number
		// is null, those taps do nothing.
		final String peisongyuanphone = allorderInfo.getGet_tel();
		if (merchantname != null && !merchantname.isEmpty()) {
			peisongyuan.setText(merchantname);
			// 点击打电话
			peisongyuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (peisongyuanphone != null)
						callnumer(peisongyuanphone);
				}

			});
		} else {
			peisongyuan.setText(" ");
		}

		mlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckNoticeOrderActivity.this, AllorderDetailActivity.class);
				// The whole order goes in as an extra, which needs AllorderInfo to be Serializable
				// or Parcelable.
				intent.putExtra("orderdetail", allorderInfo);
				startActivity(intent);
			}
		});
		timeView.setText(allorderInfo.getUpdate_time());
		// 订单平台通道
		String plams = allorderInfo.getMerchant_order_from();
		if (plams != null && !plams.isEmpty()) {
			plam.setText("" + plams);
			plam.setVisibility(View.VISIBLE);
		} else {
			plam.setText("");
			plam.setVisibility(View.GONE);
		}
		// "已撤回" is the fallback text. setButtonTitle overwrites it for statuses 2 to 8 (status 6,
		// for example, becomes "已送达"), and any other status keeps it.
		weizhijiankong.setText("已撤回");
		setButtonTitle(allorderInfo.getStatus() + "");
		// On this page the status button only shows the state and takes no taps.
		weizhijiankong.setClickable(false);
		weizhijiankong
				.setBackgroundResource(R.drawable.buttonbeizhuanchu);
		peisongcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (peisongyuanphone != null)
					callnumer(peisongyuanphone);
			}
		});
	}

	/**
	 * 根据订单状态改变button的text
	 * 
	 * @param state
	 */
	private void setButtonTitle(String state) {
		// state is the status number as text, so values are compared as strings; a value with no
		// match leaves the current text.
		if (state.equals("4")) {
			weizhijiankong.setText("取单中");
		} else if (state.equals("5")) {
			weizhijiankong.setText("配送中");
		} else if (state.equals("6")) {
			weizhijiankong.setText("已送达");
		} else if (state.equals("7")) {
			weizhijiankong.setText("已撤销");
		} else if (state.equals("8")) {
			weizhijiankong.setText("被转出");
		} else if (state.equals("3")) {
			weizhijiankong.setText("待接单");
		} else if (state.equals("2")) {
			weizhijiankong.setText("待抢单");
		}
	}

	private void callnumer(final String phone) {
		// Confirmation step before dialing; only the positive button starts a call.
		AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
		diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// ACTION_CALL dials directly without opening the dialer, and it needs the
						// CALL_PHONE permission at run time.
						intent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		diaBuilder.create();
		diaBuilder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the getInfo request if it is still pending, so its callback does not write to
		// the views of a destroyed activity.
		OkHttpUtils.getInstance().cancelTag(CheckNoticeOrderActivity.class);
	}
}
