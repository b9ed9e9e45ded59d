/*
 * Shows a courier's open orders in one list that runs in one of two modes, picked by the persisted
 * "ispaging" preference. In header mode the list is backed by the courier's own paged orders from
 * getCourierOrders, with a header listing group summaries from getGroups. In tab mode two tabs
 * switch the same list between group orders from getGroupsOrders and the courier's own orders.
 * Lifecycle callbacks, swipe refresh, load-more and clicks all post message codes to the static
 * main-thread handler mHandler, which calls getorder, getallorder or getqun; each response
 * replaces or appends adapter data and then closes the progress dialog and refresh spinner. After
 * the first order response a Timer posts message 1 every 10 seconds, and each tick lowers the
 * shared changetime offset so the row countdowns advance without refetching. Accepting, rejecting
 * or grabbing an order records itemPosition, collapses that row with a height animation, and then
 * removes it from whichever adapter is active.
 */
package com.evsatro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.ExpandInfo;
import com.evsatro.helperinfo.Quninfo;
import com.evsatro.myview.CustomProgressDialog;
import com.evsatro.myview.MoreListView;
import com.evsatro.myview.MyListView;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.GetOrderActivity;
import com.evsatro.runfast.MainActivity;
import com.evsatro.runfast.OrderDingWeiactivity;
import com.evsatro.runfast.QunActivity;
import com.evsatro.runfast.RecordActivity;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.ExpandAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the refresh, load-more and click listener for its own views. Almost all of
 * its state is shared between the handler, the network callbacks and the two order adapters, so
 * all of that work runs on the main thread.
 */
public class Openorder2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadingMoreListener, View.OnClickListener {
    private ImageView mImageView;
    private Activity mContext;
    private static final int DRAG_INDEX = 1;
    private static final int LOADMORE_INDEX = 2;
    /**
     * Set by a successful grab, or by a grab the server reports as already taken, in
     * AllOpenorderAdapter. onResume reads it to refetch the group header and then clears it. It is
     * static, so it outlives any single fragment instance.
     */
    public static boolean isFresh = false;

    private TextView mview;
    /**
     * Static so that the static MyTimerTask can reach it. initHandler replaces it on every
     * onCreateView, and the timer task reads the field at run time, so ticks go to the newest
     * handler.
     */
    public static Handler mHandler;
    /**
     * Message codes read by mHandler.handleMessage. They must all differ from one another and from
     * 1, which is the code the timer task sends.
     */
    private final int GET_ORDER = 121;
    private final int GET_MORE = 123;
    private final int SHUAXIN = 124;
    private final int GET_QUN = 1234;
    private final int GET_ALL = 134;
    private final int GET_ALLMORE = 12;
    private final int SET_LIST = 13;
    private final int GET_ALLSHUAXIN = 15;
    private final int SWIPE_REFRESH = 25;
    /**
     * One-based page of the own-orders endpoint. A refresh resets it to 1 and load-more increments
     * it. A failed load-more decrements it again, so the next attempt asks for the same page.
     */
    private int startpage = 1;
    /**
     * Page counter for the group-orders endpoint, kept the same way as startpage but by
     * getallorder.
     */
    private int allstartpage = 1;
    /**
     * Offset in seconds that is added to every order's timeout_times when a row is drawn. Every
     * fetch resets it to 0 and each timer tick subtracts 10. After three ticks a 125-second
     * timeout therefore shows 95 seconds.
     */
    private long changetime = 0;
    /**
     * Single Timer that drives the countdown redraws. onDestroy cancels it and sets it to null,
     * and the scheduling code checks for null before using it.
     */
    private Timer timer = new Timer();
    /**
     * Created by initTimer. It is scheduled only once, because a java.util.TimerTask cannot be
     * scheduled a second time.
     */
    private TimerTask timerTask;
    /**
     * Counts how many times timerTask has been scheduled. Scheduling happens only while it is 0,
     * so the many fetch responses that arrive later never schedule the task again.
     */
    private int timeer = 0;
    float startY = 0;
    private final int SETZHIPAI = 0x70;
    private final int SETQUN = 0xc0;
    /**
     * In-flight guard for getorder: while it is true, getorder sends no request. getorder sets it
     * when it sends, and only its callers clear it before asking for a fetch that must go out.
     */
    private boolean isOne = false;
    /**
     * The same kind of guard for getqun. It is cleared in onCreateView, in the header-mode refresh
     * and in onResume.
     */
    private boolean isTwo = false;
    /**
     * Adapter position of the row whose accept, reject or grab button was tapped last. deleteItem
     * and anil use it to find the row's view and the list entry to remove.
     */
    private int itemPosition = 0;
    /**
     * Mirrors the "ispaging" preference. True selects header mode, which shows the own-orders list
     * with the group header; false selects tab mode, which shows the two-tab bar.
     */
    private boolean isOvericalSend = false;

    /**
     * In tab mode, true means the list shows group orders through allAdapter, and false means it
     * shows own orders through mAdapter. In header mode it is kept false so that anil removes rows
     * from mAdapter.
     */
    private boolean isAll = true;
    private MyListView qunlistView;
    private TextView allCaptureTextView;
    private Button qiangdanButton;
    private RelativeLayout qiangdanLayout;
    private Button zhipaiButton;
    private RelativeLayout zhipaiLayout;
    private TextView qiangdanTextView;
    private View qiangdanView;
    private TextView zhipaiTextView;
    private View zhipaiView;
    private LinearLayout horozatalLayout;
    /**
     * Created on first use and reused for every later show and dismiss.
     */
    private CustomProgressDialog progDialog;
    private SwipeRefreshLayout mSwipeLayout;
    private ImageLoader mImageLoader;
    private float verSion;
    private MoreListView allListView;
    private LinearLayout overicalLayout;
    private Button pageChange;
    private SharedPreferences mPreferences;
    /**
     * Created empty in init. Both mAdapter and allAdapter are built around this one list object,
     * so an addData on either adapter shows up in the other until a refresh gives each its own
     * list through setData.
     */
    private ArrayList<AllorderInfo> openorderList;
    private ArrayList<Quninfo> qunList;
    private LinearLayout llHeader;
    private openorderAdapter mAdapter;
    private qunadapter mQunadapter;
    private AllOpenorderAdapter allAdapter;
    private boolean isOneSpinner = true;
    /**
     * The "count" value from the last own-orders response. It is compared with startpage as a page
     * total to decide whether the list has more pages.
     */
    private int count = 0;
    /**
     * The "count" value from the last group-orders response, used against allstartpage the same
     * way.
     */
    private int allCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the Activity because the adapters and dialogs also use it for getWindowManager
        // and startActivity.
        mContext = getActivity();
        View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_openorderfragment2, null);
        // init must run before the adapters are built, because it creates openorderList and
        // qunList and reads the mode preference.
        init(mView);
        // The handler has to exist before the delayed messages below are posted to it.
        initHandler();
        if (openorderList != null) {
            // mAdapter is created here but attached only in header mode or on the zhipai tab.
            // allAdapter is attached straight away as the tab-mode default.
            mAdapter = new openorderAdapter(openorderList);
            if (qunList != null) {
                mQunadapter = new qunadapter(qunList);
                qunlistView.setAdapter(mQunadapter);
            }
            allAdapter = new AllOpenorderAdapter(openorderList);
            allListView.setAdapter(allAdapter);
        }
        // Clears both guards so that the first fetches of this view really send their requests,
        // even if a previous view of the fragment left a guard set.
        isOne = false;
        isTwo = false;
        // Header mode needs both the groups and the own orders; the groups are asked for 100 ms
        // before the orders. Tab mode starts on the group-orders tab, because isAll defaults to
        // true.
        if (isOvericalSend) {
            allListView.setAdapter(mAdapter);
            isAll = false;
            mHandler.sendEmptyMessageDelayed(GET_QUN, 400);
            mHandler.sendEmptyMessageDelayed(GET_ORDER, 500);
        } else {
            mHandler.sendEmptyMessageDelayed(GET_ALL, 400);

        }
        // Posted to a Handler created on the main thread, so the permission check starts about one
        // second after the first fetches.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getAllCapture();
            }
        }, 1000);
        // This only creates the task; getorder or getallorder schedules it once the first response
        // arrives.
        initTimer();
        return mView;
    }

    /**
     * Builds a fresh MyTimerTask. It is scheduled later in getorder or getallorder, at most once,
     * under the timeer guard.
     */
    private void initTimer() {
        timerTask = new MyTimerTask();
    }

    /**
     * Asks the server whether this courier has collect permission and shows or hides the
     * all-capture entry accordingly. A "collect_auth" of 1 shows it and any other value hides it.
     * A response without "data" leaves the visibility unchanged. A code other than 200 toasts the
     * server's message. Both outcomes close the progress dialog.
     */
    private void getAllCapture() {
        OkHttpUtils.get().headers(CommonUtils.getHeader()).url("https://www.delivery.example/Api/Courier/checkCollectAuth")
                .tag(MainActivity.class).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dissmissProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject resultJsonObject;
                try {
                    resultJsonObject = new JSONObject(response);
                    if (resultJsonObject.optInt("code") == 200) {
                        JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                        if (dataJsonObject != null) {
                            int auth = dataJsonObject.optInt("collect_auth");
                            if (auth == 1) {
                                allCaptureTextView.setVisibility(View.VISIBLE);
                            } else {
                                allCaptureTextView.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // optString returns an empty string when "message" is missing, so in that
                        // case the toast is blank rather than an exception.
                        Toast.makeText(getActivity(), resultJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the finally block below still closes the
                    // dialog.
                    e.printStackTrace();
                } finally {
                    dissmissProgressDialog();
                }
            }

        });
    }

    /**
     * Looks up the views, wires the listeners and reads the "ispaging" preference into
     * isOvericalSend. It also creates the two empty backing lists that onCreateView hands to the
     * adapters.
     */
    private void init(View view) {
        allCaptureTextView = (TextView) view.findViewById(R.id.openorder_allcapture);
        allCaptureTextView.setOnClickListener(this);
        mPreferences = mContext.getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE);
        isOvericalSend = mPreferences.getBoolean("ispaging", false);
        mImageLoader = new ImageLoader(mContext);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        allListView = (MoreListView) view.findViewById(R.id.openorder_pagingflist);
        // Pull-down refresh on the MoreListView goes to the same onRefresh as the
        // SwipeRefreshLayout.
        allListView.setOnRefreshListener(this);
        // The header is inflated against allListView without being attached, so its layout params
        // suit the list. Because it is added as a header, data row i sits at list position i + 1,
        // which deleteItem and anil depend on.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_openorderfragment, allListView, false);
        allListView.addHeaderView(headerView);
        openorderList = new ArrayList<AllorderInfo>();
        qunList = new ArrayList<Quninfo>();
        // The group list lives inside the list header, so it scrolls with the orders.
        qunlistView = (MyListView) headerView.findViewById(R.id.openorder_qun);
        // Made non-focusable, presumably so it does not take focus from the enclosing list rows.
        qunlistView.setFocusable(false);
        mview = (TextView) headerView.findViewById(R.id.openorder_right);
        mImageView = (ImageView) view.findViewById(R.id.scanner);
        mImageView.setFocusable(true);
        mImageView.setFocusableInTouchMode(true);
        mImageView.requestFocus();
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner icon opens RecordActivity.
                Intent intent = new Intent(mContext, RecordActivity.class);
                mContext.startActivity(intent);
            }
        });
        overicalLayout = (LinearLayout) headerView.findViewById(R.id.openorder_linearlayout);
        llHeader = (LinearLayout) headerView.findViewById(R.id.ll_header);
        horozatalLayout = (LinearLayout) view.findViewById(R.id.openorder_paging_linear);
        qiangdanLayout = (RelativeLayout) view.findViewById(R.id.openorder_qiangdan_relative);
        qiangdanLayout.setOnClickListener(this);
        zhipaiLayout = (RelativeLayout) view.findViewById(R.id.openorder_zhipai_relative);
        zhipaiLayout.setOnClickListener(this);
        // Exactly one of the two control areas is shown. The tab bar appears in tab mode and the
        // in-list header appears in header mode.
        if (isOvericalSend) {
            horozatalLayout.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        } else {
            llHeader.setVisibility(View.GONE);
            horozatalLayout.setVisibility(View.VISIBLE);
        }
        qiangdanButton = (Button) view.findViewById(R.id.openorder_qiangdan_number);
        zhipaiButton = (Button) view.findViewById(R.id.openorder_zhipai_number);
        qiangdanTextView = (TextView) view.findViewById(R.id.openorder_qiangdantext);
        qiangdanView = view.findViewById(R.id.openorder_qiangdanview);
        zhipaiTextView = (TextView) view.findViewById(R.id.openorder_zhipaitext);
        zhipaiView = view.findViewById(R.id.openorder_zhipaiview);
        pageChange = (Button) view.findViewById(R.id.openorder_change);
        pageChange.setOnClickListener(this);
    }

    /**
     * Creates the dialog only once, then shows it again on later calls. Touching outside the
     * dialog does not close it, so it stays up until a response or an error dismisses it.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new CustomProgressDialog(mContext, R.style.dialog);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.show();
    }

    /**
     * Does nothing if the dialog was never created. Every network callback calls it, including
     * error paths.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null)
            progDialog.dismiss();
    }

    /**
     * Creates the handler every fetch goes through. It is bound to the main Looper, so
     * handleMessage, and with it every adapter change it causes, runs on the UI thread even when
     * the timer posts from its own thread.
     */
    private void initHandler() {
        synchronized (Openorder2Fragment.this) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case GET_ORDER:
                            getorder(true);
                            break;
                        // Timer tick. It moves the countdowns forward by 10 seconds and redraws
                        // the adapter currently shown. An empty adapter is skipped, so changetime
                        // then stays where it was.
                        case 1:
                            if (isOvericalSend) {
                                // In header mode only mAdapter is ever on screen, so isAll is not
                                // checked here.
                                if (mAdapter.getCount() > 0) {
                                    changetime = changetime - 10;
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (isAll) {
                                    if (allAdapter.getCount() > 0) {
                                        changetime = changetime - 10;
                                        allAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (mAdapter.getCount() > 0) {
                                        changetime = changetime - 10;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        case GET_MORE:
                            getorder(false);
                            break;
                        case SHUAXIN:
                            getorder(true);
                            break;
                        // Shared refresh path for both swipe gestures and for the mode switch. In
                        // header mode it clears both guards and asks for the groups 20 ms before
                        // the own orders. In tab mode it refreshes whichever tab is active, and
                        // only the own-orders tab needs isOne cleared, because getallorder has no
                        // guard.
                        case SWIPE_REFRESH:
                            if (isOvericalSend) {
                                isOne = false;
                                isTwo = false;
                                mHandler.sendEmptyMessageDelayed(GET_QUN, 30);
                                mHandler.sendEmptyMessageDelayed(SHUAXIN, 50);
                            } else {
                                if (isAll) {
                                    mHandler.sendEmptyMessageDelayed(GET_ALLSHUAXIN, 20);
                                } else {
                                    isOne = false;
                                    mHandler.sendEmptyMessageDelayed(SHUAXIN, 20);
                                }
                            }
                            break;
                        case GET_QUN:
                            getqun();
                            break;
                        case GET_ALL:
                            getallorder(true);
                            break;
                        case GET_ALLSHUAXIN:
                            getallorder(true);
                            break;
                        case GET_ALLMORE:
                            getallorder(false);
                            break;
                        // Sent after a successful own-orders refresh to stop the spinner and close
                        // the dialog.
                        case SETZHIPAI:
                            mSwipeLayout.setRefreshing(false);
                            dissmissProgressDialog();
                            break;
                        // Sent after a successful group-orders refresh, with the same effect as
                        // SETZHIPAI.
                        case SET_LIST:
                            mSwipeLayout.setRefreshing(false);
                            dissmissProgressDialog();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Fetches the group summaries for the header when the network is up and no getqun request is
     * in flight. isTwo stays true after the response, so a caller must clear it to fetch again.
     * Each element of "data" is turned into a Quninfo with Gson and handed to the group adapter in
     * one setData call. A code other than 200 toasts the message, and having no network closes the
     * dialog and toasts.
     */
    private void getqun() {
        if (MainActivity.haveNet) {
            // Resets the countdown offset here too, although this request does not reload any
            // order data.
            changetime = 0;
            if (!isTwo) {
                isTwo = true;
                final ArrayList<Quninfo> tempList = new ArrayList<Quninfo>();
                OkHttpUtils.get().headers(CommonUtils.getHeader()).url("https://www.delivery.example/Api/Courier/getGroups")
                        .tag(MainActivity.class).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject reJsonObject = new JSONObject(response);
                            // getInt throws when "code" is missing; the JSONException is caught
                            // below and only logged.
                            if (reJsonObject.getInt("code") == 200) {
                                JSONArray dataArray = reJsonObject.getJSONArray("data");
                                int datasize = dataArray.length();
                                Gson gson = new Gson();
                                for (int j = 0; j < datasize; j++) {
                                    Quninfo quninfo = gson.fromJson(dataArray.get(j).toString(), Quninfo.class);
                                    tempList.add(quninfo);
                                }
                                // The group adapter exists only if onCreateView built it. Without
                                // it the parsed groups are dropped.
                                if (mQunadapter != null) {
                                    mQunadapter.setData(tempList);
                                }
                            } else {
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
        } else {
            dissmissProgressDialog();
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     * Refetches the group header after returning from a screen where a grab succeeded. isTwo is
     * cleared first, otherwise getqun would skip the request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFresh) {
            isTwo = false;
            mHandler.sendEmptyMessageDelayed(GET_QUN, 500);
            isFresh = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads own orders one page at a time. A true isshuaxin reloads page 1 and replaces the list;
     * false asks for the next page and appends it. The page counter changes before the network and
     * guard checks. A request is sent only when isOne is false, and isOne then stays true until a
     * caller clears it.
     */
    private void getorder(boolean isshuaxin) {
        changetime = 0;
        if (isshuaxin) {
            startpage = 1;
        } else {
            startpage++;
        }
        if (MainActivity.haveNet) {
            if (!isOne) {
                isOne = true;
                final ArrayList<AllorderInfo> tempList = new ArrayList<AllorderInfo>();
                OkHttpUtils.get().url("https://www.delivery.example/api/courier/getCourierOrders?&page=" + startpage).headers(CommonUtils.getHeader())
                        .tag(MainActivity.class).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmissProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        // On a refresh failure only the spinner and dialog are reset, and the
                        // current list is left as it is.
                        if (!isshuaxin) {// 这一页没有拿到，下次加载的仍是这一页
                            startpage--;
                            // Reports "not finished" after the failed page, so load-more can run
                            // again.
                            allListView.onLoadMoreComplete(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject reJsonObject = new JSONObject(response);
                            // getJSONObject throws when "data" is missing. The catch below then
                            // leaves tempList empty, and the finally block still runs: a refresh
                            // clears the list and a load-more appends nothing.
                            JSONObject dataJsonObject = reJsonObject.getJSONObject("data");
                            if (dataJsonObject != null) {
                                count = dataJsonObject.optInt("count");
                                JSONArray dataArray = dataJsonObject.getJSONArray("list");
                                if (dataArray != null) {
                                    String json = dataArray.toString();
                                    if (json != null) {
                                        // A TypeToken is needed because Gson cannot take a generic
                                        // LinkedList type from a plain class literal.
                                        Type listType = new TypeToken<LinkedList<AllorderInfo>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        LinkedList<AllorderInfo> list = gson.fromJson(json, listType);
                                        for (AllorderInfo order : list) {
                                            tempList.add(order);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not parsing succeeded, so the list and the load-more
                            // state are updated even after a bad response.
                            if (tempList.size() >= 0) {
                                if (isshuaxin) {
                                    mAdapter.setData(tempList);
                                    // The zhipai counter button is hidden when the refreshed list
                                    // is empty and shown otherwise.
                                    if (tempList.size() == 0)
                                        zhipaiButton.setVisibility(View.GONE);
                                    else
                                        zhipaiButton.setVisibility(View.VISIBLE);
                                    // Treats count as the number of pages. With count 3, page 3
                                    // passes true and page 2 passes false. A count of 0 from a
                                    // response without the field also passes true.
                                    if (startpage >= count)
                                        allListView.onLoadMoreComplete(true);
                                    else
                                        allListView.onLoadMoreComplete(false);
                                    mHandler.sendEmptyMessage(SETZHIPAI);
                                } else {
                                    // mAdapter is always built in onCreateView, so in practice the
                                    // appended page is always applied.
                                    if (mAdapter != null) {
                                        mAdapter.addData(tempList);
                                        if (startpage >= count)
                                            allListView.onLoadMoreComplete(true);
                                        else
                                            allListView.onLoadMoreComplete(false);
                                    }
                                }
                                // The first successful fetch starts the timer: the first tick
                                // comes 1 s later and then one every 10 s. Incrementing timeer
                                // keeps later responses from scheduling the same task again, which
                                // Timer would reject with IllegalStateException. A null timer
                                // after onDestroy skips this.
                                if (timeer == 0 && timer != null) {
                                    timer.schedule(timerTask, 1000, 10000);
                                    timeer++;
                                }
                            }
                            dissmissProgressDialog();
                        }
                    }

                });
            }
        } else {
            dissmissProgressDialog();
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     * Loads group orders one page at a time, with the same page, replace and append rules as
     * getorder. It has no in-flight guard, so every call sends a request. Its results always go to
     * allAdapter, and the button that is hidden on an empty list is qiangdanButton.
     */
    private void getallorder(boolean isshuaxin) {
        if (isshuaxin) {
            allstartpage = 1;
        } else {
            allstartpage++;
        }
        changetime = 0;
        final ArrayList<AllorderInfo> templist = new ArrayList<AllorderInfo>();
        if (MainActivity.haveNet) {
            OkHttpUtils.get().url("https://www.delivery.example/api/courier/getGroupsOrders?page=" + allstartpage).headers(CommonUtils.getHeader())
                    .tag(MainActivity.class).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    dissmissProgressDialog();
                    mSwipeLayout.setRefreshing(false);
                    if (!isshuaxin) {// 这一页没有拿到，下次加载的仍是这一页
                        // Rolls back the page counter so the failed page is asked for again next
                        // time, and reports that more can be loaded.
                        allstartpage--;
                        allListView.onLoadMoreComplete(false);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject reObjectJson = new JSONObject(response);
                        JSONObject dataJsonObject = reObjectJson.getJSONObject("data");
                        if (dataJsonObject != null) {
                            // A missing "count" reads as 0, which the check below treats as the
                            // last page.
                            allCount = dataJsonObject.optInt("count");
                            JSONArray dataArray = dataJsonObject.getJSONArray("list");
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Each element is parsed separately, so a list of 5 orders
                                    // creates 5 Gson instances.
                                    Gson gson = new Gson();
                                    AllorderInfo allorderInfo = gson.fromJson(dataArray.get(i).toString(), AllorderInfo.class);
                                    templist.add(allorderInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and on a JSON error alike. An error during a refresh
                        // therefore clears the group-orders list.
                        int size = templist.size();
                        if (size >= 0) {
                            if (isshuaxin) {
                                allAdapter.setData(templist);
                                if (templist.size() == 0)
                                    qiangdanButton.setVisibility(View.GONE);
                                else
                                    qiangdanButton.setVisibility(View.VISIBLE);
                                // The same page-total comparison as getorder, made with
                                // allstartpage and allCount.
                                if (allstartpage >= allCount)
                                    allListView.onLoadMoreComplete(true);
                                else
                                    allListView.onLoadMoreComplete(false);
                                mHandler.sendEmptyMessage(SET_LIST);
                            } else {
                                allAdapter.addData(templist);
                                if (allstartpage >= allCount)
                                    allListView.onLoadMoreComplete(true);
                                else
                                    allListView.onLoadMoreComplete(false);
                            }
                            // This shares the timeer guard with getorder, so whichever response
                            // comes first starts the single timer.
                            if (timeer == 0 && timer != null) {
                                timer.schedule(timerTask, 1000, 10000);
                                timeer++;
                            }
                        }
                        dissmissProgressDialog();
                    }
                }

            });
        } else {
            dissmissProgressDialog();
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }


    /**
     * Runs on the Timer's background thread. It only posts message 1 to mHandler, so the countdown
     * redraw itself happens on the main thread. Being static, it reaches the handler through the
     * static field instead of holding the fragment.
     */
    private static class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            mHandler.sendMessage(message);
        }

    };

    /**
     * Adapter for the courier's own orders. Each row has accept and reject buttons, a live timeout
     * countdown, navigation links and an expandable detail panel. It uses the file-level
     * ViewHolder, which has the cancel and transfer views.
     */
    @SuppressLint("WrongCall")
    private class openorderAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Replaced by setData and appended to by addData. It starts out as the same list object
         * allAdapter holds.
         */
        private ArrayList<AllorderInfo> list;

        public openorderAdapter(ArrayList<AllorderInfo> arrayList) {
            list = arrayList;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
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

        /**
         * Keeps the caller's list itself without copying it, so later changes to templist also
         * show up here.
         */
        private void setData(ArrayList<AllorderInfo> templist) {
            list = templist;
            notifyDataSetChanged();
        }

        /**
         * Appends into whatever list object is current. Before the first setData, that is the list
         * allAdapter also holds.
         */
        private void addData(ArrayList<AllorderInfo> templist) {
            list.addAll(templist);
            notifyDataSetChanged();
        }

        /**
         * Throws IndexOutOfBoundsException for a position past the end. anil checks getCount
         * before calling it.
         */
        private void removeData(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Toggles the item's own isShow flag; position is not used. The redraw then applies the
         * flag to the detail panel in getView, so the open state follows the data item even when
         * row views are recycled.
         */
        public void setStatus(int position, AllorderInfo tempAllorderInfo) {
            tempAllorderInfo.setShow(!tempAllorderInfo.isShow());
            notifyDataSetChanged();
        }

        /**
         * Binds one own-order row. Row views are recycled through the tag holder, so each branch
         * below has to set both the shown and the hidden state; a branch that leaves a view alone
         * keeps what the previous item set. Tap listeners capture this position and item, and the
         * accept and reject taps copy the position into itemPosition.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so the row's root layout params are not taken from
                // the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.openorder, null);
                viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.openorder_zilistview);
                viewHolder.down = (LinearLayout) convertView.findViewById(R.id.openorder_down);
                viewHolder.downimage = (CheckedTextView) convertView.findViewById(R.id.openorder_downimage);
                viewHolder.zuobiao = (TextView) convertView.findViewById(R.id.openoitem_shanghuzuobiao);
                viewHolder.kehuzuobiao = (TextView) convertView.findViewById(R.id.openoitem_kehuzuobiao);
                viewHolder.qizhitime = (TextView) convertView.findViewById(R.id.openorder_qizhitime);
                viewHolder.caozuo = (Button) convertView.findViewById(R.id.openorder_caozuo);
                viewHolder.cancel = (Button) convertView.findViewById(R.id.openorder_jujue);
                viewHolder.beizhu = (TextView) convertView.findViewById(R.id.openorder_beizhu);
                viewHolder.biaozhi = (TextView) convertView.findViewById(R.id.openorder_biaozhi);
                viewHolder.content = (TextView) convertView.findViewById(R.id.openorder_ordercaidan);
                viewHolder.danhao = (TextView) convertView.findViewById(R.id.openorder_danhao);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.openorder_image);
                viewHolder.tupian = (TextView) convertView.findViewById(R.id.openorder_tupian);
                viewHolder.from = (TextView) convertView.findViewById(R.id.openorder_sancan);
                viewHolder.xiadan = (TextView) convertView.findViewById(R.id.openorder_xiadantime);
                viewHolder.laiyuan = (TextView) convertView.findViewById(R.id.openorder_from);
                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.openorder_imagelinear);
                viewHolder.yunfeimon = (TextView) convertView.findViewById(R.id.openorder_yunfeimoney);
                viewHolder.expandListView = (ListView) convertView.findViewById(R.id.openorder_expand_listview);
                viewHolder.songda = (TextView) convertView.findViewById(R.id.openorder_sendtime);
                viewHolder.juli = (TextView) convertView.findViewById(R.id.openorder_juli);
                viewHolder.markcircle = (TextView) convertView.findViewById(R.id.openorder_markerbutton);
                viewHolder.transfer = (ImageView) convertView.findViewById(R.id.openorder_transfer);
                viewHolder.yunfeitip = (TextView) convertView.findViewById(R.id.openorder_yunfeitip);
                viewHolder.advance = (Button) convertView.findViewById(R.id.openorder_advance);
                viewHolder.plam = (TextView) convertView.findViewById(R.id.openorder_plam);
                viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.openorder_timeout_linear);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AllorderInfo openorderInfo = list.get(position);
            if (openorderInfo != null) {
                // The merchant platform label is shown only when it is non-empty; an empty label
                // is cleared and hidden.
                final String plam = openorderInfo.getMerchant_order_from();
                if (plam != null && !plam.isEmpty()) {
                    viewHolder.plam.setText("" + plam);
                    viewHolder.plam.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.plam.setText("");
                    viewHolder.plam.setVisibility(View.GONE);
                }
                // The pre-mark value is turned into a string, so a null becomes "null". Only "1"
                // shows the badge and only "0" hides it; any other value leaves the visibility of
                // the recycled view.
                String advance = "" + openorderInfo.getPre_mark();
                if (advance.equals("1")) {
                    viewHolder.advance.setVisibility(View.VISIBLE);
                } else if (advance.equals("0")) {
                    viewHolder.advance.setVisibility(View.GONE);
                }
                final String from = openorderInfo.getGet_name();
                final String phonenumber = openorderInfo.getGet_tel();
                // Tapping the name offers to call get_tel, and nothing happens when the phone
                // number is null.
                if (from != null) {
                    viewHolder.from.setText(from);
                    viewHolder.from.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (phonenumber != null) {
                                callnumer(phonenumber);
                            }
                        }
                    });
                } else {
                    viewHolder.from.setText("");
                }

                // A non-empty mark appears twice: as "#mark" in the circle and in the labelled
                // mark line.
                final String mark = openorderInfo.getOrder_mark();
                if (mark != null && !mark.isEmpty()) {
                    viewHolder.markcircle.setText("#" + openorderInfo.getOrder_mark());
                    viewHolder.markcircle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.markcircle.setVisibility(View.GONE);
                }
                if (mark != null && !mark.isEmpty()) {
                    viewHolder.biaozhi.setText("标识：" + mark);
                } else {
                    viewHolder.biaozhi.setText("标识：-");
                }
                final String transfer = openorderInfo.getTransfer_mark();
                // The transfer icon is shown only for the exact string "1".
                if (transfer != null && transfer.equals("1")) {
                    viewHolder.transfer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.transfer.setVisibility(View.GONE);
                }

                viewHolder.songda.setText("" + openorderInfo.getOrder_send());

                // An empty distance becomes "-km" and "2.5" becomes "2.5km".
                viewHolder.juli.setText(((openorderInfo.getDistance().isEmpty()) ? ("-") : openorderInfo.getDistance()) + "km");
                // Compared with the exact string "0.00", so a fee such as "0" or "0.0" still takes
                // the fee branch. In that branch the fee is passed through
                // AllorderFragement.subZeroAndDot and prefixed with ￥.
                if (!openorderInfo.getOrigin_courier_pay_fee().equals("0.00")) {

                    final String tip = openorderInfo.getCourier_tip();
                    viewHolder.yunfeimon.setText("￥" + AllorderFragement.subZeroAndDot(openorderInfo.getOrigin_courier_pay_fee()));
                    viewHolder.yunfeitip.setText("+" + tip + "<小费>");
                    // The tip text is set even when the tip is null, but it is shown only for a
                    // non-null tip other than "0".
                    if (tip != null && !tip.equals("0")) {
                        viewHolder.yunfeitip.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.yunfeitip.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.yunfeimon.setText("￥0");
                    viewHolder.yunfeitip.setVisibility(View.GONE);
                }
                final String laiyuan = openorderInfo.getOrder_from();
                if (laiyuan != null && !laiyuan.isEmpty()) {
                    viewHolder.laiyuan.setText("来源：" + openorderInfo.getOrder_from());
                } else {

                    viewHolder.laiyuan.setText("来源：-");
                }

                // A tap on the pickup address opens DaoHangActivity with isgetorder 1. When
                // get_tag is present it is split at the comma: a get_tag of "120.1,30.2" puts
                // 120.1 under "lo" and 30.2 under "ln". A missing address shows "-" and drops the
                // compound drawables.
                String dizhi = openorderInfo.getGet_address();
                if (dizhi != null && !dizhi.isEmpty()) {
                    viewHolder.zuobiao.setText("" + dizhi);
                    viewHolder.zuobiao.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String get_tag = openorderInfo.getGet_tag();
                            Intent intent = new Intent(mContext, DaoHangActivity.class);
                            if (get_tag != null && !get_tag.isEmpty()) {
                                intent.putExtra("lo", Double.parseDouble(get_tag.split(",")[0]));
                                intent.putExtra("ln", Double.parseDouble(get_tag.split(",")[1]));
                            }
                            intent.putExtra("address", openorderInfo.getGet_address());
                            intent.putExtra("isgetorder", 1);
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    viewHolder.zuobiao.setText("-");
                    viewHolder.zuobiao.setCompoundDrawables(null, null, null, null);
                }
                // The customer address works the same way, using customer_tag and isgetorder 2.
                String kehu = openorderInfo.getCustomer_address();
                if (kehu != null && !kehu.isEmpty()) {
                    viewHolder.kehuzuobiao.setText("" + openorderInfo.getCustomer_address());
                    viewHolder.kehuzuobiao.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String customer_tag = openorderInfo.getCustomer_tag();
                            Intent intent = new Intent(mContext, DaoHangActivity.class);
                            if (customer_tag != null && !customer_tag.isEmpty()) {
                                intent.putExtra("lo", Double.parseDouble(customer_tag.split(",")[0]));
                                intent.putExtra("ln", Double.parseDouble(customer_tag.split(",")[1]));
                            }
                            intent.putExtra("address", openorderInfo.getCustomer_address());
                            intent.putExtra("isgetorder", 2);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.kehuzuobiao.setText("-");
                    viewHolder.kehuzuobiao.setCompoundDrawables(null, null, null, null);
                }

                String beizhu = openorderInfo.getOrder_note();
                if (beizhu != null && !beizhu.isEmpty()) {
                    viewHolder.beizhu.setText("备注：" + beizhu);
                } else {
                    viewHolder.beizhu.setText("备注：-");
                }
                String conent = openorderInfo.getOrder_content();
                if (conent != null && !conent.isEmpty()) {
                    viewHolder.content.setText("内容：" + conent);
                } else {
                    viewHolder.content.setText("内容：-");
                }
                String danhao = openorderInfo.getOrder_no();
                if (danhao != null && !danhao.isEmpty()) {
                    viewHolder.danhao.setText("单号：" + danhao);
                } else {
                    viewHolder.danhao.setText("单号：-");
                }

                // A non-zero timeout_times counts down from that value plus changetime. Zero
                // instead shows the time elapsed since send_time.
                long outtime = openorderInfo.getTimeout_times();
                long lastTime;
                long mTime = outtime + changetime;
                if (outtime != 0) {
                    // Non-negative means time remains, and the row gets the light-blue background.
                    // Seconds are split into hours, minutes and seconds: 3725 gives 1 h, 2 min, 5
                    // s.
                    if (mTime >= 0) {
                        viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                        long hour = mTime / 3600 % 24;
                        long minute = mTime / 60 % 60;
                        long second = mTime / 1 % 60;

                        // Anything of 86400 seconds or more shows a fixed over-a-day text, so the
                        // hour value from % 24 is never shown for a full day.
                        if (mTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText("剩余" + second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText("剩余" + minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText("剩余" + hour + "时" + minute + "分" + second + "秒");
                        }

                    } else {
                        // A negative value means the order is overdue. The row turns pink and the
                        // value is negated before formatting: timeout_times 30 with changetime -50
                        // gives -20, which shows as overdue by 20 seconds.
                        viewHolder.timeLayout.setBackgroundColor(0xffffcccc);
                        mTime = -mTime;
                        long hour = mTime / 3600 % 24;
                        long minute = mTime / 60 % 60;
                        long second = mTime / 1 % 60;

                        if (mTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText("超时" + second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText("超时" + minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText("超时" + hour + "时" + minute + "分" + second + "秒");
                        }
                    }

                } else {
                    // Elapsed-time mode. send_time is parsed in the device's default time zone,
                    // and calLastedTime returns the seconds since then: 90 seconds gives 1 min 30
                    // s with no prefix. When parsing fails only the background is reset, and the
                    // text keeps whatever the recycled row had.
                    viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(openorderInfo.getSend_time());
                        lastTime = calLastedTime(date);

                        long hour = lastTime / 3600L % 24L;
                        long minute = lastTime / 60L % 60L;
                        long second = lastTime / 1L % 60L;

                        if (lastTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText(second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText(minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText(hour + "时" + minute + "分" + second + "秒");
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                }

                // A photo URL shows a thumbnail through mImageLoader. Tapping the thumbnail opens
                // a dialog that loads the same URL into a large image.
                String tupian = openorderInfo.getOrder_photo();
                if (tupian != null && !tupian.isEmpty()) {
                    viewHolder.tupian.setText("图片：");
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    mImageLoader.displayImg(openorderInfo.getOrder_photo(), viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            View imgEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_photo_entry, null);
                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                            mImageLoader.displayImg(openorderInfo.getOrder_photo(), img);
                            dialog.setView(imgEntryView); // 自定义dialog
                            dialog.show();
                            // The window size is set after show(), to a square as wide as the
                            // display.
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            int x = mContext.getWindowManager().getDefaultDisplay().getWidth();
                            params.width = x;
                            params.height = x;
                            dialog.getWindow().setAttributes(params);

                            // Tapping the enlarged image closes the dialog.
                            imgEntryView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    dialog.cancel();
                                }
                            });
                        }
                    });

                } else {
                    viewHolder.tupian.setText("图片：-");
                    viewHolder.imageView.setVisibility(View.GONE);
                }

                String xiadan = openorderInfo.getOrder_time();
                if (xiadan != null && !xiadan.isEmpty()) {
                    viewHolder.xiadan.setText("下单：" + xiadan);
                } else {
                    viewHolder.xiadan.setText("下单：-");
                }

                // The custom field is a JSON array of objects, and each object becomes an
                // ExpandInfo. A non-empty result gets an ExpandAdapter, and
                // MainActivity.setListViewHeight is then called on the nested list. A null, empty
                // or "[]" value hides the nested list. Malformed JSON is only logged and leaves
                // its previous visibility.
                try {
                    String expandString = openorderInfo.getCustom();
                    if (expandString != null && !expandString.isEmpty()) {
                        JSONArray expandArray = new JSONArray(expandString);
                        ArrayList<ExpandInfo> expandList = new ArrayList<ExpandInfo>();
                        if (expandArray.length() > 0) {
                            for (int i = 0; i < expandArray.length(); i++) {
                                Gson mGson = new Gson();
                                ExpandInfo mExpandInfo = mGson.fromJson(expandArray.getJSONObject(i).toString(), ExpandInfo.class);
                                expandList.add(mExpandInfo);
                            }
                        }
                        if (expandList.size() > 0) {
                            ExpandAdapter mExpandAdapter = new ExpandAdapter(Openorder2Fragment.this.getActivity(), expandList);
                            viewHolder.expandListView.setAdapter(mExpandAdapter);
                            viewHolder.expandListView.setVisibility(View.VISIBLE);
                            MainActivity.setListViewHeight(viewHolder.expandListView);
                        } else {
                            viewHolder.expandListView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.expandListView.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            // Expand and collapse. The panel's current visibility picks the direction, and the
            // arrow turns 0 to 180 degrees or back over 100 ms. Only after the animation ends, and
            // a further 20 ms, does setStatus flip isShow; the redraw then shows or hides the
            // panel at the bind below.
            final LinearLayout tempLayout = viewHolder.mLinearLayout;
            final CheckedTextView textView = viewHolder.downimage;
            viewHolder.down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isDown = tempLayout.getVisibility() == View.GONE;
                    if (isDown) {// 展开
                        RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true); // 动画结束后保持该效果
                        anim.setRepeatCount(0); // 重复次数
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setStatus(position, openorderInfo);
                                    }
                                }, 20);
                            }
                        });
                        textView.startAnimation(anim);
                    } else {// 收缩
                        RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true); // 动画结束后保持该效果
                        anim.setRepeatCount(0); // 重复次数
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setStatus(position, openorderInfo);
                                    }
                                }, 20);
                            }
                        });
                        textView.startAnimation(anim);
                    }
                }
            });
            // The panel's visibility is applied from the item's flag on every bind, so a recycled
            // row never keeps another item's open state.
            tempLayout.setVisibility(openorderInfo.isShow() ? View.VISIBLE : View.GONE);

            final String dingdanid = openorderInfo.getOrder_id();
            // Accept. It records the position, then posts updateOrder with status "4" together
            // with the order's team and pay type. On code 200 it clears isOne so that the next
            // getorder can run, collapses the row through deleteItem and toasts. Any other code
            // toasts the server's message. The progress dialog is closed in every outcome.
            viewHolder.caozuo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // itemPosition is shared by all rows, so if another row is tapped before this
                    // response arrives, deleteItem acts on the later row.
                    itemPosition = position;
                    OkHttpUtils.post().url("https://www.delivery.example/Api/Order/updateOrder").headers(CommonUtils.getHeader()).addParams("order_id", dingdanid).addParams("status", "4").addParams("team_id", openorderInfo.getTeam_id()).addParams("pay_type", openorderInfo.getPay_type())
                            .tag(MainActivity.class).build().execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dissmissProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject reJsonObject = new JSONObject(response);
                                if (reJsonObject.getInt("code") == 200) {
                                    isOne = false;
                                    deleteItem();
                                    CommonUtils.toast("订单接收成功");
                                } else {
                                    CommonUtils.toast(reJsonObject.optString("message"));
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
            // Reject. After a confirmation dialog and a network check it posts denyOrder with the
            // order id. Code 200 removes the row through deleteItem, and any other code toasts the
            // server's message.
            viewHolder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemPosition = position;
                    AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
                    diaBuilder.setTitle("是否拒绝该订单？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            // When HttpGetUtils reports no network, the request is skipped and the
                            // dialog closed at once.
                            if (HttpGetUtils.isOpenNetwork(mContext)) {
                                OkHttpUtils.post().url("https://www.delivery.example/api/order/denyOrder").headers(CommonUtils.getHeader()).addParams("order_id", dingdanid)
                                        .tag(MainActivity.class).build().execute(new StringCallback() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dissmissProgressDialog();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject reJsonObject = new JSONObject(response);
                                            if (reJsonObject.getInt("code") == 200) {
                                                deleteItem();
                                                CommonUtils.toast("订单撤回成功！");
                                            } else {
                                                CommonUtils.toast(reJsonObject.optString("message"));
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
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    diaBuilder.create();
                    diaBuilder.show();
                }
            });
            return convertView;

        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }

        }

        /**
         * Whole seconds from startDate until now, truncated: 90,500 ms gives 90. A send_time in
         * the future gives a negative number.
         */
        private int calLastedTime(Date startDate) {
            return (int) ((System.currentTimeMillis() - startDate.getTime()) / 1000); // 秒
        }

        /**
         * Asks for confirmation and then starts an ACTION_CALL intent for a "tel:" URI. Android
         * requires the CALL_PHONE permission for such an intent.
         */
        private void callnumer(final String phone) {
            AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
            diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    getActivity().startActivity(intent);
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
     * Adapter for group orders that can be grabbed. Its row layout matches openorderAdapter, but
     * the reject button is always hidden, the action button is labelled for grabbing, and the
     * request also sends group_id. It uses its own nested ViewHolder, which has jujue instead of
     * cancel and no transfer icon.
     */
    private class AllOpenorderAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Replaced by setData and appended to by addData. It starts out as the same list object
         * mAdapter holds.
         */
        private ArrayList<AllorderInfo> list;

        public AllOpenorderAdapter(ArrayList<AllorderInfo> arrayList) {
            list = arrayList;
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

        /**
         * Keeps the caller's list without copying it.
         */
        private void setData(ArrayList<AllorderInfo> templist) {
            list = templist;
            notifyDataSetChanged();
        }

        private void addData(ArrayList<AllorderInfo> templist) {
            list.addAll(templist);
            notifyDataSetChanged();
        }

        /**
         * anil checks the bounds before calling this.
         */
        private void removeData(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Toggles the item's isShow flag; the redraw then applies it to the detail panel.
         */
        public void setStatus(int position, AllorderInfo tempAllorderInfo) {
            tempAllorderInfo.setShow(!tempAllorderInfo.isShow());
            notifyDataSetChanged();
        }

        /**
         * Binds one group-order row with the same recycling rules as openorderAdapter.getView. The
         * navigation listeners for both addresses are replaced further down, for every row, by the
         * listeners that open DaoHangActivity.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.openorder, null);
                viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.openorder_zilistview);
                viewHolder.down = (LinearLayout) convertView.findViewById(R.id.openorder_down);
                viewHolder.downimage = (CheckedTextView) convertView.findViewById(R.id.openorder_downimage);
                viewHolder.zuobiao = (TextView) convertView.findViewById(R.id.openoitem_shanghuzuobiao);
                viewHolder.kehuzuobiao = (TextView) convertView.findViewById(R.id.openoitem_kehuzuobiao);
                viewHolder.qizhitime = (TextView) convertView.findViewById(R.id.openorder_qizhitime);
                viewHolder.caozuo = (Button) convertView.findViewById(R.id.openorder_caozuo);
                viewHolder.jujue = (Button) convertView.findViewById(R.id.openorder_jujue);
                viewHolder.beizhu = (TextView) convertView.findViewById(R.id.openorder_beizhu);
                viewHolder.biaozhi = (TextView) convertView.findViewById(R.id.openorder_biaozhi);
                viewHolder.content = (TextView) convertView.findViewById(R.id.openorder_ordercaidan);
                viewHolder.danhao = (TextView) convertView.findViewById(R.id.openorder_danhao);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.openorder_image);
                viewHolder.tupian = (TextView) convertView.findViewById(R.id.openorder_tupian);
                viewHolder.from = (TextView) convertView.findViewById(R.id.openorder_sancan);
                viewHolder.xiadan = (TextView) convertView.findViewById(R.id.openorder_xiadantime);
                viewHolder.laiyuan = (TextView) convertView.findViewById(R.id.openorder_from);
                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.openorder_imagelinear);
                viewHolder.yunfeimon = (TextView) convertView.findViewById(R.id.openorder_yunfeimoney);
                viewHolder.expandListView = (ListView) convertView.findViewById(R.id.openorder_expand_listview);
                viewHolder.songda = (TextView) convertView.findViewById(R.id.openorder_sendtime);
                viewHolder.juli = (TextView) convertView.findViewById(R.id.openorder_juli);
                viewHolder.markcircle = (TextView) convertView.findViewById(R.id.openorder_markerbutton);
                viewHolder.yunfeitip = (TextView) convertView.findViewById(R.id.openorder_yunfeitip);
                viewHolder.advance = (Button) convertView.findViewById(R.id.openorder_advance);
                viewHolder.plam = (TextView) convertView.findViewById(R.id.openorder_plam);
                viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.openorder_timeout_linear);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because this adapter never offers reject.
            viewHolder.jujue.setVisibility(View.GONE);
            final AllorderInfo openorderInfo = list.get(position);
            if (openorderInfo != null) {
                final String plam = openorderInfo.getMerchant_order_from();
                if (plam != null && !plam.isEmpty()) {
                    viewHolder.plam.setText("" + plam);
                    viewHolder.plam.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.plam.setText("");
                    viewHolder.plam.setVisibility(View.GONE);
                }
                // Only "1" and "0" change the badge; any other value keeps the recycled state.
                String advance = "" + openorderInfo.getPre_mark();
                if (advance.equals("1")) {
                    viewHolder.advance.setVisibility(View.VISIBLE);
                } else if (advance.equals("0")) {
                    viewHolder.advance.setVisibility(View.GONE);
                }
                final String from = openorderInfo.getGet_name();
                final String phonenumber = openorderInfo.getGet_tel();
                final String attr = openorderInfo.getGroup_name();
                if (from != null) {
                    viewHolder.from.setText(from);
                    viewHolder.from.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (phonenumber != null) {
                                callnumer(phonenumber);
                            }
                        }
                    });
                } else {
                    viewHolder.from.setText("");
                }
                final String mark = openorderInfo.getOrder_mark();
                if (mark != null && !mark.isEmpty()) {
                    viewHolder.markcircle.setText("#" + openorderInfo.getOrder_mark());
                    viewHolder.markcircle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.markcircle.setVisibility(View.GONE);
                }
                if (mark != null && !mark.isEmpty()) {
                    viewHolder.biaozhi.setText("标识：" + mark);
                } else {
                    viewHolder.biaozhi.setText("标识：-");
                }
                viewHolder.songda.setText("" + openorderInfo.getOrder_send());

                // An empty distance shows "-km".
                viewHolder.juli.setText(((openorderInfo.getDistance().isEmpty()) ? ("-") : openorderInfo.getDistance()) + "km");
                // The same fee and tip rules as the own-orders rows: exact "0.00" shows ￥0, and
                // the tip appears only when it is non-null and not "0".
                if (!openorderInfo.getOrigin_courier_pay_fee().equals("0.00")) {

                    final String tip = openorderInfo.getCourier_tip();
                    viewHolder.yunfeimon.setText("￥" + AllorderFragement.subZeroAndDot(openorderInfo.getOrigin_courier_pay_fee()));
                    viewHolder.yunfeitip.setText("+" + tip + "<小费>");
                    if (tip != null && !tip.equals("0")) {
                        viewHolder.yunfeitip.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.yunfeitip.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.yunfeimon.setText("￥0");
                    viewHolder.yunfeitip.setVisibility(View.GONE);
                }
                final String laiyuan = openorderInfo.getOrder_from();
                if (laiyuan != null && !laiyuan.isEmpty()) {
                    viewHolder.laiyuan.setText("来源：" + laiyuan);
                } else {

                    viewHolder.laiyuan.setText("来源：-");
                }

                // This listener opens OrderDingWeiactivity with the address text, but the listener
                // bound to zuobiao near the end of getView replaces it on every bind.
                final String dizhi = openorderInfo.getGet_address();
                if (dizhi != null && dizhi.length() > 0) {
                    viewHolder.zuobiao.setText("" + dizhi);
                    viewHolder.zuobiao.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, OrderDingWeiactivity.class);
                            intent.putExtra("dizhi", dizhi);
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    viewHolder.zuobiao.setText("-");
                    viewHolder.zuobiao.setCompoundDrawables(null, null, null, null);
                }

                // This listener is replaced in the same way by the customer-address listener
                // further down.
                final String kehu = openorderInfo.getCustomer_address();
                if (kehu != null && kehu.length() > 0) {
                    viewHolder.kehuzuobiao.setText("" + openorderInfo.getCustomer_address());
                    viewHolder.kehuzuobiao.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, OrderDingWeiactivity.class);
                            intent.putExtra("dizhi", kehu);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.kehuzuobiao.setText("-");
                    viewHolder.kehuzuobiao.setCompoundDrawables(null, null, null, null);
                }

                String beizhu = openorderInfo.getOrder_note();
                if (beizhu != null && !beizhu.isEmpty()) {
                    viewHolder.beizhu.setText("备注：" + beizhu);
                } else {
                    viewHolder.beizhu.setText("备注：-");
                }
                String conent = openorderInfo.getOrder_content();
                if (conent != null && !conent.isEmpty()) {
                    viewHolder.content.setText("内容：" + conent);
                } else {
                    viewHolder.content.setText("内容：-");
                }
                String danhao = openorderInfo.getOrder_no();
                if (danhao != null && !danhao.isEmpty()) {
                    viewHolder.danhao.setText("单号：" + danhao);
                } else {
                    viewHolder.danhao.setText("单号：-");
                }

                // The countdown works exactly as in openorderAdapter: timeout_times plus
                // changetime, light blue for time remaining and pink for overdue, with a fixed
                // text at one day or more.
                long outtime = openorderInfo.getTimeout_times();
                long mTime = outtime + changetime;
                long lastTime;
                if (outtime != 0) {
                    if (mTime >= 0) {
                        viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                        long hour = mTime / 3600 % 24;
                        long minute = mTime / 60 % 60;
                        long second = mTime / 1 % 60;

                        if (mTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText("剩余" + second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText("剩余" + minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText("剩余" + hour + "时" + minute + "分" + second + "秒");
                        }

                    } else {
                        viewHolder.timeLayout.setBackgroundColor(0xffffcccc);
                        mTime = -mTime;
                        long hour = mTime / 3600 % 24;
                        long minute = mTime / 60 % 60;
                        long second = mTime / 1 % 60;

                        if (mTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText("超时" + second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText("超时" + minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText("超时" + hour + "时" + minute + "分" + second + "秒");
                        }
                    }
                } else {
                    // With no timeout, this shows the elapsed time since send_time. When parsing
                    // fails the previous text is kept.
                    viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(openorderInfo.getSend_time());
                        lastTime = calLastedTime(date);

                        long hour = lastTime / 3600L % 24L;
                        long minute = lastTime / 60L % 60L;
                        long second = lastTime / 1L % 60L;

                        if (lastTime / (3600l * 24) >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else if (0 == hour && 0 == minute) {
                            viewHolder.qizhitime.setText(second + "秒");
                        } else if (0 == hour && 0 != minute) {
                            viewHolder.qizhitime.setText(minute + "分" + second + "秒");
                        } else {
                            viewHolder.qizhitime.setText(hour + "时" + minute + "分" + second + "秒");
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }

                // The photo thumbnail and the enlarged dialog work as in openorderAdapter, except
                // that the dialog is built from mContext.
                String tupian = openorderInfo.getOrder_photo();
                if (tupian != null && tupian.length() > 0) {
                    viewHolder.tupian.setText("图片：");
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    mImageLoader.displayImg(openorderInfo.getOrder_photo(), viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry, null);
                            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                            mImageLoader.displayImg(openorderInfo.getOrder_photo(), img);
                            dialog.setView(imgEntryView); // 自定义dialog
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            int x = mContext.getWindowManager().getDefaultDisplay().getWidth();
                            params.width = x;
                            params.height = x;
                            dialog.getWindow().setAttributes(params);

                            imgEntryView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    dialog.cancel();
                                }
                            });
                        }
                    });

                } else {
                    viewHolder.tupian.setText("图片：-");
                    viewHolder.imageView.setVisibility(View.GONE);
                }

                String xiadan = openorderInfo.getOrder_time();
                if (xiadan != null && !xiadan.isEmpty()) {
                    viewHolder.xiadan.setText("下单：" + xiadan);
                } else {
                    viewHolder.xiadan.setText("下单：-");
                }

                // The custom field is parsed into ExpandInfo rows the same way. Malformed JSON is
                // only logged.
                try {
                    String expandString = openorderInfo.getCustom();
                    if (expandString != null && !expandString.isEmpty()) {
                        JSONArray expandArray = new JSONArray(expandString);
                        ArrayList<ExpandInfo> expandList = new ArrayList<ExpandInfo>();
                        if (expandArray.length() > 0) {
                            for (int i = 0; i < expandArray.length(); i++) {
                                Gson mGson = new Gson();
                                ExpandInfo mExpandInfo = mGson.fromJson(expandArray.getJSONObject(i).toString(), ExpandInfo.class);
                                expandList.add(mExpandInfo);
                            }
                        }
                        if (expandList.size() > 0) {
                            viewHolder.expandListView.setVisibility(View.VISIBLE);
                            ExpandAdapter mExpandAdapter = new ExpandAdapter(Openorder2Fragment.this.getActivity(), expandList);
                            viewHolder.expandListView.setAdapter(mExpandAdapter);
                            MainActivity.setListViewHeight(viewHolder.expandListView);
                        } else {
                            viewHolder.expandListView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.expandListView.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
            // Bound for every row, after and in place of the listeners set above. It navigates
            // through DaoHangActivity with isgetorder 1, taking "lo" and "ln" from the
            // comma-separated get_tag when present. It uses the fragment's startActivity.
            viewHolder.zuobiao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String get_tag = openorderInfo.getGet_tag();
                    Intent intent = new Intent(mContext, DaoHangActivity.class);
                    if (get_tag != null && !get_tag.isEmpty()) {
                        intent.putExtra("lo", Double.parseDouble(get_tag.split(",")[0]));
                        intent.putExtra("ln", Double.parseDouble(get_tag.split(",")[1]));
                    }
                    intent.putExtra("address", openorderInfo.getGet_address());
                    intent.putExtra("isgetorder", 1);
                    startActivity(intent);
                }
            });
            // Customer-address navigation, with customer_tag and isgetorder 2, set the same way.
            viewHolder.kehuzuobiao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String customer_tag = openorderInfo.getCustomer_tag();
                    Intent intent = new Intent(mContext, DaoHangActivity.class);
                    if (customer_tag != null && !customer_tag.isEmpty()) {
                        intent.putExtra("lo", Double.parseDouble(customer_tag.split(",")[0]));
                        intent.putExtra("ln", Double.parseDouble(customer_tag.split(",")[1]));
                    }
                    intent.putExtra("address", openorderInfo.getCustomer_address());
                    intent.putExtra("isgetorder", 2);
                    startActivity(intent);
                }
            });

            // The expand and collapse arrow and the delayed isShow toggle work as in
            // openorderAdapter.
            final LinearLayout tempLayout = viewHolder.mLinearLayout;
            final CheckedTextView textView = viewHolder.downimage;
            viewHolder.down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isDown = tempLayout.getVisibility() == View.GONE;
                    if (isDown) {// 展开
                        RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true); // 动画结束后保持该效果
                        anim.setRepeatCount(0); // 重复次数
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setStatus(position, openorderInfo);
                                    }
                                }, 20);
                            }
                        });
                        textView.startAnimation(anim);
                    } else {// 收缩
                        RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true); // 动画结束后保持该效果
                        anim.setRepeatCount(0); // 重复次数
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setStatus(position, openorderInfo);
                                    }
                                }, 20);
                            }
                        });
                        textView.startAnimation(anim);
                    }
                }
            });
            // Applied from the flag on every bind, so recycled rows show their own item's panel
            // state.
            tempLayout.setVisibility(openorderInfo.isShow() ? View.VISIBLE : View.GONE);

            final String dingdanid = openorderInfo.getOrder_id();
            // Set on every bind, because the layout is shared with the accept rows.
            viewHolder.caozuo.setText("抢入");
            viewHolder.caozuo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    itemPosition = position;
                    // Grab. It posts updateOrder with status "4", team, pay type and group_id. On
                    // code 200 it collapses the row and sets isFresh, so that the next onResume
                    // refetches the group counts. This path does not touch isOne.
                    OkHttpUtils.post().url("https://www.delivery.example/Api/Order/updateOrder").headers(CommonUtils.getHeader()).addParams("order_id", dingdanid).addParams("status", "4").addParams("team_id", openorderInfo.getTeam_id()).addParams("pay_type", openorderInfo.getPay_type())
                            .addParams("group_id", openorderInfo.getGroup_id()).tag(MainActivity.class).build()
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
                                            deleteItem();
                                            isFresh = true;
                                            CommonUtils.toast("抢单成功");
                                        } else {
                                            // A failure whose message equals the server's
                                            // already-taken text is handled like a success: the
                                            // row is removed and isFresh is set. getString throws
                                            // if "message" is missing, and that exception is
                                            // caught and logged.
                                            if (reJsonObject.getString("message").equals("该订单已被抢")) {
                                                deleteItem();
                                                isFresh = true;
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

        final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }

        }

        /**
         * Whole seconds since startDate, truncated toward zero.
         */
        private int calLastedTime(Date startDate) {
            return (int) ((System.currentTimeMillis() - startDate.getTime()) / 1000); // 秒
        }

        /**
         * Confirms and then dials through an ACTION_CALL intent started from mContext.
         */
        private void callnumer(final String phone) {
            AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
            diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    mContext.startActivity(intent);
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

        /**
         * View references for one group-order row. It shadows the file-level ViewHolder inside
         * this adapter and has jujue in place of cancel.
         */
        private class ViewHolder {
            public LinearLayout mLinearLayout;
            public TextView zuobiao;
            public TextView kehuzuobiao;
            public TextView qizhitime;
            public Button caozuo;
            public TextView beizhu;
            public Button jujue;
            public TextView biaozhi;
            public TextView content;
            public TextView danhao;
            public ImageView imageView;
            public TextView tupian;
            public TextView from;
            public TextView xiadan;
            public TextView laiyuan;
            public LinearLayout imageLayout;
            public LinearLayout down;
            public CheckedTextView downimage;
            public TextView yunfeimon;
            public ListView expandListView;
            public TextView songda;
            public TextView juli;
            public TextView markcircle;
            public TextView yunfeitip;
            public LinearLayout timeLayout;
            public Button advance;
            public TextView plam;
        }

    }

    /**
     * Adapter for the group summaries in the list header. Each row shows the team and group names
     * with an order-count badge, and a tap opens QunActivity for that group.
     */
    @SuppressLint("ResourceAsColor")
    private class qunadapter extends BaseAdapter {
        /**
         * Replaced as a whole by setData when getqun succeeds.
         */
        private ArrayList<Quninfo> list;

        public qunadapter(ArrayList<Quninfo> templist) {
            list = templist;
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

        /**
         * Keeps the caller's list without copying it and redraws the header list.
         */
        private void setData(ArrayList<Quninfo> tempList) {
            list = tempList;
            notifyDataSetChanged();
        }

        /**
         * Inflates a new row on every call instead of recycling convertView, so no state from
         * another row can carry over.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.qunitem, null);
            TextView name = (TextView) view.findViewById(R.id.qunitem_name);
            Button number = (Button) view.findViewById(R.id.qunyuan);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.qunitem);

            if (list != null) {
                // The count is a string. A non-null count is shown, and exactly "0" hides the
                // badge.
                final String nubmer = list.get(position).getOrder_count();
                if (nubmer != null) {
                    number.setText(nubmer);
                }
                if ("0".equals(list.get(position).getOrder_count())) {
                    number.setVisibility(View.GONE);
                }
                number.setGravity(Gravity.CENTER);
                // The label is team name and group name joined by "-", so "A" and "B" show as
                // "A-B".
                name.setText(list.get(position).getTeam_name() + "-" + list.get(position).getGroup_name());
                linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the group id and name of the tapped position. QunActivity is
                        // started even when the list is empty.
                        Intent intent = new Intent(mContext, QunActivity.class);
                        if (list != null && list.size() > 0) {
                            intent.putExtra("qunid", list.get(position).getGroup_id());
                            intent.putExtra("qunname", list.get(position).getGroup_name());
                        }
                        mContext.startActivity(intent);
                    }
                });

            }
            return view;
        }
    }

    public static int listViewHeight = 0;
    public static int listViewWidth = 0;

    /**
     * Animates a view's height between 0 and a target height. A measureHeight of 0 uses the view's
     * measured height. Each frame writes the height into the layout params and requests a layout:
     * hiding from 400 px at interpolated time 0.25 gives 400 - 100 = 300 px. At time 1 the height
     * is not changed; the view is set VISIBLE or GONE instead.
     */
    public static void animHideShowView(final View v, Animation.AnimationListener al, int measureHeight, final boolean show, int ainmTime) {
        final int heightMeasure = measureHeight == 0 ? v.getMeasuredHeight() : measureHeight;
        final Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                } else {
                    int height;
                    if (show) {
                        height = (int) (heightMeasure * interpolatedTime);
                    } else {
                        height = heightMeasure - (int) (heightMeasure * interpolatedTime);
                    }
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The optional listener lets the caller act once the height animation finishes.
        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ainmTime);
        v.startAnimation(anim);
    }

    /**
     * View references for one own-order row, used by openorderAdapter. It differs from
     * AllOpenorderAdapter's nested holder by having cancel and transfer.
     */
    private class ViewHolder {
        public LinearLayout mLinearLayout;
        public TextView zuobiao;
        public TextView kehuzuobiao;
        public TextView qizhitime;
        public Button caozuo;
        public TextView beizhu;
        public Button cancel;
        public TextView biaozhi;
        public TextView content;
        public TextView danhao;
        public ImageView imageView;
        public TextView tupian;
        public TextView from;
        public TextView xiadan;
        public TextView laiyuan;
        public LinearLayout imageLayout;
        public LinearLayout down;
        public CheckedTextView downimage;
        public TextView yunfeimon;
        public ListView expandListView;
        public TextView songda;
        public TextView juli;
        public TextView markcircle;
        public TextView yunfeitip;
        public ImageView transfer;
        public Button advance;
        public TextView plam;
        public LinearLayout timeLayout;
        public ImageView downimageview;

    }

    /**
     * Runs when deleteItem's collapse animation ends. It removes the entry at itemPosition from
     * the adapter currently in use, with isAll choosing between them, and only when that index
     * still exists. It then finds the list child that now sits at the same place and asks
     * animHideShowView to show it with a zero duration, because ListView reuses the collapsed row
     * view.
     */
    Animation.AnimationListener anil = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!isAll) {
                if (mAdapter != null && mAdapter.getCount() > itemPosition) {
                    mAdapter.removeData(itemPosition);
                }
            } else {
                if (allAdapter != null && allAdapter.getCount() > itemPosition) {
                    allAdapter.removeData(itemPosition);
                }
            }
            // One is added for the header, and the first visible position is subtracted to turn
            // the adapter position into a child index: itemPosition 4 with first visible position
            // 2 gives child 3.
            View view = allListView.getChildAt(itemPosition + 1 - allListView.getFirstVisiblePosition());
            if (view != null) {
                animHideShowView(view, null, 400, true, 0);
            }
        }
    };

    /**
     * Collapses the tapped row over 500 ms from a height of 400 px, and anil removes the data when
     * the animation ends. If the row is not on screen, getChildAt returns null, and the entry is
     * neither animated nor removed here.
     */
    public void deleteItem() {
        View view = allListView.getChildAt(itemPosition + 1 - allListView.getFirstVisiblePosition());
        if (allListView == null || view == null) {
            return;
        } else {
            animHideShowView(view, anil, 400, false, 500);
        }
    }

    /**
     * Stops the countdown ticks. timer is set to null so that a fetch response arriving after
     * destruction skips scheduling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Both refresh gestures post the same message, and SWIPE_REFRESH then decides what to reload
     * for the current mode.
     */
    @Override
    public void onRefresh() {
        mHandler.sendEmptyMessageDelayed(SWIPE_REFRESH, 20);
    }

    /**
     * Load-more goes to the own-orders pager in header mode and on the zhipai tab, with isOne
     * cleared first. It goes to the group-orders pager on the qiangdan tab, where no guard needs
     * clearing.
     */
    @Override
    public void onLoadMore() {
        if (isOvericalSend) {
            isOne = false;
            mHandler.sendEmptyMessageDelayed(GET_MORE, 300);
        } else if (isAll) {
            mHandler.sendEmptyMessageDelayed(GET_ALLMORE, 300);
        } else {
            isOne = false;
            mHandler.sendEmptyMessageDelayed(GET_MORE, 300);
        }

    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        // Handles the all-capture entry, the mode switch and the two tab headers.
        switch (v.getId()) {
            case R.id.openorder_allcapture:
                Intent intent = new Intent(mContext, GetOrderActivity.class);
                mContext.startActivity(intent);
                break;
            // Switches mode and saves the choice in "ispaging". Going to header mode attaches
            // mAdapter and lets SWIPE_REFRESH fetch both the groups and the own orders. Going back
            // to tab mode sets isAll and reuses the qiangdan tab's click path to highlight the tab
            // and reload group orders.
            case R.id.openorder_change:
                if (!isOvericalSend) {
                    horozatalLayout.setVisibility(View.GONE);
                    llHeader.setVisibility(View.VISIBLE);
                    mPreferences.edit().putBoolean("ispaging", true).apply();
                    isOvericalSend = true;
                    isAll = false;
                    showProgressDialog();
                    allListView.setAdapter(mAdapter);
                    mHandler.sendEmptyMessageDelayed(SWIPE_REFRESH, 100);
                } else {
                    llHeader.setVisibility(View.GONE);
                    horozatalLayout.setVisibility(View.VISIBLE);
                    mPreferences.edit().putBoolean("ispaging", false).apply();
                    isOvericalSend = false;
                    isAll = true;
                    qiangdanLayout.performClick();
                }
                break;
            // Highlights the qiangdan tab, attaches allAdapter and reloads page 1 of the group
            // orders after 100 ms.
            case R.id.openorder_qiangdan_relative:
                showProgressDialog();
                isAll = true;
                qiangdanTextView.setTextColor(getResources().getColor(R.color.logincolor));
                zhipaiTextView.setTextColor(getResources().getColor(R.color.black));
                qiangdanView.setVisibility(View.VISIBLE);
                zhipaiView.setVisibility(View.GONE);
                allListView.setAdapter(allAdapter);
                mHandler.sendEmptyMessageDelayed(GET_ALL, 100);
                break;
            // Highlights the zhipai tab, attaches mAdapter, clears isOne and reloads page 1 of the
            // own orders.
            case R.id.openorder_zhipai_relative:
                showProgressDialog();
                isOne = false;
                isAll = false;
                qiangdanTextView.setTextColor(getResources().getColor(R.color.black));
                zhipaiTextView.setTextColor(getResources().getColor(R.color.logincolor));
                qiangdanView.setVisibility(View.GONE);
                zhipaiView.setVisibility(View.VISIBLE);
                allListView.setAdapter(mAdapter);
                // The time argument is an absolute uptime in milliseconds. 100 is long past, so
                // the message is handled as soon as the queue reaches it.
                mHandler.sendEmptyMessageAtTime(SHUAXIN, 100);
                break;
            default:
                break;
        }

    }

}
