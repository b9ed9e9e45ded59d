/*
 * Shows a paged list of nearby teams fetched from a server, with pull-to-refresh and load-more on
 * a DragListView, and lets the user send a connect request to a team from its row. All list work
 * goes through a main-looper Handler: SHUAXIN resets to page 1 and reloads, GETMORE advances
 * startpage and appends, and message 2 binds a fresh NearAdapter to mlist. getNearList performs
 * the GET and parses the "data" object with Gson into NearTuandui. Its finally block then decides
 * whether more pages exist by comparing the list size with startpage times ten. Requests are
 * tagged with the activity class so onDestroy can cancel them by that tag.
 */
package com.evsatro.runfast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.application.RunFastApplication;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.NearList;
import com.evsatro.helperinfo.NearTuandui;
import com.evsatro.myview.DragListView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.renj.hightlight.HighLight;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NeErweimaActivity extends BaseActivity implements
		View.OnClickListener, DragListView.OnRefreshLoadingMoreListener {
	private Button mButton;
	private DragListView mliListView;
	private ArrayList<NearList> mlist;
	private NearAdapter nearAdapter;
	private Handler mHandler;
	/**
	 * Gate for onLoadMore, rewritten in getNearList's finally block after each server response; it
	 * becomes false once the list holds fewer than startpage times ten rows.
	 */
	private boolean iscanjiazai = true;
	private ProgressDialog progDialog;
	/**
	 * Handler message codes: SHUAXIN reloads from page 1, GETMORE fetches the next page.
	 */
	private final int SHUAXIN = 20;
	private final int GETMORE = 21;
	/**
	 * One-based page index appended to the request URL; reset to 1 on refresh, raised before each
	 * load-more and lowered again when a load-more request fails.
	 */
	private int startpage = 1;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newerweima);
		mButton = (Button) findViewById(R.id.newerweima_back_button);
		mButton.setOnClickListener(this);
		mliListView = (DragListView) findViewById(R.id.newerweima_listview);
		mliListView.setOnRefreshListener(this);
		mlist = new ArrayList<NearList>();
		iscanjiazai = true;
		this.mImageLoader = new ImageLoader(this);
		initHandler();
		// First-visit guide: the overlay is shown once, the static flag is cleared in memory, and
		// "isnewuser" is stored as false in the "runfastpeisong" preferences; commit writes
		// synchronously.
		if (UserFragement.isNewUser) {
			addViewToLayout();
			UserFragement.isNewUser = false;
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"runfastpeisong", Context.MODE_PRIVATE);
			Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("isnewuser", false);
			mEditor.commit();
		}
	}

	/**
	 * Lays layout_near over the activity through HighLight; the click callback is intentionally
	 * empty.
	 */
	private void addViewToLayout() {
		new HighLight(this)
				.setOnClickCallback(new HighLight.OnClickCallback() {

					@Override
					public void onClick() {
					}
				}).addLayout(R.layout.layout_near);
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// One dialog instance is reused across loads, so each call reconfigures and reshows the
		// same dialog.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("正在加载中...");
		progDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, reloads the list from page 1 after
		// 500 ms, so returning from another screen shows fresh data.
		mHandler.sendEmptyMessageDelayed(SHUAXIN, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newerweima_back_button:
			NeErweimaActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void initHandler() {
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN:
					showProgressDialog();
					startpage = 1;
					// Clearing the list and notifying the current adapter empties the visible rows
					// at once, before the response arrives.
					if (mlist != null && !mlist.isEmpty()) {
						mlist.clear();
						if (nearAdapter != null) {
							nearAdapter.notifyDataSetChanged();
						}
					}
					getNearList(true);
					break;
				case GETMORE:
					// Raised before the request so the URL asks for the next page.
					startpage++;
					getNearList(false);
					break;
				// Sent only after a refresh response. A new adapter is needed because a refresh
				// replaces mlist with the response's list object, which the previous adapter does
				// not hold.
				case 2:
					if (mlist != null) {
						nearAdapter = new NearAdapter(mlist);
						mliListView.setAdapter(nearAdapter);
					}
					dissmissProgressDialog();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 获取附近的团队
	 */
	private void getNearList(final boolean isFresh) {
		// Without network no request is sent; the dialog is dismissed and a toast is shown.
		if (MainActivity.haveNet) {
			OkHttpUtils
					.get()
					.url("https://api.example/Api/Team/getNearTeam?page="
							+ startpage)
					.headers(CommonUtils.getHeader())
					.tag(NeErweimaActivity.class)
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							dissmissProgressDialog();
							CommonUtils.toast("网络错误，请重试");
							if (!isFresh) {// 这一页没有拿到，下次加载的仍是这一页
								startpage--;
								mliListView.onLoadMoreComplete(false);
							}
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// Only code 200 changes the list; any other code shows the
								// server's "message" text.
								if (code == 200) {
									JSONObject dataJsonObject = jsonObject
											.getJSONObject("data");
									String tempdataString = dataJsonObject
											.toString();
									Gson gson = new Gson();
									NearTuandui nearTuandui = gson.fromJson(
											tempdataString, NearTuandui.class);
									if (nearTuandui != null) {
										// On refresh the list object is replaced, not merged; on
										// load-more the page is appended to the same list the
										// adapter holds, so notifyDataSetChanged is enough. A null
										// list in the response leaves mlist as it was.
										if (isFresh) {
											if (nearTuandui.getList() != null)
												mlist = nearTuandui.getList();
										} else {
											if (nearTuandui.getList() != null)
												mlist.addAll(nearTuandui
														.getList());
										}
									}
								} else {
									CommonUtils.toast(jsonObject
											.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								dissmissProgressDialog();
								if (mlist != null) {
									int length = mlist.size();
									if (length >= 0) {
										if (isFresh) {
											mHandler.sendEmptyMessage(2);
										} else if (nearAdapter != null) {
											nearAdapter.notifyDataSetChanged();
											mliListView
													.onLoadMoreComplete(false);
										}
									}
									// Each page is counted as ten rows: with startpage 2 and 15
									// rows, 15 < 20 disables loading and shows the no-more-data
									// footer; with 20 rows, loading stays enabled.
									if (length < startpage * 10) {
										iscanjiazai = false;
										mliListView.noData("没有更多数据");
									} else {
										iscanjiazai = true;
										mliListView.noData("点击加载更多");
									}
								}
							}
						}
					});
		} else {
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	@Override
	public void onRefresh() {
		// The reload is queued 400 ms later, and the pull indicator is closed at 500 ms whether or
		// not the request has finished.
		mHandler.sendEmptyMessageDelayed(SHUAXIN, 400);
		// This Handler binds to the looper of the thread calling onRefresh.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				mliListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// When no more pages exist, the load-more footer is finished at once instead of waiting
		// for a request.
		if (iscanjiazai) {
			mHandler.sendEmptyMessageDelayed(GETMORE, 500);
		} else {
			mliListView.onLoadMoreComplete(false);
			mliListView.noData("没有更多数据");
		}

	}

	/**
	 * adapter
	 * 
	 */
	private class NearAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the list reference it was given, so rows appended to that same object
		 * appear after notifyDataSetChanged.
		 */
		private ArrayList<NearList> tempList;

		public NearAdapter(ArrayList<NearList> mlArrayList) {
			this.tempList = mlArrayList;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated row views are cached in a ViewHodler stored as the view tag, so recycled
			// rows skip the findViewById lookups.
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(NeErweimaActivity.this)
						.inflate(R.layout.neartuanduiitem, null);
				viewHodler.mImageView = (ImageView) convertView
						.findViewById(R.id.nearitem_imageview);
				viewHodler.name = (TextView) convertView
						.findViewById(R.id.nearitem_name);
				viewHodler.shili = (TextView) convertView
						.findViewById(R.id.nearitem_shili);
				viewHodler.dizhi = (TextView) convertView
						.findViewById(R.id.nearitem_dizhi);
				viewHodler.lianxi = (Button) convertView
						.findViewById(R.id.nearitem_lianxi);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			// Final so the click listener captures this row's team for the connect request.
			final NearList nearList = tempList.get(position);
			// A missing or empty photo clears the image, so a recycled row does not keep the
			// previous team's picture.
			if (nearList.getPhoto() != null && !nearList.getPhoto().isEmpty()) {
				mImageLoader.displayImg(
						"http://img.example" + nearList.getPhoto(),
						viewHodler.mImageView);
			} else {
				viewHodler.mImageView.setImageDrawable(null);
			}
			viewHodler.name.setText("名称：" + nearList.getTeam_name());
			viewHodler.shili.setText("实力：" + nearList.getMerchant_count() + "商户，"
					+ nearList.getCourier_count() + "配送员");
			viewHodler.dizhi.setText("地址：" + nearList.getAddress());
			// Only a connected value of "0" gets an active contact button; any other value shows
			// the cooperating state and turns clicks off.
			if (nearList.getConnected().equals("0")) {
				viewHodler.lianxi.setBackgroundResource(android.R.drawable.btn_default);// 复用的行可能是“合作中”
				viewHodler.lianxi.setText("联系");
				viewHodler.lianxi.setClickable(true);
				viewHodler.lianxi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Connectivity is checked at click time through HttpGetUtils, not through
						// the MainActivity flag used for list loading.
						boolean mHaveNet = HttpGetUtils
								.isOpenNetwork(RunFastApplication
										.getAppInstance());
						if (mHaveNet) {
							// Sends type "2" with the team id as object_id; the outcome is only
							// shown as a toast, and the row keeps its button until the list is
							// reloaded.
							OkHttpUtils
									.post()
									.url("https://api.example/Api/Common/connect")
									.headers(CommonUtils.getHeader())
									.tag(NeErweimaActivity.class)
									.addParams("type", "2")
									.addParams("object_id",
											nearList.getTeam_id())
									.build()
									.execute(new StringCallback() {

										@Override
										public void onError(Call call,
												Exception e, int id) {
											dissmissProgressDialog();
										}

										@Override
										public void onResponse(
												String response, int id) {
											try {
												JSONObject reJsonObject = new JSONObject(
														response);
												int recode = reJsonObject
														.getInt("code");
												if (recode == 200) {
													CommonUtils.toast("消息发送成功");
												} else {
													CommonUtils
															.toast(reJsonObject
																	.getString("message"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} finally {
												dissmissProgressDialog();
											}
										}

									});
						} else {
							dissmissProgressDialog();
							CommonUtils.toast("没有网络连接，请连接网络");
						}
					}

				});
			} else {
				viewHodler.lianxi.setBackgroundResource(R.drawable.spinner);
				viewHodler.lianxi.setText("合作中");
				viewHodler.lianxi.setClickable(false);
			}

			return convertView;
		}

		/**
		 * Holds one row's views so getView can rebind them without searching the layout again.
		 */
		private class ViewHodler {
			private ImageView mImageView;
			private TextView name;
			private TextView shili;
			private TextView dizhi;
			private Button lianxi;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests carrying this tag, covering both the list fetches and the
		// connect posts.
		OkHttpUtils.getInstance().cancelTag(NeErweimaActivity.class);
	}
}
