/*
 * Shows a paged list of settlement records fetched from the server, with pull-to-refresh and
 * load-more on a DragListView. onResume and onRefresh reset startpage to 1, and onLoadMore
 * advances it; each then posts GETXINZI to mHandler with a Boolean saying whether this is a
 * load-more. The handler clears the shared mList for a fresh load and calls getXinzi, whose
 * response appends parsed Xinzi rows to that same list. A fresh load then posts SHIPEI to build
 * the adapter, while a load-more notifies the existing one. Failed requests go through loadFailed,
 * which ends the spinner and rolls back the page.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.Xinzi;
import com.evsatro.myview.DragListView;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinZhiJieSuanActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener,
		View.OnClickListener {
	private DragListView xinziListView;
	private final int GETXINZI = 23;
	private Handler mHandler;
	private final int SHIPEI = 30;
	private ArrayList<Xinzi> mList;
	private Xinziadapter mXinziadapter;
	/**
	 * One-based page number sent as the page query parameter: reset to 1 on refresh or resume,
	 * raised by onLoadMore, lowered again by loadFailed.
	 */
	private int startpage = 1;
	private Button back;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xinzi);
		mList = new ArrayList<Xinzi>();
		xinziListView = (DragListView) findViewById(R.id.xinzi_listview);
		xinziListView.setOnRefreshListener(this);
		back = (Button) findViewById(R.id.xinzi_back_button);
		back.setOnClickListener(this);
		// The handler is built here so it exists before onResume, which runs after onCreate, posts
		// the first GETXINZI.
		inithandler();
	}

	private void inithandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETXINZI:
					// A fresh load empties the list and redraws it, so page 1 is appended to an
					// empty list instead of after the old rows.
					if (!(Boolean) msg.obj) {
						if (mList != null && !mList.isEmpty()) {
							mList.clear();
							if (mXinziadapter != null) {
								mXinziadapter.notifyDataSetChanged();
							}
						}
					}
					// msg.obj must hold a Boolean; onResume, onRefresh and onLoadMore each set one
					// before sending.
					getXinzi((Boolean) msg.obj);
					break;
				case SHIPEI:
					if (mList != null) {
						// Each new adapter wraps the same mList object, so later appends show up
						// after notifyDataSetChanged without a new adapter.
						mXinziadapter = new Xinziadapter(mList);
						xinziListView.setAdapter(mXinziadapter);
						xinziListView.onRefreshComplete();
					}

					break;

				default:
					break;
				}
			}

		};
	}

	private void getXinzi(final boolean ismore) {
		if (MainActivity.haveNet) {
			OkHttpUtils.get().url("https://www.delivery-api.example/Api/Team/getCompensationLog?page=" + startpage)
					.headers(CommonUtils.getHeader())
					.tag(XinZhiJieSuanActivity.class).build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							CommonUtils.toast("网络错误，请重试");
							loadFailed(ismore);
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject reJsonObject = new JSONObject(response);
								int code = reJsonObject.getInt("code");
								if (code == 200) {
									// Each element of data.list is turned back into a JSON string
									// and mapped onto Xinzi by Gson, then appended in server
									// order.
									JSONArray listArray = reJsonObject.getJSONObject("data").getJSONArray("list");
									Gson gson = new Gson();
									for (int i = 0; i < listArray.length(); i++) {
										Xinzi xinzi = gson.fromJson(listArray.get(i).toString(), Xinzi.class);
										mList.add(xinzi);
									}
								} else {
									// On a non-200 code only the server message is shown; the
									// finally block still runs, so the refresh or load-more state
									// is ended.
									CommonUtils.toast(reJsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								if (mList.size() >= 0) {
									if (ismore) {
										// A load-more reuses the adapter that an earlier SHIPEI
										// pass built around mList.
										mXinziadapter.notifyDataSetChanged();
									} else {
										mHandler.sendEmptyMessage(SHIPEI);
									}
								}
								// 每页 10 条，不足一页说明没有更多数据
								if (mList.size() < startpage * 10) {
									// The list holds every page loaded so far. For example, on
									// page 2 with 17 rows, 17 < 20 passes true; with 20 rows it
									// passes false, so more can be loaded.
									xinziListView.onLoadMoreComplete(true);
								} else {
									xinziListView.onLoadMoreComplete(false);
								}
							}

						}
					});
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
			loadFailed(ismore);
		}
	}

	// 这一页没有拿到：结束刷新或加载，下次加载的仍是这一页
	private void loadFailed(boolean ismore) {
		if (ismore) {
			// Example: a failed load of page 3 sets startpage back to 2, and the next onLoadMore
			// raises it to 3 again.
			startpage--;
			xinziListView.onLoadMoreComplete(false);
		} else {
			xinziListView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startpage = 1;// 清空列表后从第一页重新加载
		Message message = Message.obtain();
		message.what = GETXINZI;
		message.obj = false;
		// The list reloads each time the screen comes to the front, not only on first start,
		// because onCreate itself starts no request.
		mHandler.sendMessage(message);
	}

	@Override
	public void onRefresh() {
		startpage = 1;
		Message message = Message.obtain();
		message.what = GETXINZI;
		message.obj = false;
		mHandler.sendMessage(message);
	}

	@Override
	public void onLoadMore() {

		startpage++;
		Message message = Message.obtain();
		message.what = GETXINZI;
		message.obj = true;
		mHandler.sendMessage(message);

	}

	private class Xinziadapter extends BaseAdapter {

		private ArrayList<Xinzi> list;

		public Xinziadapter(ArrayList<Xinzi> xinList) {
			list = xinList;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler view;
			// The row layout is inflated only for a new row, and its TextViews are cached in the
			// tag; recycled rows reuse them.
			if (convertView == null) {
				view = new ViewHodler();
				convertView = LayoutInflater.from(XinZhiJieSuanActivity.this).inflate(R.layout.xinziitem, null);
				view.qujian = (TextView) convertView.findViewById(R.id.xinzi_qujian);
				view.tuandui = (TextView) convertView.findViewById(R.id.xinzi_tuandui);
				view.zongzhidan = (TextView) convertView.findViewById(R.id.xinzi_zongzhidan);
				view.zongzhijin = (TextView) convertView.findViewById(R.id.xinzi_zongzhijiner);
				view.chexiaodan = (TextView) convertView.findViewById(R.id.chexiao_zongzhidan);
				view.chexiaojin = (TextView) convertView.findViewById(R.id.chexiao_zongzhijiner);
				view.zhuanchudan = (TextView) convertView.findViewById(R.id.zhuanchu_zongzhidan);
				view.zhuanchujin = (TextView) convertView.findViewById(R.id.zhuanchu_zongzhijiner);
				view.peisongfei = (TextView) convertView.findViewById(R.id.benqi_jiner);
				view.peisongzhizhi = (TextView) convertView.findViewById(R.id.xinzi_zongzhipeisongjiner);
				convertView.setTag(view);
			} else {
				view = (ViewHodler) convertView.getTag();
			}
			Xinzi xinzi = list.get(position);
			if (xinzi != null) {
				// Drops the first two and last three characters of each time string; a
				// 19-character value keeps indices 2 through 15. Values shorter than five
				// characters make substring throw.
				String time = xinzi.getStart_time().substring(2, xinzi.getStart_time().length() - 3);
				String endtime = xinzi.getEnd_time().substring(2, xinzi.getEnd_time().length() - 3);

				if (time != null && endtime != null) {

					view.qujian.setText(time + "至" + endtime);
				}
				view.tuandui.setText(xinzi.getTeam_name());
				view.zongzhidan.setText(xinzi.getOver_order());
				// Amount fields go through AllorderFragement.subZeroAndDot before display; order
				// counts are set as returned.
				view.zongzhijin.setText(AllorderFragement.subZeroAndDot(xinzi.getOver_total()));
				view.chexiaodan.setText(xinzi.getRepeal_order());
				view.chexiaojin.setText(AllorderFragement.subZeroAndDot(xinzi.getRepeal_total()));
				view.zhuanchudan.setText(xinzi.getTransfer_order());
				view.zhuanchujin.setText(AllorderFragement.subZeroAndDot(xinzi.getTransfer_total()));
				view.peisongfei.setText(AllorderFragement.subZeroAndDot(xinzi.getMoney()));
				view.peisongzhizhi.setText(AllorderFragement.subZeroAndDot(xinzi.getOver_fee()));

			}
			return convertView;
		}

		private class ViewHodler {
			private TextView qujian;
			private TextView tuandui;
			private TextView zongzhidan;
			private TextView zongzhijin;
			private TextView chexiaodan;
			private TextView chexiaojin;
			private TextView zhuanchudan;
			private TextView zhuanchujin;
			private TextView peisongfei;
			private TextView peisongzhizhi;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xinzi_back_button:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops requests still running under this class's tag, the tag getXinzi sets, once the
		// screen is gone.
		OkHttpUtils.getInstance().cancelTag(XinZhiJieSuanActivity.class);

	}

}
