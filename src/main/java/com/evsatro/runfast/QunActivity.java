/*
 * Shows the paged list of orders for one group, whose id and name arrive as intent extras, and
 * lets the courier grab an order from it. The first load, pull-to-refresh and load-more all post
 * messages to mHandler on the main looper. The handler calls getorder, which appends parsed
 * AllorderInfo items to openorderList and either builds a fresh adapter (page 1) or notifies the
 * existing one (later pages). Pressing a row's grab button records itemPosition and posts a status
 * update. On success, deleteItem collapses that row and the listener anil removes it from the list
 * when the animation ends. All requests carry the QunActivity class as their tag, and onDestroy
 * cancels them.
 */
package com.evsatro.runfast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.Openorder2Fragment;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.ExpandInfo;
import com.evsatro.helperinfo.MessageEvent;
import com.evsatro.myview.DragListView;
import com.evsatro.myview.DragListView.OnRefreshLoadingMoreListener;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.ExpandAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the DragListView refresh and load-more listener, which is registered in init.
 */
public class QunActivity extends BaseActivity implements OnRefreshLoadingMoreListener {
	/**
	 * Message codes for mHandler: GET_ORDER reloads from page 1, GET_MORE fetches the next page,
	 * and SET_LIST binds the loaded list to a new adapter.
	 */
	private final int GET_ORDER = 101;
	private final int GET_MORE = 123;
	private final int SET_LIST = 321;
	private ImageLoader mImageLoader;
	private DragListView mliListView;
	private String qunId = "";
	private openorderAdapter mAdapter;
	private Button back;
	private TextView allOrderButton;
	/**
	 * Last requested page. It is reset to 1 on refresh, incremented before each load-more request,
	 * and decremented again if that request fails, so a retry asks for the same page.
	 */
	private int startpage = 1;
	/**
	 * Holds data.count from the last successful response. Once startpage reaches it, load-more is
	 * switched off.
	 */
	private int count = 0;
	/**
	 * Gate read by onLoadMore. It is set from the startpage/count comparison after every response
	 * and set back to true on refresh.
	 */
	private boolean iscanjiazai = true;
	/**
	 * Created in init. The adapter holds this same reference, so adding, clearing or removing here
	 * changes what the list shows after the next notify.
	 */
	private ArrayList<AllorderInfo> openorderList;
	private ProgressDialog progDialog;
	private String qunname = "";
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qun);
		init();
		// The first load goes through the handler 200 ms after onCreate, by the same path as a
		// manual refresh.
		mHandler.sendEmptyMessageDelayed(GET_ORDER, 200);
	}

	/**
	 * 显示加载提示
	 */
	private void showProgressDialog() {
		// The dialog is built once and reused. Each call reapplies the spinner style and message
		// before showing it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("正在加载中...");
		progDialog.show();
	}

	/**
	 * 消除加载提示
	 */
	private void dissmissProgressDialog() {
		// Does nothing when the dialog has never been created, so error paths can call it
		// unconditionally.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Offset in seconds that getView adds to each order's timeout_times. getorder resets it to 0
	 * on every request.
	 */
	private long changetime = 0;

	/**
	 * Bound to the main looper, so list changes and adapter binding started from these messages
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ORDER:
				showProgressDialog();
				// Old rows are cleared and the adapter notified before the page-1 request, so
				// stale orders are not shown while it loads.
				if (openorderList != null && !openorderList.isEmpty()) {
					openorderList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				getorder(true);
				break;
			case GET_MORE:
				getorder(false);
				break;
			case SET_LIST:
				if (openorderList != null) {
					// Each refresh wraps the same openorderList in a new adapter instance and sets
					// it on the list.
					mAdapter = new openorderAdapter(openorderList);
					mliListView.setAdapter(mAdapter);
				}
				dissmissProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Animates a view's layout height between 0 and the target, then sets GONE or VISIBLE on the
	 * final frame. A measureHeight of 0 falls back to the view's measured height. Example: target
	 * 400, hiding, interpolatedTime 0.25 gives h = 400 - 100 = 300.
	 */
	public static void animHideShowView(final View v, AnimationListener al, final int measureHeight, final boolean show,
			int ainmTime) {
		final int heightMeasure = measureHeight == 0 ? v.getMeasuredHeight() : measureHeight;
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int h = 0;
				// On the final frame only visibility changes and the height is left as set by the
				// previous frame.
				if (interpolatedTime == 1) {
					v.setVisibility(show ? View.VISIBLE : View.GONE);
				} else {
					h = show ? (int) (heightMeasure * interpolatedTime) : heightMeasure
							- (int) (heightMeasure * interpolatedTime);
					v.getLayoutParams().height = h;
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ainmTime);
		v.startAnimation(anim);
	}

	/**
	 * Turns the data index into a visible child index by adding one and subtracting the first
	 * visible position. Example: itemPosition 3 with first visible position 2 gives child 2.
	 */
	public void deleteItem() {

		View view = mliListView.getChildAt(itemPosition + 1 - mliListView.getFirstVisiblePosition());
		if (mliListView != null && view != null)
			animHideShowView(view, anil, 400, false, 200);
	}

	/**
	 * Index of the row whose grab button was pressed last. It is written in that click handler and
	 * read by deleteItem and anil.
	 */
	private int itemPosition = 0;

	/**
	 * Completion listener passed by deleteItem. Its work is done entirely in onAnimationEnd.
	 */
	private AnimationListener anil = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removing the item and notifying shifts the following rows up into the collapsed
			// row's slot.
			openorderList.remove(itemPosition);
			mAdapter.notifyDataSetChanged();
			// 删除后让补位的可见项展开显示
			if (mliListView.getChildCount() != 0) {
				// Uses the same child-index mapping as deleteItem. The view now in that slot is
				// animated back to 400 px visible, and a duration of 0 applies this at once.
				View view = mliListView.getChildAt(itemPosition + 1 - mliListView.getFirstVisiblePosition());

				if (view != null)
					animHideShowView(view, null, 400, true, 0);

			}
		}
	};

	/**
	 * Loads one page. When isshuaxin is true it loads page 1; otherwise it loads the page after
	 * startpage.
	 */
	private void getorder(final boolean isshuaxin) {
		if (isshuaxin) {
			startpage = 1;
		} else {
			startpage++;
		}
		// Resets the timer offset that getView applies to every row.
		changetime = 0;
		// With no network flag set, no request is sent; the dialog is closed and a toast is shown
		// instead.
		if (MainActivity.haveNet) {
			// The class tag lets onDestroy cancel this request together with grab requests.
			OkHttpUtils.get()
					.url("https://www.api-host.example/api/courier/getGroupOrders?page=" + startpage + "&group_id=" + qunId)
					.headers(CommonUtils.getHeader()).tag(QunActivity.class).build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							dissmissProgressDialog();
							if (!isshuaxin) {// 这一页没有拿到，下次加载的仍是这一页
								startpage--;
								// Ends the footer's loading state for the failed page.
								mliListView.onLoadMoreComplete(false);
							}
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								// Expects a JSON body with code and message, and on code 200 a
								// data object holding count and list.
								JSONObject reJsonObject = new JSONObject(response);
								int code = reJsonObject.optInt("code");
								if (code == 200) {
									JSONObject dataJsonObject = reJsonObject.getJSONObject("data");
									count = dataJsonObject.optInt("count");
									JSONArray dataArray = dataJsonObject.getJSONArray("list");
									if (dataArray != null) {
										for (int i = 0; i < dataArray.length(); i++) {
											// Each list element is turned back into a JSON string
											// and mapped by Gson onto AllorderInfo, then appended
											// to the shared list.
											Gson gson = new Gson();
											AllorderInfo allorderInfo = gson.fromJson(dataArray.get(i).toString(),
													AllorderInfo.class);
											openorderList.add(allorderInfo);
										}
									}
								} else {
									// A non-200 code only shows the server message. The finally
									// block below still updates the list and footer.
									CommonUtils.toast(reJsonObject.optString("message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs after both a successful parse and a JSONException, so the
								// dialog and footer are released either way.
								dissmissProgressDialog();
								int size = openorderList.size();
								if (size >= 0) {
									// A refresh goes through SET_LIST to bind a new adapter;
									// load-more only notifies the adapter already set.
									if (isshuaxin) {
										mHandler.sendEmptyMessage(SET_LIST);
									} else {
										mAdapter.notifyDataSetChanged();
										mliListView.onLoadMoreComplete(false);
									}
								}
								// Example: with count 3, after page 3 loads startpage is 3, so
								// load-more is disabled and the footer shows the no-more text.
								// With startpage 2 the footer offers loading more.
								if (startpage >= count) {
									iscanjiazai = false;
									mliListView.noData("没有更多数据");
								} else {
									iscanjiazai = true;
									mliListView.noData("点击加载更多");
								}
							}
						}

					});
		} else {
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}

	/**
	 * Binds each AllorderInfo to an order row. It wires the address, phone, photo, expand and grab
	 * controls for that row.
	 */
	private class openorderAdapter extends BaseAdapter implements OnClickListener {

		private ArrayList<AllorderInfo> list;

		private openorderAdapter(ArrayList<AllorderInfo> arrayList) {
			// Keeps the caller's list reference and does not copy it.
			this.list = arrayList;
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public LinearLayout mLinearLayout;
			public LinearLayout down;
			public CheckedTextView downimage;
			public Button caozuo;
			public TextView zuobiao;
			public TextView kehuzuobiao;
			public TextView qizhitime;
			public TextView beizhu;
			public TextView danhao;
			public TextView biaozhi;
			public TextView content;
			public TextView laiyuan;
			public ImageView imageView;
			public TextView from;
			public TextView xiadan;
			public TextView tupian;
			public LinearLayout imageLayout;
			public TextView yunfeimon;
			public Button jujue;
			public ListView expandListView;
			public TextView songda;
			public TextView juli;
			public TextView markcircle;
			public TextView yunfeitip;
			public Button advance;
			public TextView plam;
			public LinearLayout timeLayout;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids shift when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				// Inflated with a null parent, so the row's root layout parameters come from the
				// ListView rather than the XML.
				convertView = LayoutInflater.from(QunActivity.this).inflate(R.layout.openorder, null);
				mHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.openorder_zilistview);
				mHolder.down = (LinearLayout) convertView.findViewById(R.id.openorder_down);
				mHolder.downimage = (CheckedTextView) convertView.findViewById(R.id.openorder_downimage);
				mHolder.zuobiao = (TextView) convertView.findViewById(R.id.openoitem_shanghuzuobiao);
				mHolder.kehuzuobiao = (TextView) convertView.findViewById(R.id.openoitem_kehuzuobiao);
				mHolder.qizhitime = (TextView) convertView.findViewById(R.id.openorder_qizhitime);
				mHolder.caozuo = (Button) convertView.findViewById(R.id.openorder_caozuo);
				mHolder.beizhu = (TextView) convertView.findViewById(R.id.openorder_beizhu);
				mHolder.biaozhi = (TextView) convertView.findViewById(R.id.openorder_biaozhi);
				mHolder.content = (TextView) convertView.findViewById(R.id.openorder_ordercaidan);
				mHolder.danhao = (TextView) convertView.findViewById(R.id.openorder_danhao);
				mHolder.imageView = (ImageView) convertView.findViewById(R.id.openorder_image);
				mHolder.tupian = (TextView) convertView.findViewById(R.id.openorder_tupian);
				mHolder.from = (TextView) convertView.findViewById(R.id.openorder_sancan);
				mHolder.xiadan = (TextView) convertView.findViewById(R.id.openorder_xiadantime);
				mHolder.laiyuan = (TextView) convertView.findViewById(R.id.openorder_from);
				mHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.openorder_imagelinear);
				mHolder.jujue = (Button) convertView.findViewById(R.id.openorder_jujue);
				mHolder.yunfeimon = (TextView) convertView.findViewById(R.id.openorder_yunfeimoney);
				mHolder.expandListView = (ListView) convertView.findViewById(R.id.openorder_expand_listview);
				mHolder.songda = (TextView) convertView.findViewById(R.id.openorder_sendtime);
				mHolder.juli = (TextView) convertView.findViewById(R.id.openorder_juli);
				mHolder.markcircle = (TextView) convertView.findViewById(R.id.openorder_markerbutton);
				mHolder.yunfeitip = (TextView) convertView.findViewById(R.id.openorder_yunfeitip);
				mHolder.advance = (Button) convertView.findViewById(R.id.openorder_advance);
				mHolder.plam = (TextView) convertView.findViewById(R.id.openorder_plam);
				mHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.openorder_timeout_linear);
				// The holder rides in the view tag and is read back when this view is recycled.
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The reject button is hidden on every row in this screen.
			mHolder.jujue.setVisibility(View.GONE);
			final AllorderInfo openorderInfo = list.get(position);
			if (openorderInfo != null) {
				// pre_mark is compared as text: "1" shows the advance badge, "0" hides it, and any
				// other value leaves its visibility unchanged.
				String advance = openorderInfo.getPre_mark() + "";
				if (advance.equals("1")) {
					mHolder.advance.setVisibility(View.VISIBLE);
				} else if (advance.equals("0")) {
					mHolder.advance.setVisibility(View.GONE);
				}

				String plam = openorderInfo.getMerchant_order_from();
				if (plam != null && !plam.isEmpty()) {
					mHolder.plam.setText(plam + "");
					mHolder.plam.setVisibility(View.VISIBLE);
				} else {
					mHolder.plam.setText("");
					mHolder.plam.setVisibility(View.GONE);
				}
				// The name is tappable and asks before calling get_tel. It does nothing when the
				// number is null.
				final String from = openorderInfo.getGet_name();
				final String phonenumber = openorderInfo.getGet_tel();
				if (from != null) {
					mHolder.from.setText(from);
					mHolder.from.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (phonenumber != null) {
								callnumer(phonenumber);
							}
						}
					});
				} else {
					mHolder.from.setText("");
				}

				// The same mark feeds both the "#mark" circle and the labelled line, and the
				// circle is hidden when the mark is empty.
				String mark = openorderInfo.getOrder_mark();

				if (mark != null && !mark.isEmpty()) {
					mHolder.markcircle.setText("#" + mark);
					mHolder.markcircle.setVisibility(View.VISIBLE);
				} else {
					mHolder.markcircle.setVisibility(View.GONE);
				}
				if (mark != null && !mark.isEmpty()) {
					mHolder.biaozhi.setText("标识：" + mark);
				} else {
					mHolder.biaozhi.setText("标识：-");
				}

				mHolder.songda.setText("" + openorderInfo.getOrder_send());
				mHolder.juli.setText((openorderInfo.getDistance().isEmpty() ? "-" : openorderInfo.getDistance()) + "km");
				// 配送费和小费
				String yunfeitypeString = openorderInfo.getPay_type();
				// The fee shows only when pay_type is non-empty and the original fee is not
				// "0.00"; otherwise it reads ￥0 with the tip hidden. The tip line hides when the
				// tip is null or "0". Example: fee "5.00", tip "2" shows the fee via subZeroAndDot
				// plus "+2<小费>".
				if (yunfeitypeString != null && !yunfeitypeString.isEmpty()) {
					if (!openorderInfo.getOrigin_courier_pay_fee().equals("0.00")) {
						String tip = openorderInfo.getCourier_tip();
						mHolder.yunfeimon.setText("￥"
								+ AllorderFragement.subZeroAndDot(openorderInfo.getOrigin_courier_pay_fee()));
						mHolder.yunfeitip.setText("+" + tip + "<小费>");
						if (tip != null && !tip.equals("0")) {
							mHolder.yunfeitip.setVisibility(View.VISIBLE);
						} else {
							mHolder.yunfeitip.setVisibility(View.GONE);
						}
					} else {
						mHolder.yunfeimon.setText("￥0");
						mHolder.yunfeitip.setVisibility(View.GONE);
					}
				} else {
					mHolder.yunfeimon.setText("￥0");
					mHolder.yunfeitip.setVisibility(View.GONE);
				}

				String laiyuan = openorderInfo.getOrder_from();
				if (laiyuan != null && !laiyuan.isEmpty()) {
					mHolder.laiyuan.setText("来源：" + laiyuan);
				} else {
					mHolder.laiyuan.setText("来源：-");
				}

				final String dizhi = openorderInfo.getGet_address();
				if (dizhi != null && dizhi.length() > 0) {
					mHolder.zuobiao.setText("" + dizhi);
					mHolder.zuobiao.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(QunActivity.this, OrderDingWeiactivity.class);
							intent.putExtra("dizhi", dizhi);
							startActivity(intent);
						}
					});
				} else {
					mHolder.zuobiao.setText("-");
					// With no address the compound drawables are cleared from the text view.
					mHolder.zuobiao.setCompoundDrawables(null, null, null, null);
				}
				final String kehu = openorderInfo.getCustomer_address();
				if (kehu != null && kehu.length() > 0) {
					mHolder.kehuzuobiao.setText("" + openorderInfo.getCustomer_address());
					mHolder.kehuzuobiao.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(QunActivity.this, OrderDingWeiactivity.class);
							intent.putExtra("dizhi", kehu);
							startActivity(intent);

						}
					});
				} else {
					mHolder.kehuzuobiao.setText("-");
					mHolder.kehuzuobiao.setCompoundDrawables(null, null, null, null);
				}
				String note = openorderInfo.getOrder_note();
				if (note != null && !note.isEmpty()) {
					mHolder.beizhu.setText("备注：" + note);
				} else {
					mHolder.beizhu.setText("备注：-");
				}
				String conent = openorderInfo.getOrder_content();
				if (conent != null && !conent.isEmpty()) {
					mHolder.content.setText("内容：" + conent);
				} else {
					mHolder.content.setText("内容：-");
				}
				String danhao = openorderInfo.getOrder_no();
				if (danhao != null && !danhao.isEmpty()) {
					mHolder.danhao.setText("单号：" + danhao);
				} else {
					mHolder.danhao.setText("单号：-");
				}

				// timeout_times is in seconds. A positive value is time remaining and a negative
				// value is time overdue. Zero means the row instead shows the time elapsed since
				// send_time.
				long outtime = openorderInfo.getTimeout_times();

				long time = outtime + changetime;
				if (outtime != 0) {
					// Example: time 3725 gives hour 1, minute 2, second 5, shown as 剩余1时2分5秒. Any
					// value of 86400 or more shows 超过一天 instead.
					if ((time) >= 0) {
						mHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
						long hour = time / 3600 % 24;
						long minute = time / 60 % 60;
						long second = time / 1 % 60;

						if (time / 86400 >= 1) {
							mHolder.qizhitime.setText("超过一天");
						} else if (hour == 0 && minute == 0) {
							mHolder.qizhitime.setText("剩余" + second + "秒");
						} else if (hour == 0 && minute != 0) {
							mHolder.qizhitime.setText("剩余" + minute + "分" + second + "秒");
						} else {
							mHolder.qizhitime.setText("剩余" + hour + "时" + minute + "分" + second + "秒");
						}
					} else {
						// The overdue branch negates time before splitting it and uses a different
						// background. Example: -90 gives minute 1, second 30, shown as 超时1分30秒.
						mHolder.timeLayout.setBackgroundColor(0xffffcccc);
						long hour = -time / 3600 % 24;
						long minute = -time / 60 % 60;
						long second = -time / 1 % 60;

						if (-time / 86400 >= 1) {
							mHolder.qizhitime.setText("超过一天");
						} else if (hour == 0 && minute == 0) {
							mHolder.qizhitime.setText("超时" + second + "秒");
						} else if (hour == 0 && minute != 0) {
							mHolder.qizhitime.setText("超时" + minute + "分" + second + "秒");
						} else {
							mHolder.qizhitime.setText("超时" + hour + "时" + minute + "分" + second + "秒");
						}
					}
				} else {
					mHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
					// send_time must match "yyyy-MM-dd HH:mm:ss". On a ParseException the time
					// text keeps whatever the recycled view last showed.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date;
					try {
						date = sdf.parse(openorderInfo.getSend_time());
						time = calLastedTime(date);
						long hour = time / 3600 % 24;
						long minute = time / 60 % 60;
						long second = time / 1 % 60;

						if (time / 86400 >= 1) {
							mHolder.qizhitime.setText("超过一天");
						} else if (hour == 0 && minute == 0) {
							mHolder.qizhitime.setText(second + "秒");
						} else if (hour == 0 && minute != 0) {
							mHolder.qizhitime.setText(minute + "分" + second + "秒");
						} else {
							mHolder.qizhitime.setText(hour + "时" + minute + "分" + second + "秒");
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}

				// A non-empty order_photo shows a thumbnail. Tapping it opens a dialog with the
				// full image.
				if (openorderInfo.getOrder_photo() != null && openorderInfo.getOrder_photo().length() > 0) {
					mHolder.tupian.setText("图片：");
					mHolder.imageView.setVisibility(View.VISIBLE);
					mImageLoader.displayImg(openorderInfo.getOrder_photo(), mHolder.imageView);
					mHolder.imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							View imgEntryView = LayoutInflater.from(QunActivity.this).inflate(
									R.layout.dialog_photo_entry, null);
							final AlertDialog dialog = new AlertDialog.Builder(QunActivity.this).create();
							ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
							mImageLoader.displayImg(openorderInfo.getOrder_photo(), img);
							dialog.setView(imgEntryView);
							dialog.show();
							// After show, the dialog window is resized to a square as wide as the
							// default display. Tapping the image view closes it.
							WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
							int width = getWindowManager().getDefaultDisplay().getWidth();
							params.width = width;
							params.height = width;
							dialog.getWindow().setAttributes(params);
							imgEntryView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									dialog.cancel();
								}

							});
						}
					});
				} else {
					mHolder.tupian.setText("图片：-");
					mHolder.imageView.setVisibility(View.GONE);
				}

				String ordertime = openorderInfo.getOrder_time();
				if (ordertime != null && !ordertime.isEmpty()) {

					mHolder.xiadan.setText("下单：" + ordertime);

				} else {
					mHolder.xiadan.setText("下单：-");
				}

				// custom holds a JSON array string. Each element becomes an ExpandInfo, and a
				// non-empty result is shown in the nested ListView after setListViewHeight sizes
				// it.
				try {
					String expandString = openorderInfo.getCustom();
					if (expandString != null && !expandString.isEmpty()) {
						JSONArray expandArray = new JSONArray(expandString);
						ArrayList<ExpandInfo> expandList = new ArrayList<ExpandInfo>();
						if (expandArray.length() > 0) {
							for (int i = 0; i < expandArray.length(); i++) {
								Gson mGson = new Gson();
								ExpandInfo mExpandInfo = mGson.fromJson(expandArray.getJSONObject(i).toString(),
										ExpandInfo.class);
								expandList.add(mExpandInfo);
							}
						}

						if (expandList.size() > 0) {
							ExpandAdapter mExpandAdapter = new ExpandAdapter(QunActivity.this, expandList);
							mHolder.expandListView.setAdapter(mExpandAdapter);
							MainActivity.setListViewHeight(mHolder.expandListView);
							mHolder.expandListView.setVisibility(View.VISIBLE);
						} else {
							mHolder.expandListView.setVisibility(View.GONE);
						}
					} else {
						mHolder.expandListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			// Set for every row after the field bindings above. It opens DaoHangActivity for the
			// merchant address with isgetorder 1.
			mHolder.zuobiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String get_tag = openorderInfo.getGet_tag();
					Intent intent = new Intent(QunActivity.this, DaoHangActivity.class);
					if (get_tag != null && !get_tag.isEmpty()) {
						// get_tag is "a,b": the first part is passed as "lo" and the second as
						// "ln", each parsed as a double.
						intent.putExtra("lo", Double.parseDouble(get_tag.split(",")[0]));
						intent.putExtra("ln", Double.parseDouble(get_tag.split(",")[1]));
					}
					intent.putExtra("address", openorderInfo.getGet_address());
					intent.putExtra("isgetorder", 1);

					startActivity(intent);
				}
			});

			// Same as the merchant handler, but uses customer_tag and customer_address, with
			// isgetorder 2.
			mHolder.kehuzuobiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String customer_tag = openorderInfo.getCustomer_tag();

					Intent intent = new Intent(QunActivity.this, DaoHangActivity.class);

					if (customer_tag != null && !customer_tag.isEmpty()) {
						intent.putExtra("lo", Double.parseDouble(customer_tag.split(",")[0]));
						intent.putExtra("ln", Double.parseDouble(customer_tag.split(",")[1]));
					}

					intent.putExtra("address", openorderInfo.getCustomer_address());
					intent.putExtra("isgetorder", 2);

					startActivity(intent);
				}
			});
			// Final copies let the click listener reach this row's detail panel and arrow.
			final LinearLayout detailLayout = mHolder.mLinearLayout;
			final CheckedTextView arrowView = mHolder.downimage;
			mHolder.down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The arrow turns 0→180 when opening and 180→0 when closing. fillAfter keeps
					// it at the end angle.
					if (detailLayout.getVisibility() == View.GONE) {
						RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setInterpolator(new LinearInterpolator());
						anim.setDuration(200);
						anim.setFillAfter(true);
						anim.setRepeatCount(0);
						arrowView.startAnimation(anim);
					} else {
						RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setInterpolator(new LinearInterpolator());
						anim.setDuration(200);
						anim.setFillAfter(true);
						anim.setRepeatCount(0);
						arrowView.startAnimation(anim);
					}
					detailLayout.setVisibility(detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

					// The open or closed state is kept only on the row's view, not on the
					// AllorderInfo item.
					notifyDataSetChanged();

				}
			});
			final String dingdanid = openorderInfo.getOrder_id();
			mHolder.caozuo.setText("抢入");
			mHolder.caozuo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Stored before the request so deleteItem and anil act on this row when the
					// reply arrives.
					itemPosition = position;

					// Sends status "4" for this order with its team, pay type and the current
					// group id.
					OkHttpUtils.post().url("https://www.api-host.example/Api/Order/updateOrder")
							.headers(CommonUtils.getHeader()).tag(QunActivity.class)
							.addParams("order_id", dingdanid).addParams("status", "4")
							.addParams("team_id", openorderInfo.getTeam_id())
							.addParams("pay_type", openorderInfo.getPay_type()).addParams("group_id", qunId).build()
							.execute(new StringCallback() {

								@Override
								public void onError(Call call, Exception e, int id) {
									dissmissProgressDialog();
								}

								@Override
								public void onResponse(String response, int id) {
									try {
										JSONObject reJsonObject = new JSONObject(response);
										if (reJsonObject.getInt("code") == 200) {
											// 抢单成功
											deleteItem();
											// Sets the static flag that the all-orders button in
											// init copies to AllorderFragement.
											Openorder2Fragment.isFresh = true;
											CommonUtils.toast("抢单成功");
										} else {
											// A reply with exactly this message also removes the
											// row, as on success.
											if (reJsonObject.getString("message").equals("该订单已被抢")) {
												deleteItem();
												Openorder2Fragment.isFresh = true;
											}
											CommonUtils.toast(reJsonObject.getString("message"));
										}

									} catch (JSONException e) {

										e.printStackTrace();
									} finally {
										dissmissProgressDialog();
									}
								}

							});

				}
			});
			return convertView;
		}

		/**
		 * 计算当前时间与给定时间相差的秒数
		 * 
		 * @param startDate
		 *            起始时间
		 * 
		 * @return 当前时间减去起始时间的秒数
		 * 
		 */
		private int calLastedTime(Date startDate) {
			// Milliseconds between now and startDate, divided down to whole seconds. Example:
			// 90,500 ms gives 90.
			return (int) ((System.currentTimeMillis() - startDate.getTime()) / 1000);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}

		}

		/**
		 * Asks for confirmation, then starts an ACTION_CALL intent with a tel: URI for the number.
		 */
		private void callnumer(final String phone) {
			AlertDialog.Builder diaBuilder = new AlertDialog.Builder(QunActivity.this);
			diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					startActivity(intent);

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			diaBuilder.create();
			diaBuilder.show();
		}
	}

	/**
	 * Reads the "qunname" and "qunid" extras. qunid is sent as group_id on every request.
	 */
	private void init() {
		qunname = getIntent().getStringExtra("qunname");
		qunId = getIntent().getStringExtra("qunid");
		back = (Button) findViewById(R.id.qun_back_button);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		allOrderButton = (TextView) findViewById(R.id.qun_button);
		allOrderButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts an EventBus message naming AllorderFragement, and passes
				// Openorder2Fragment's refresh flag on before closing.
				EventBus.getDefault().post(new MessageEvent("checkAllorderFragement", "s", null));
				if (Openorder2Fragment.isFresh) {
					AllorderFragement.isFresh = true;
				}
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.qun_textView);
		textView.setText("抢单群--" + qunname);

		mliListView = (DragListView) findViewById(R.id.qun_listview);
		mliListView.setOnRefreshListener(this);
		mImageLoader = new ImageLoader(this);
		// The list exists before the delayed GET_ORDER from onCreate runs.
		openorderList = new ArrayList<AllorderInfo>();
	}

	@Override
	public void onRefresh() {
		mHandler.sendEmptyMessage(GET_ORDER);
		iscanjiazai = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mliListView.onRefreshComplete();
			}
		}, 400);
	}

	@Override
	public void onLoadMore() {
		if (iscanjiazai) {
			mHandler.sendEmptyMessageDelayed(GET_MORE, 300);
		} else {
			mliListView.onLoadMoreComplete(false);
			mliListView.noData("没有更多数据");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this class, both list loads and grabs, so no callback
		// touches this screen after it is gone.
		OkHttpUtils.getInstance().cancelTag(QunActivity.class);
	}

}
