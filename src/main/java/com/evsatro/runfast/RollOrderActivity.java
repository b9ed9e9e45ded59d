package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.ZhuandanTuandui;
import com.evsatro.myview.CustomProgressDialog;
import com.evsatro.myview.MyPopWindow;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转单界面：订单列表、单个转单以及选中订单的批量转单
 */

public class RollOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImageView;		        //返回按钮
	private TextView captureTextView;	            //抢单按钮
	private boolean isTake = false;					// 是否是抢单，否是转单
	private TimerTask timerTask;
	private ListView mListView;                    //订单列表
	private CheckBox allBox;                      //全选
	private TakeSingleListAdapter mAdapter;
	private TextView takeAllOrder;
	private CustomProgressDialog progDialog;		    // 自定义的进度条

	private long time = 60000;
	private Timer timer = new Timer();
	private int timeer = 0;						//定时任务只启动一次，避免多次
	private boolean isId = true;

	private ArrayList<AllorderInfo> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollorder);
		init();
    }

	/** 显示进度条 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new CustomProgressDialog(this, R.style.dialog);

		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
	}

	/** 取消进度条 */
	private void dissmissProgressDialog() {
		if (progDialog != null)
			progDialog.dismiss();
	}

    /**
     * 初始化界面并请求数据
     */
    private void init() {

		mList = new ArrayList<AllorderInfo>();
		mAdapter = new TakeSingleListAdapter(mList);

        backImageView = (ImageView) findViewById(R.id.takesingle_btn_back);
        backImageView.setOnClickListener(this);
        captureTextView = (TextView) findViewById(R.id.takesingle_capture);
        captureTextView.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.takesingle_listview);
		mListView.setAdapter(mAdapter);
		allBox = (CheckBox) findViewById(R.id.takesingle_allcheck);
		allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Sets every order to the same checked state and redraws the rows. Orders loaded later
			// are not affected.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					for(int i = 0; i < mList.size(); i ++) {
						mList.get(i).setChecked(true);
					}

					mAdapter.notifyDataSetChanged();
				}else {
					for(int i = 0; i < mList.size(); i ++) {
						mList.get(i).setChecked(false);
					}

					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 全部接单
		takeAllOrder = (TextView) findViewById(R.id.takesingle_takeall);
		takeAllOrder.setOnClickListener(this);

		// The task runs on the Timer's own thread, so it only posts a message. The adapter is
		// touched on the main thread in mHandler.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};

		// 请求数据
		getRollAllOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.takesingle_btn_back:
            finish();
            break;
        case R.id.takesingle_roll:
            getRollAllOrder();
            break;
			case R.id.takesingle_takeall:         //批量转单
				getSelectedOrders();
            break;
		default:
			break;
        }
    }

	/**
	 * 转单时，选择多个订单进行统一操作
	 */
	private void getSelectedOrders() {

		if (MainActivity.haveNet) {

			// 获取数据列表
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Each checked id is followed by a comma, so an empty buffer means nothing was
					// selected.
					StringBuffer orderIds = new StringBuffer();
					// 获取选中的编号
					for(int i = 0; i < mList.size(); i ++) {
						if(mList.get(i).isChecked()) {
							orderIds.append(mList.get(i).getOrder_id() + ",");
						}
					}

					//需要转单的订单编号
					final String orderId = orderIds.toString();
					//只有选中至少一单时才能进行下一步操作！
					if(orderId == null || orderId.isEmpty()) {
						// Toasts and dialogs must be created on the main thread, so the worker
						// thread posts them back.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RollOrderActivity.this, "请选择订单后再操作！", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						//提示用户是否已经选择完整！
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Strips the trailing comma so the request gets "12,34" rather
								// than "12,34,".
								final String ids = orderId.substring(0, orderId.length() - 1);
								// orderId still ends with a comma, and split drops trailing empty
								// strings. For example, "12,34," gives a count of 2.
								int orderCount = orderId.split(",").length;

								AlertDialog.Builder dialog = new AlertDialog.Builder(RollOrderActivity.this);
								dialog.setTitle("提示");
								dialog.setMessage("您将要"+ ((isTake == true)?"收取":"转出")+  orderCount +"个订单");
								dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										//统一转派模式！
										rollOrder(ids, true);
									}
								});
								dialog.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// cancel already dismisses the dialog; the second call has
										// no further visible effect.
										dialog.cancel();
										dialog.dismiss();
									}
								});

								dialog.create();
								dialog.show();
							}
						});
					}
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "没有网络连接，请连接网络", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	// 弹出转单的popupwindow
	private void rollOrder(final String orderId, final Boolean isAllRoll) {

		// 拿到当前订单的id，根据id获取获取所有配送员数据，并将其显示在popupwindow中，并进行选中操作
		final ArrayList<ZhuandanTuandui> zhuandaList = new ArrayList<ZhuandanTuandui>();

		if (MainActivity.haveNet) {
			// orderId is either one order id or a comma-joined list, depending on isAllRoll.
			OkHttpUtils.get().url("https://www.courier-api.example/Api/Courier/getTeamCouriers?order_id=" + orderId).headers(CommonUtils.getHeader())
                    .tag(RollOrderActivity.class).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					dissmissProgressDialog();
				}

				@Override
				public void onResponse(String response, int id) {

					try {
						JSONObject reJsonObject = new JSONObject(response);
						// getInt throws JSONException when "code" is missing or not numeric. That
						// is caught below, and no toast is shown.
						if (reJsonObject.getInt("code") == 200) {
							JSONArray dataArray = reJsonObject.getJSONArray("data");
							if (dataArray != null) {

								Gson gson = new Gson();
								ZhuandanTuandui zhuandanTuandui;
								for (int i = 0; i < dataArray.length(); i++) {
									zhuandanTuandui = gson.fromJson(dataArray.getString(i), ZhuandanTuandui.class);
									zhuandaList.add(zhuandanTuandui);
								}
							}

							if (!zhuandaList.isEmpty()) {
								MyPopWindow myPopWindow = new MyPopWindow(RollOrderActivity.this, zhuandaList, orderId, isAllRoll);
								myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										// Restores full opacity when the popup closes. The list is
										// then reloaded so transferred orders drop out of it.
										WindowManager.LayoutParams lp = getWindow().getAttributes();
										lp.alpha = 1f;
										getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
										getWindow().setAttributes(lp);

										getRollAllOrder();
									}
								});
								myPopWindow.showPopWindow(allBox);
							} else
								CommonUtils.toast("当前没有可以转单的配送员，请稍后再试！");
						} else
							CommonUtils.toast(reJsonObject.getString("message"));

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Always runs, so the progress dialog is closed on every parsed or failed
						// response.
						dissmissProgressDialog();
					}
				}
			});
		} else {
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消网络请求并停止定时器
		OkHttpUtils.getInstance().cancelTag(RollOrderActivity.class);
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * 获取待转单的订单数据
	 */
	private void getRollAllOrder() {
		showProgressDialog();
		if (MainActivity.haveNet) {
			final ArrayList<AllorderInfo> tempList = new ArrayList<AllorderInfo>();

				// size=999 asks for everything in one page; this screen does no paging.
				OkHttpUtils.get().url("https://www.courier-api.example/Api/Order/getOrder?size=999&status=5").headers(
						CommonUtils.getHeader())
						.tag(RollOrderActivity.class).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						dissmissProgressDialog();
					}

					@Override
					public void onResponse(String response, int id) {
						try {

							JSONObject resultJsonObject = new JSONObject(response);
							// optInt returns 0 when "code" is missing, so a missing code is
							// treated as a failure and the message is shown.
							if (resultJsonObject.optInt("code") == 200) {
								JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");

								JSONArray dataArray = dataJsonObject.optJSONArray("list");

								if (dataArray != null) {

									for (int i = 0; i < dataArray.length(); i++) {

										final Gson gson = new Gson();

										final AllorderInfo tempAllorderInfo = gson
												.fromJson(dataArray.optJSONObject(i).toString(), AllorderInfo.class);
										tempList.add(tempAllorderInfo);

									}
								}

							}else {
								CommonUtils.toast(resultJsonObject.optString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// This runs in finally, so the list is replaced even on a non-200 code
							// or a parse error. The list then becomes empty or holds only the
							// items parsed before the error.
							mAdapter.setData(tempList);

							dissmissProgressDialog();
							/**
							 * 只在第一次启动定时刷新
							 */
							if (timeer == 0) {
								// A TimerTask can be scheduled only once; a second schedule of the
								// same task throws IllegalStateException. The counter keeps later
								// reloads from rescheduling it. The first tick comes after 1 s,
								// then one every 10 s.
								timer.schedule(timerTask, 1000, 1000 * 10);
								timeer++;
							}
						}
					}
				});
		}else {
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	/**
	 * 定时刷新订单列表
	 *
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					//刷新订单列表
					if (mAdapter.getCount() > 0) {   //列表中没有数据时不刷新

						time += 10;
						mAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	};

    /*
	 * 滚单及转单适配器
	 */
    private class TakeSingleListAdapter extends BaseAdapter {
		ArrayList<AllorderInfo> tempList;

        public TakeSingleListAdapter(ArrayList<AllorderInfo> temList) {
			if (temList != null)
				tempList = temList;
        }

		/**
		 * The adapter was built with mList itself, so clearing and refilling here also replaces
		 * the list that the select-all box and batch transfer read. Checked state lives on the old
		 * objects and is not carried over to the new ones.
		 */
		private void setData(ArrayList<AllorderInfo> temList) {
			if (temList != null) {
				/**
				 * 这里需要清空之前集合中的数据
				 */
				tempList.clear();
				tempList.addAll(temList);
				this.notifyDataSetChanged();
			}

		}

		private void dataClear() {
			if (tempList != null) {
				/**
				 * 这里需要清空之前数据集
				 */
				tempList.clear();
				this.notifyDataSetChanged();
			}
		}

        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public Object getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

		/**
		 *
		 * 计算时间差值（秒）
		 */
		private long calLastedTime(Date startDate) {
			// Elapsed time in whole seconds, truncated. For example, a difference of 90500 ms
			// gives 90.
			return (System.currentTimeMillis() - startDate.getTime()) / 1000;
		}

		/********************************
		 * @description 使用Holder复用列表项
		 ********************************/
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TakeHolderView viewHolderView;

			if (convertView == null) {
				viewHolderView = new TakeHolderView();
				convertView = LayoutInflater.from(RollOrderActivity.this).inflate(R.layout.takesingle_item, null);
				viewHolderView.name = (TextView) convertView.findViewById(R.id.takesingle_item_name);
				viewHolderView.right = (ImageView) convertView.findViewById(R.id.takesingle_item_right);
				viewHolderView.mark = (TextView) convertView.findViewById(R.id.takesingle_item_mark);
				viewHolderView.orderContent = (TextView) convertView.findViewById(R.id.takesingle_item_ordercontent);
				viewHolderView.mCheckBox = (CheckBox) convertView.findViewById(R.id.takesingle_item_checkbox);
				viewHolderView.operate = (Button) convertView.findViewById(R.id.takesingle_item_caozuo);


				convertView.setTag(viewHolderView);
			} else {
				viewHolderView = (TakeHolderView) convertView.getTag();
			}

			/**
			 * 这里需要注意空指针异常
			 */
			final AllorderInfo mAllorderInfo = tempList.get(position);
			if(mAllorderInfo != null) {
				// The listener must be replaced before setChecked. Otherwise setChecked on a
				// recycled row would fire the previous item's listener and write this item's state
				// into that other order.
				viewHolderView.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mAllorderInfo.setChecked(isChecked);
					}
				});

				viewHolderView.mCheckBox.setChecked(mAllorderInfo.isChecked());

				viewHolderView.operate.setText("转单");
				viewHolderView.operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Single-order transfer passes one id with isAllRoll false.
						rollOrder(mAllorderInfo.getOrder_id() + "", false);
					}
				});

				// INVISIBLE keeps the mark's space, so rows without a mark keep the same layout.
				if(mAllorderInfo.getOrder_mark() == null || mAllorderInfo.getOrder_mark().isEmpty())
					viewHolderView.mark.setVisibility(View.INVISIBLE);
				else {
					viewHolderView.mark.setVisibility(View.VISIBLE);
					viewHolderView.mark.setText("#" + mAllorderInfo.getOrder_mark());
				}

				if(mAllorderInfo.getCustomer_name() != null) {
					viewHolderView.name.setText("客户：" + mAllorderInfo.getCustomer_name() + " " + mAllorderInfo.getCustomer_tel());
				}

				viewHolderView.right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RollOrderActivity.this, AllorderDetailActivity.class);
						intent.putExtra("orderdetail", mAllorderInfo);
						startActivity(intent);
					}
				});
			}
			viewHolderView.orderContent.setText("内容：" + mAllorderInfo.getOrder_content());

			return convertView;
		}

		class TakeHolderView {
			private CheckBox mCheckBox;
			private TextView name;
			private ImageView right;
			private TextView mark;
			private TextView orderContent;
			private Button operate;

		}
	}

}
