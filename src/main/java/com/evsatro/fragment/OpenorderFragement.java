/*
 * Fragment that loads courier orders over HTTP, shows them in swipe-to-refresh lists with live
 * countdowns, and lets the user act on single orders through POST requests. The persisted ispaging
 * flag picks one of two layouts: one shows a Quninfo list plus the getorder list in mliListView,
 * the other shows allListView, whose adapter switches between the getallorder list and the
 * getorder list. Every load is queued as a message on the static main-looper mHandler, which calls
 * getqun, getorder or getallorder; their callbacks replace or append adapter data and stop the
 * spinner. A Timer posts message 1 every ten seconds, which lowers changetime so the rows count
 * down without refetching.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.evsatro.myview.MoreListView.OnLoadingMoreListener;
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
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the SwipeRefreshLayout refresh listener, the load-more listener and the
 * click listener for the mode switch, the two tabs and the all-capture text. The same onRefresh
 * and onLoadMore serve every list view, so both methods branch on isOvericalSend and isAll to
 * decide which request to queue.
 */
public class OpenorderFragement extends Fragment implements OnRefreshListener, OnLoadingMoreListener, OnClickListener {
    /**
     * Static so the static MyTimerTask and MyAsyncTask can post to it without a fragment
     * reference. initHandler replaces it each time onCreateView runs, so later messages go to the
     * handler built for the newest view. It uses the main looper, which lets network callbacks and
     * the timer thread queue work that touches views.
     */
    public static Handler mHandler;

    /**
     * Set to true after a successful action in AllOpenorderAdapter; onResume reads it, reopens the
     * isTwo gate, reloads the qun list once after 500 ms and then clears it again.
     */
    public static boolean isFresh = false;
    public static int listViewHeight = 0;
    public static int listViewWidth = 0;
    /**
     * Index values for MyAsyncTask: only LOADMORE_INDEX makes its onPostExecute queue GET_MORE,
     * while DRAG_INDEX makes the task only wait.
     */
    private static final int DRAG_INDEX = 1;
    private static final int LOADMORE_INDEX = 2;
    /**
     * Message codes dispatched by the switch in initHandler; each code maps to a single action,
     * e.g. GET_MORE runs getorder(false) to fetch the next page. The codes must stay distinct from
     * one another and from the literal 1 that MyTimerTask sends, or one action would run in place
     * of another.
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
     * Single timer that drives the countdown tick. onDestroy cancels it and sets it to null, and
     * the null checks before each schedule then skip the call instead of scheduling on a cancelled
     * timer, which would throw.
     */
    private Timer timer = new Timer();
    /**
     * Created by initTimer; a TimerTask can be scheduled only once, which is why every schedule
     * call below is guarded by timeer.
     */
    private TimerTask timerTask;
    private float verSion;
    private Activity mContext;
    private View qiangdanView;
    private View zhipaiView;
    /**
     * Starting list handed to both mAdapter and allAdapter, so until the first refresh the two
     * adapters share one list and an append through either shows in both. Their setData later
     * swaps in a separate new list for each adapter.
     */
    private ArrayList<AllorderInfo> openorderList; // 抢单单
    private ArrayList<Quninfo> qunList;
    private CustomProgressDialog progDialog = null;
    private ImageLoader mImageLoader;
    private ImageView mImageView;
    private TextView mview;
    private TextView allCaptureTextView; // 全部接单文本
    private RelativeLayout qiangdanLayout;
    private RelativeLayout zhipaiLayout;
    private TextView qiangdanTextView;
    private TextView zhipaiTextView;
    private Button zhipaiButton;
    private Button qiangdanButton;
    /**
     * One-based page numbers for getorder and getallorder. A refresh resets the page to 1 and a
     * load-more raises it by one before the request URL is built, so three loads in a row ask for
     * pages 1, 2 and 3.
     */
    private int startpage = 1;
    private int allstartpage = 1;
    /**
     * Seconds to add to every row's timeout_times since the last fetch. Each timer tick lowers it
     * by 10 and each getqun, getorder or getallorder call resets it to 0. It is one field for all
     * adapters, so the rows of whichever list is shown count down together.
     */
    private long changetime = 0;
    private ScrollView msScrollView;
    /**
     * Counts schedules of timerTask; once it reaches 1 no further schedule happens, so only the
     * first bound response starts the ticking.
     */
    private int timeer = 0;
    float startY = 0;
    private MoreListView mliListView;
    private MoreListView allListView;
    private MyListView qunlistView;
    private openorderAdapter mAdapter;
    private AllOpenorderAdapter allAdapter;
    private qunadapter mQunadapter;
    private LinearLayout overicalLayout;
    private LinearLayout horozatalLayout;
    private SharedPreferences mPreferences;
    private SwipeRefreshLayout mSwipeLayout;
    private final int SETZHIPAI = 112;
    private final int SETQUN = 192;
    /**
     * Request gates: getorder sends only while isOne is false and getqun only while isTwo is
     * false, and each sets its flag to true as it sends. The responses never clear them;
     * SWIPE_REFRESH, onLoadMore, the zhipai tab, a successful action in openorderAdapter and
     * onResume reset the flags before queuing a new load, so a load queued without a reset sends
     * nothing.
     */
    private boolean isOne = false;
    private boolean isTwo = false;
    /**
     * Adapter position of the row whose action or cancel button was tapped last; it is recorded
     * before the request goes out so deleteItem and anil know which row to collapse and remove.
     */
    private int itemPosition = 0;
    /**
     * Layout mode read from the ispaging preference in init and written back by the mode switch.
     * When true, overicalLayout is shown and loads go through getqun and getorder; when false,
     * horozatalLayout is shown and loads go through getallorder or getorder depending on isAll.
     */
    private boolean isOvericalSend = false;
    private boolean isOneSpinner = true;
    /**
     * Read only when isOvericalSend is false: true means allListView shows allAdapter and
     * refreshes call getallorder, false means allListView shows mAdapter and refreshes call
     * getorder.
     */
    private boolean isAll = true;
    /**
     * data.count from the last getorder and getallorder responses. The load-more completion
     * compares the current page with these values, e.g. page 3 with a count of 3 passes true and
     * page 2 passes false.
     */
    private int count = 0;
    private int allCount = 0;
    private Button pageChange;

    /**
     * Builds the view, then queues the first loads: in the isOvericalSend layout the qun list
     * after 400 ms and the getorder list after 500 ms, otherwise the getallorder list after 400
     * ms. initHandler must run before these sends, since they go through mHandler. Both gates are
     * cleared first so the first requests are actually sent, and the all-capture check follows one
     * second later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_openorderfragment, null);
        init(mView);
        initHandler();

        // init has just assigned openorderList and qunList, so this branch runs and all three
        // adapters exist before any response arrives; the getorder and getallorder callbacks call
        // setData on mAdapter and allAdapter without a null check.
        if (openorderList != null) {
            mAdapter = new openorderAdapter(openorderList);
            mliListView.setAdapter(mAdapter);
            if (qunList != null) {
                mQunadapter = new qunadapter(qunList);
                qunlistView.setAdapter(mQunadapter);
            }
            allAdapter = new AllOpenorderAdapter(openorderList);
            allListView.setAdapter(allAdapter);
        }
        isOne = false;
        isTwo = false;
        if (isOvericalSend) {
            mHandler.sendEmptyMessageDelayed(GET_QUN, 400);
            mHandler.sendEmptyMessageDelayed(GET_ORDER, 500);
        } else {
            mHandler.sendEmptyMessageDelayed(GET_ALL, 400);
        }
        // A Handler built with no looper binds to the current thread's looper, here the main
        // thread, so getAllCapture is started one second later on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取是否能一键接单
                getAllCapture();
            }
        }, 1000);
        // Only builds the task; scheduling waits until the first list response has been bound.
        initTimer();
        return mView;
    }

    private void initTimer() {
        timerTask = new MyTimerTask();
    }

    // 获取是否能一键接单
    private void getAllCapture() {
        // Asks the server whether the all-capture text should be offered. A code of 200 with
        // data.collect_auth equal to 1 shows allCaptureTextView, any other collect_auth hides it,
        // and a missing data object leaves it as it was. Other codes show the server message as a
        // toast. The request carries the same headers from CommonUtils.getHeader as every other
        // request in this class.
        GetBuilder getBuilder = OkHttpUtils.get().url("https://www.courier-api.example/Api/Courier/checkCollectAuth");
        getBuilder.headers(CommonUtils.getHeader()).tag(MainActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A network failure only drops the progress dialog; allCaptureTextView keeps the
                // visibility it had.
                dissmissProgressDialog();
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject resultJsonObject = new JSONObject(response);
                    int code = resultJsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                        if (dataJsonObject != null) {
                            if (dataJsonObject.optInt("collect_auth") == 1) {
                                allCaptureTextView.setVisibility(View.VISIBLE);
                            } else {
                                allCaptureTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), resultJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block drops the dialog whether parsing succeeded or threw a
                    // JSONException.
                    dissmissProgressDialog();
                }
            }
        });
    }

    /**
     * Binds the views, reads the stored layout mode and creates empty order and qun lists, so
     * every adapter starts with a count of zero. It must run before any queued message is handled,
     * because the handler and the response callbacks use these views and lists without checking
     * them.
     */
    private void init(View view) {
        allCaptureTextView = (TextView) view.findViewById(R.id.openorder_allcapture);
        allCaptureTextView.setOnClickListener(this);
        // The ispaging key in the runfastpeisong preferences decides the starting layout; the mode
        // switch in onClick writes the same key, so the choice holds across view recreation.
        mPreferences = mContext.getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE);
        isOvericalSend = mPreferences.getBoolean("ispaging", false);
        mImageLoader = new ImageLoader(mContext);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mliListView = (MoreListView) view.findViewById(R.id.openorder_order);
        // Both MoreListViews get this fragment as their listener, like the swipe layout, so their
        // events reach the same shared methods.
        mliListView.setOnRefreshListener(this);
        allListView = (MoreListView) view.findViewById(R.id.openorder_pagingflist);
        allListView.setOnRefreshListener(this);
        msScrollView = (ScrollView) view.findViewById(R.id.openorder_scrollview);

        openorderList = new ArrayList<AllorderInfo>();
        qunList = new ArrayList<Quninfo>();

        qunlistView = (MyListView) view.findViewById(R.id.openorder_qun);
        qunlistView.setFocusable(false);
        mview = (TextView) view.findViewById(R.id.openorder_right);
        mImageView = (ImageView) view.findViewById(R.id.scanner);
        mImageView.setFocusable(true);
        mImageView.setFocusableInTouchMode(true);
        mImageView.requestFocus();

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordActivity.class);
                mContext.startActivity(intent);
            }
        });
        overicalLayout = (LinearLayout) view.findViewById(R.id.openorder_linearlayout);
        horozatalLayout = (LinearLayout) view.findViewById(R.id.openorder_paging_linear);
        qiangdanLayout = (RelativeLayout) view.findViewById(R.id.openorder_qiangdan_relative);
        qiangdanLayout.setOnClickListener(this);
        zhipaiLayout = (RelativeLayout) view.findViewById(R.id.openorder_zhipai_relative);
        zhipaiLayout.setOnClickListener(this);

        // Shows only the layout matching the stored mode; the mode switch in onClick flips the
        // same pair of visibilities.
        if (isOvericalSend) {
            horozatalLayout.setVisibility(View.GONE);
            overicalLayout.setVisibility(View.VISIBLE);
        } else {
            overicalLayout.setVisibility(View.GONE);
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
     * Creates the dialog on first use and reuses it after that. It cannot be closed by a tap
     * outside, so it stays up until a response, an error callback or a handler message dismisses
     * it.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new CustomProgressDialog(mContext, R.style.dialog);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.show();
    }

    /**
     * Does nothing until showProgressDialog has created the dialog once; many callbacks call it
     * whether or not they showed the dialog themselves.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * Installs a new main-looper Handler in the static mHandler. Every load, refresh and timer
     * tick passes through its switch, so the work runs on the UI thread in the order the messages
     * come due. The synchronized block locks only this fragment instance.
     */
    private void initHandler() {
        synchronized (this) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // GET_QUN loads the qun list; GET_ORDER and SHUAXIN both run getorder from
                        // page 1, while GET_MORE fetches the next page and appends it.
                        case GET_QUN:
                            getqun();
                            break;
                        case GET_ORDER:
                            getorder(true);
                            break;
                        case GET_MORE:
                            getorder(false);
                            break;
                        case SHUAXIN:
                            getorder(true);
                            break;
                        // GET_ALL and GET_ALLSHUAXIN restart getallorder at page 1; GET_ALLMORE
                        // fetches the next page and appends it.
                        case GET_ALL:
                            getallorder(true);
                            break;
                        case GET_ALLMORE:
                            getallorder(false);
                            break;
                        case GET_ALLSHUAXIN:
                            getallorder(true);
                            break;
                        // SETZHIPAI and SET_LIST come from the refresh branches of the getorder
                        // and getallorder callbacks; both stop the swipe spinner and drop the
                        // dialog once the new first page is bound.
                        case SETZHIPAI:
                            mSwipeLayout.setRefreshing(false);
                            dissmissProgressDialog();
                            break;

                        // Timer tick from MyTimerTask every 10 s. The adapter on screen is picked
                        // by mode, and only a non-empty one lowers changetime by 10 and rebinds,
                        // e.g. a row with timeout_times 125 reads 1分55秒 after one tick and 1分45秒
                        // after two. An empty list leaves changetime unchanged.
                        case 1:
                            if (isOvericalSend) {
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

                        case SET_LIST:
                            mSwipeLayout.setRefreshing(false);
                            dissmissProgressDialog();
                            break;
                        // Clears the gates that the chosen load needs and reloads the lists of the
                        // current mode: in the isOvericalSend layout the qun list after 30 ms and
                        // the getorder list after 50 ms, otherwise only the list that allListView
                        // is showing. getallorder has no gate, so the isAll branch clears nothing.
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
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Loads the qun list once per opened gate. With a network it resets changetime and, if isTwo
     * is false, sets it and sends the request; the callback maps each data entry to Quninfo with
     * Gson and hands the new list to mQunadapter. Without a network it drops the dialog and shows
     * a toast instead.
     */
    private void getqun() {
        if (MainActivity.haveNet) {
            changetime = 0;
            if (isTwo == false) {
                isTwo = true;
                final ArrayList<Quninfo> tempList = new ArrayList<>();
                GetBuilder getBuilder = OkHttpUtils.get().url("https://www.courier-api.example/Api/Courier/getGroups");
                getBuilder.headers(CommonUtils.getHeader()).tag(MainActivity.class).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dissmissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject reJsonObject = new JSONObject(response);
                            // getInt and getJSONArray throw JSONException when the key is missing;
                            // the catch below only logs it, so the qun list keeps its old rows.
                            int code = reJsonObject.getInt("code");
                            if (code == 200) {
                                JSONArray dataArray = reJsonObject.getJSONArray("data");
                                int datasize = dataArray.length();
                                Gson gson = new Gson();
                                Quninfo quninfo;
                                for (int j = 0; j < datasize; j++) {
                                    // Each entry is turned back into JSON text so Gson can read it
                                    // as one Quninfo object.
                                    quninfo = gson.fromJson(dataArray.get(j).toString(), Quninfo.class);
                                    tempList.add(quninfo);
                                }
                                // setData swaps in the new list instead of appending, so a reload
                                // with fewer entries shrinks the list.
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
     * After returning to the fragment, reloads the qun list 500 ms later if an action succeeded in
     * the meantime. isTwo is cleared first because getqun sends nothing while it is set.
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
     * Fetches one page of orders into mAdapter. isshuaxin true restarts at page 1 and replaces the
     * rows; false moves to the next page and appends. The response callback binds the result in
     * its finally block, and on a refresh it also shows or hides zhipaiButton and queues
     * SETZHIPAI.
     */
    private void getorder(boolean isshuaxin) {
        changetime = 0;
        if (isshuaxin) {
            startpage = 1;
        } else {
            // The pre-increment raises startpage by one before it is assigned back, e.g. 2 becomes
            // 3.
            startpage = ++startpage;
        }
        if (MainActivity.haveNet) {
            if (!isOne) {
                isOne = true;
                final ArrayList<AllorderInfo> tempList = new ArrayList<>();
                // The page number is added to the URL as the page query parameter.
                GetBuilder getBuilder = OkHttpUtils.get().url("https://www.courier-api.example/api/courier/getCourierOrders?&page=" + startpage);
                getBuilder.headers(CommonUtils.getHeader()).tag(MainActivity.class).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dissmissProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject reJsonObject = new JSONObject(response);
                            // getJSONObject and getJSONArray throw when data or list is missing,
                            // so the finally block below then binds an empty tempList.
                            JSONObject dataJsonObject = reJsonObject.getJSONObject("data");
                            if (dataJsonObject != null) {
                                count = dataJsonObject.optInt("count");
                                JSONArray dataArray = dataJsonObject.getJSONArray("list");
                                if (dataArray != null) {
                                    String json = dataArray.toString();
                                    if (json != null) {
                                        // TypeToken keeps the generic type
                                        // LinkedList<AllorderInfo>, so Gson builds AllorderInfo
                                        // elements; a plain class literal would lose the element
                                        // type.
                                        Type listType = new TypeToken<LinkedList<AllorderInfo>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        LinkedList<AllorderInfo> orderList = gson.fromJson(json, listType);
                                        // The parsed LinkedList is copied into tempList one
                                        // element at a time, so the adapter receives an ArrayList.
                                        Iterator<AllorderInfo> iterator = orderList.iterator();
                                        while (iterator.hasNext()) {
                                            Object obj = iterator.next();
                                            AllorderInfo order = (AllorderInfo) obj;
                                            tempList.add(order);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Binding runs in finally, so it also happens after a JSONException: a
                            // refresh then shows an empty list and hides zhipaiButton, while a
                            // load-more appends nothing.
                            if (tempList.size() >= 0) {
                                if (isshuaxin) {
                                    mAdapter.setData(tempList);
                                    if (tempList.size() == 0) {
                                        zhipaiButton.setVisibility(View.GONE);
                                    } else {
                                        zhipaiButton.setVisibility(View.VISIBLE);
                                    }
                                    // Load-more completion passes true once the current page has
                                    // reached count, e.g. startpage 2 with count 2, and false
                                    // while more pages remain; the list view that receives it
                                    // follows the layout mode.
                                    if (startpage >= count) {
                                        if (isOvericalSend) {
                                            mliListView.onLoadMoreComplete(true);
                                        } else {
                                            allListView.onLoadMoreComplete(true);
                                        }
                                    } else {
                                        mliListView.onLoadMoreComplete(false);
                                        if (isOvericalSend) {
                                            mliListView.onLoadMoreComplete(false);
                                        } else {
                                            allListView.onLoadMoreComplete(false);
                                        }
                                    }
                                    // Only the refresh branch queues SETZHIPAI, so an appended
                                    // page leaves the swipe spinner as it was.
                                    mHandler.sendEmptyMessage(SETZHIPAI);
                                } else {
                                    if (mAdapter != null) {
                                        mAdapter.addData(tempList);
                                        if (startpage >= count) {
                                            if (isOvericalSend) {
                                                mliListView.onLoadMoreComplete(true);
                                            } else {
                                                allListView.onLoadMoreComplete(true);
                                            }
                                        } else {
                                            if (isOvericalSend) {
                                                mliListView.onLoadMoreComplete(false);
                                            } else {
                                                allListView.onLoadMoreComplete(false);
                                            }
                                        }
                                    }
                                }
                                // Starts the ticker once, one second after the first bound
                                // response and then every 10 s. A TimerTask cannot be scheduled
                                // twice, and the timer null check skips the call after onDestroy.
                                if (timeer == 0) {
                                    if (timer != null) {
                                        timer.schedule(timerTask, 1000, 10000);
                                        timeer++;
                                    }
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
     * Same paging scheme as getorder, but against allAdapter and allListView, using allstartpage
     * and allCount. It has no gate flag, so every queued GET_ALL, GET_ALLMORE or GET_ALLSHUAXIN
     * sends a request. On a refresh it shows or hides qiangdanButton and queues SET_LIST.
     */
    private void getallorder(boolean isshuaxin) {
        if (isshuaxin) {
            allstartpage = 1;
        } else {
            allstartpage = ++allstartpage;
        }
        changetime = 0;
        // Each call fills its own list in the callback, so overlapping requests do not mix their
        // pages.
        ArrayList<AllorderInfo> templist = new ArrayList<>();
        if (MainActivity.haveNet) {
            GetBuilder getBuilder = OkHttpUtils.get().url("https://www.courier-api.example/api/courier/getGroupsOrders?page=" + allstartpage);
            getBuilder.headers(CommonUtils.getHeader()).tag(MainActivity.class).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    dissmissProgressDialog();
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(String response, int i) {
                    try {
                        JSONObject reJsonObject = new JSONObject(response);
                        JSONObject dataJsonObject = reJsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            allCount = dataJsonObject.optInt("count");
                            JSONArray dataArray = dataJsonObject.getJSONArray("list");
                            if (dataArray != null) {
                                for (int j = 0; j < dataArray.length(); j++) {
                                    // Each list entry is parsed on its own into AllorderInfo, in
                                    // server order.
                                    Gson gson = new Gson();
                                    AllorderInfo allorderInfo = gson.fromJson(dataArray.get(j).toString(), AllorderInfo.class);
                                    templist.add(allorderInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        int ss = templist.size();
                        if (ss >= 0) {
                            // A refresh replaces allAdapter's rows; a load-more appends to
                            // whatever list allAdapter holds.
                            if (isshuaxin) {
                                allAdapter.setData(templist);
                                if (templist.size() == 0) {
                                    qiangdanButton.setVisibility(View.GONE);
                                } else {
                                    qiangdanButton.setVisibility(View.VISIBLE);
                                }
                                // e.g. allstartpage 1 with allCount 1 passes true, while allCount
                                // 4 passes false, which keeps further loads possible.
                                if (allstartpage >= allCount) {
                                    allListView.onLoadMoreComplete(true);
                                } else {
                                    allListView.onLoadMoreComplete(false);
                                }
                                mHandler.sendEmptyMessage(SET_LIST);
                            } else {
                                allAdapter.addData(templist);
                                if (allstartpage >= allCount) {
                                    allListView.onLoadMoreComplete(true);
                                } else {
                                    allListView.onLoadMoreComplete(false);
                                }
                            }
                            // Shares timeer with getorder, so whichever list responds first starts
                            // the single ticker.
                            if (timeer == 0) {
                                if (timer != null) {
                                    timer.schedule(timerTask, 1000, 10000);
                                    timeer++;
                                }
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
     * Animates the layout height of v between 0 and heightMeasure, requesting a layout each frame:
     * show grows it, hide shrinks it. Visibility changes only on the frame where interpolatedTime
     * is 1, to VISIBLE or GONE, and the height is not written on that frame. It is static, so it
     * needs no fragment instance.
     */
    public static void animHideShowView(final View v, final Animation.AnimationListener al, final int measureHeight,
                                        final boolean show, int ainmTime) {
        // A measureHeight of 0 means v's current measured height is used instead.
        final int heightMeasure = measureHeight == 0 ? v.getMeasuredHeight() : measureHeight;
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: heightMeasure 400 and show false give 400 - 100 = 300 px at time 0.25,
                // and the final frame sets GONE.
                if (interpolatedTime == 1)
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                else {
                    int height = show ? (int) (heightMeasure * interpolatedTime) : heightMeasure - (int) (heightMeasure * interpolatedTime);
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                }
            }

            // Reports that the animation changes the view's bounds, since it resizes v through its
            // layout params.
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
     * Runs when a row's collapse ends: removes itemPosition from the adapter of the current mode,
     * then shows whatever row now sits at that slot again with a zero-length grow animation. The
     * child index is the adapter position minus the first visible position, e.g. position 7 with
     * position 5 first visible is child 2.
     */
    private Animation.AnimationListener anil = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isOvericalSend) {
                // The size check skips the removal when the list no longer reaches itemPosition,
                // e.g. when a refresh replaced the rows during the animation.
                if (mAdapter != null && mAdapter.getCount() > itemPosition) {
                    mAdapter.removeData(itemPosition);
                }
                if (mliListView.getChildCount() != 0) {
                    View view = mliListView.getChildAt(itemPosition - mliListView.getFirstVisiblePosition());
                    if (view != null) {
                        animHideShowView(view, null, 400, true, 0);
                    }
                }
            } else {
                // In the allListView layout the adapter to trim follows isAll, matching the
                // adapter that the qiangdan or zhipai tab put on allListView.
                if (!isAll) {
                    if (mAdapter != null && mAdapter.getCount() > itemPosition) {
                        mAdapter.removeData(itemPosition);
                    }
                } else {
                    if (allAdapter != null && allAdapter.getCount() > itemPosition) {
                        allAdapter.removeData(itemPosition);
                    }
                }
                // Same slot arithmetic as above, applied to allListView.
                View view = allListView.getChildAt(itemPosition - allListView.getFirstVisiblePosition());
                if (view != null) {
                    animHideShowView(view, null, 400, true, 0);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Starts a 200 ms collapse of the row at itemPosition in the list view of the current mode,
     * and anil removes the data when it ends. If that row is off screen getChildAt returns null,
     * nothing is animated and the item stays in the adapter until the next load.
     */
    public void deleteItem() {
        if (isOvericalSend) {
            View view = mliListView.getChildAt(itemPosition - mliListView.getFirstVisiblePosition());
            if (mliListView != null && view != null) {
                animHideShowView(view, anil, 400, false, 200);
            }
        } else {
            View view = allListView.getChildAt(itemPosition - allListView.getFirstVisiblePosition());
            if (allListView != null && view != null) {
                animHideShowView(view, anil, 400, false, 200);
            }
        }
    }

    /**
     * Runs on the Timer's own background thread, so it only posts message 1 to the main-looper
     * mHandler and never touches views. Being static, it reaches the handler through the static
     * field.
     */
    private static class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Stops the ticker: cancel and purge drop the scheduled task, and setting timer to null makes
     * the schedule guards in the response callbacks skip.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Shared by the swipe layout and both list views. It only queues SWIPE_REFRESH, so the mode
     * and tab are read when the message is handled, 20 ms later.
     */
    @Override
    public void onRefresh() {
        mHandler.sendEmptyMessageDelayed(SWIPE_REFRESH, 20);
    }

    /**
     * Queues the next page after 300 ms for the list on screen: the getorder list in the
     * isOvericalSend layout or when isAll is false, otherwise the getallorder list. isOne is
     * cleared first because getorder sends nothing while it is set.
     */
    @Override
    public void onLoadMore() {
        if (isOvericalSend) {
            isOne = false;
            mHandler.sendEmptyMessageDelayed(GET_MORE, 300);
        } else {
            if (isAll) {
                mHandler.sendEmptyMessageDelayed(GET_ALLMORE, 300);
            } else {
                isOne = false;
                mHandler.sendEmptyMessageDelayed(GET_MORE, 300);
            }
        }
    }

    public static void setExpand(String expand) {
        if (expand != null && !expand.isEmpty()) {
        }
    }

    /**
     * Handles the all-capture text, the mode switch and the two tabs; the adapters' own onClick
     * methods are separate.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text is only visible after getAllCapture found collect_auth equal to 1.
            case R.id.openorder_allcapture: // 全部接单
                Intent intent = new Intent(mContext, GetOrderActivity.class);
                mContext.startActivity(intent);
                break;
            // Flips the layout mode and stores it, so the next onCreateView opens in the same
            // mode. Switching to the isOvericalSend layout sets isAll false and refreshes after
            // 100 ms; switching back sets isAll true and taps the qiangdan tab so it loads and is
            // styled as selected.
            case R.id.openorder_change: // 切换模式
                if (!isOvericalSend) { // 需要纵向
                    horozatalLayout.setVisibility(View.GONE);
                    overicalLayout.setVisibility(View.VISIBLE);
                    // commit writes the preference synchronously before returning.
                    mPreferences.edit().putBoolean("ispaging", true).commit();
                    isOvericalSend = true;
                    isAll = false;
                    mHandler.sendEmptyMessageDelayed(SWIPE_REFRESH, 100);
                } else {
                    overicalLayout.setVisibility(View.GONE);
                    horozatalLayout.setVisibility(View.VISIBLE);
                    mPreferences.edit().putBoolean("ispaging", false).commit();
                    isOvericalSend = false;
                    isAll = true;
                    qiangdanLayout.performClick();
                }
                break;
            // Marks this tab as selected through the text colours and the indicator views, puts
            // allAdapter back on allListView and reloads it from page 1 after 100 ms. The dialog
            // shown here is dropped by SET_LIST or by the request's error path.
            case R.id.openorder_qiangdan_relative: // 抢单
                showProgressDialog();
                isAll = true;
                qiangdanTextView.setTextColor(getResources().getColor(R.color.logincolor));
                zhipaiTextView.setTextColor(getResources().getColor(R.color.black));
                qiangdanView.setVisibility(View.VISIBLE);
                zhipaiView.setVisibility(View.GONE);
                allListView.setAdapter(allAdapter);
                mHandler.sendEmptyMessageDelayed(GET_ALL, 100);
                break;
            // Puts mAdapter on allListView and reloads it from page 1; isOne is cleared so
            // getorder sends. SETZHIPAI from the refresh callback drops the dialog shown here.
            case R.id.openorder_zhipai_relative: // 自己接单
                showProgressDialog();
                isOne = false;
                isAll = false;
                qiangdanTextView.setTextColor(getResources().getColor(R.color.black));
                zhipaiTextView.setTextColor(getResources().getColor(R.color.logincolor));
                qiangdanView.setVisibility(View.GONE);
                zhipaiView.setVisibility(View.VISIBLE);
                allListView.setAdapter(mAdapter);
                mHandler.sendEmptyMessageAtTime(SHUAXIN, 100);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the getallorder rows for allListView. Each row shows the order's addresses, fee,
     * countdown and expandable details, and its button posts an update for the order. A 200 reply,
     * or one specific message, collapses the row through deleteItem and sets isFresh.
     */
    private class AllOpenorderAdapter extends BaseAdapter implements OnClickListener {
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
        private ArrayList<AllorderInfo> list;

        public AllOpenorderAdapter(ArrayList<AllorderInfo> arrayList) {
            this.list = arrayList;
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
         * Keeps the passed list instead of copying it, so a later addData appends to the caller's
         * list.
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
         * Removes by position and rebinds; anil checks getCount against the position before
         * calling it.
         */
        private void removeData(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Flips the item's isShow flag and rebinds; getView then takes the detail panel's
         * visibility from that flag, so the open state belongs to the order and not to the
         * recycled row view.
         */
        public void setStatus(int position, AllorderInfo tempOrderinfo) {
            tempOrderinfo.setShow(!tempOrderinfo.isShow());
            notifyDataSetChanged();
        }

        /**
         * Reuses convertView through the ViewHolder in its tag, so each field one order sets must
         * be set again for the next. Most fields have both branches for that reason, e.g. a
         * missing note shows 备注：- instead of the previous row's note.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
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
                viewHolder.jujue = (Button) convertView.findViewById(R.id.openorder_jujue);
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
            // The jujue button is hidden on every bind in this list.
            viewHolder.jujue.setVisibility(View.GONE);
            final AllorderInfo openorderInfo = list.get(position);
            if (openorderInfo != null) {
                // pre_mark becomes a string so 1 shows advance and 0 hides it; any other value
                // keeps the visibility from the view's last use.
                String advance = openorderInfo.getPre_mark() + "";
                if (advance.equals("1")) {
                    viewHolder.advance.setVisibility(View.VISIBLE);
                } else if (advance.equals("0")) {
                    viewHolder.advance.setVisibility(View.GONE);
                }
                String plam = openorderInfo.getMerchant_order_from();
                if (plam != null && !plam.isEmpty()) {
                    viewHolder.plam.setText(plam + "");
                    viewHolder.plam.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.plam.setText("");
                    viewHolder.plam.setVisibility(View.GONE);
                }
                if (advance.equals("1")) {
                    viewHolder.advance.setVisibility(View.VISIBLE);
                } else if (advance.equals("0")) {
                    viewHolder.advance.setVisibility(View.GONE);
                }
                // A tap on the name opens the call confirmation only when get_tel is non-null; a
                // null name only blanks the text.
                final String from = openorderInfo.getGet_name();
                final String phonenumber = openorderInfo.getGet_tel();
                openorderInfo.getGroup_name();
                if (from != null) {
                    viewHolder.from.setText(from);
                    viewHolder.from.setOnClickListener(new OnClickListener() {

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
                // An empty or missing order_mark hides the # badge and puts a dash in the biaozhi
                // text.
                String mark = openorderInfo.getOrder_mark();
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
                viewHolder.songda.setText(openorderInfo.getOrder_send() + "");
                viewHolder.juli.setText((openorderInfo.getDistance().isEmpty() ? "-" : openorderInfo.getDistance())
                        + "km");
                // The fee check compares the raw string with 0.00: any other string shows the fee
                // through AllorderFragement.subZeroAndDot and fills the tip label, which appears
                // only when the tip is non-null and not 0. Exactly 0.00 shows ￥0 and hides the
                // tip.
                if (!openorderInfo.getOrigin_courier_pay_fee().equals("0.00")) {
                    String tip = openorderInfo.getCourier_tip();
                    viewHolder.yunfeimon.setText("￥"
                            + AllorderFragement.subZeroAndDot(openorderInfo.getOrigin_courier_pay_fee()));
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
                String laiyu = openorderInfo.getOrder_from();
                if (laiyu != null && !laiyu.isEmpty()) {
                    viewHolder.laiyuan.setText("来源：" + laiyu);
                } else {
                    viewHolder.laiyuan.setText("来源：-");
                }
                final String dizhi = openorderInfo.getGet_address();
                if (dizhi != null && dizhi.length() > 0) {
                    viewHolder.zuobiao.setText(dizhi + "");
                    viewHolder.zuobiao.setOnClickListener(new OnClickListener() {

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
                final String kehu = openorderInfo.getCustomer_address();
                if (kehu != null && kehu.length() > 0) {
                    viewHolder.kehuzuobiao.setText(openorderInfo.getCustomer_address() + "");
                    viewHolder.kehuzuobiao.setOnClickListener(new OnClickListener() {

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

                String note = openorderInfo.getOrder_note();
                if (note != null && !note.isEmpty()) {
                    viewHolder.beizhu.setText("备注：" + note);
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
                // A non-zero timeout_times is a count of seconds moved by changetime. At or above
                // zero the row shows 剩余 on one background, below zero 超时 with the magnitude on
                // another, and a day or more shows 超过一天. For example outtime 3725 gives 1时2分5秒,
                // and -70 gives 超时1分10秒.
                if (openorderInfo.getTimeout_times() != 0) {
                    long outtime = openorderInfo.getTimeout_times();
                    outtime = outtime + changetime;
                    if (outtime >= 0) {
                        viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                        long hour = (outtime / (60 * 60)) % 24;
                        long minute = (outtime / 60) % 60;
                        long second = (outtime / 1) % 60;
                        long timeout_times = outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            // Leading zero units are dropped: with hour and minute 0 only seconds
                            // show, with hour 0 minutes and seconds, else all three, so 59 reads
                            // 59秒 and 3600 reads 1时0分0秒.
                            viewHolder.qizhitime.setText("剩余"
                                    + (hour == 0 && minute == 0 ? second + "秒" : hour == 0 && minute != 0 ? minute + "分" + second + "秒"
                                    : hour + "时" + minute + "分" + second + "秒"));
                        }
                    } else {
                        viewHolder.timeLayout.setBackgroundColor(0xffffcccc);
                        long hour = (-outtime / (60 * 60)) % 24;
                        long minute = (-outtime / 60) % 60;
                        long second = (-outtime / 1) % 60;
                        long timeout_times = -outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            viewHolder.qizhitime.setText("超时"
                                    + (hour == 0 && minute == 0 ? second + "秒" : hour == 0 && minute != 0 ? minute + "分" + second + "秒"
                                    : hour + "时" + minute + "分" + second + "秒"));
                        }
                    }
                } else {
                    // A timeout_times of 0 switches to elapsed time since send_time, parsed as
                    // yyyy-MM-dd HH:mm:ss in the device's default time zone and counted by
                    // calLastedTime with the same unit rules; a send_time 90 s ago shows 1分30秒. It
                    // is recomputed from the clock on each rebind, such as a tick. If parsing
                    // fails, the text keeps what the recycled view held.
                    viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(openorderInfo.getSend_time());
                        int time = calLastedTime(date);
                        long outtime = time;
                        long hour = (outtime / (60 * 60)) % 24;
                        long minute = (outtime / 60) % 60;
                        long second = (outtime / 1) % 60;
                        long timeout_times = outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            viewHolder.qizhitime.setText((hour == 0 && minute == 0 ? second + "秒" : hour == 0
                                    && minute != 0 ? minute + "分" + second + "秒" : hour + "时" + minute + "分" + second
                                    + "秒"));
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }
                // A non-empty order_photo is loaded into the thumbnail through ImageLoader; a tap
                // opens a dialog with the large image, and a tap on that image cancels the dialog.
                if (openorderInfo.getOrder_photo() != null && openorderInfo.getOrder_photo().length() > 0) {
                    viewHolder.tupian.setText("图片：");
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    mImageLoader.displayImg(openorderInfo.getOrder_photo(), viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new OnClickListener() {

                        @SuppressLint("InflateParams")
                        @Override
                        public void onClick(View v) {

                            View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry,
                                    null);
                            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                            mImageLoader.displayImg(openorderInfo.getOrder_photo(), img);
                            dialog.setView(imgEntryView); // 自定义dialog
                            dialog.show();
                            // 点击大图让dialog消失
                            imgEntryView.setOnClickListener(new OnClickListener() {
                                public void onClick(View paramView) {
                                    dialog.cancel();
                                }
                            });

                            // The window size is set after show(), making the dialog a square as
                            // wide as the display, e.g. 1080 by 1080 on a display 1080 pixels
                            // wide.
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            int x = mContext.getWindowManager().getDefaultDisplay().getWidth();
                            params.width = x;
                            params.height = x;
                            dialog.getWindow().setAttributes(params);
                        }
                    });
                } else {
                    viewHolder.tupian.setText("图片：-");
                    viewHolder.imageView.setVisibility(View.GONE);
                }
                String ordertime = openorderInfo.getOrder_time();
                if (ordertime != null && !ordertime.isEmpty()) {
                    viewHolder.xiadan.setText("下单：" + ordertime);
                } else {
                    viewHolder.xiadan.setText("下单：-");
                }
                // custom holds a JSON array string; each object becomes an ExpandInfo shown in the
                // nested expandListView, and MainActivity.setListViewHeight is called on it after
                // the adapter is set. Malformed JSON throws before the visibility is set, so the
                // nested list stays as the recycled view had it.
                try {
                    String expandString = openorderInfo.getCustom();
                    if (expandString != null && !expandString.isEmpty()) {
                        JSONArray expandArray = new JSONArray(expandString);
                        ArrayList<ExpandInfo> expandList = new ArrayList<ExpandInfo>();
                        if (expandArray.length() > 0) {
                            for (int i = 0; i < expandArray.length(); i++) {
                                Gson gson = new Gson();
                                ExpandInfo mExpandInfo = gson.fromJson(expandArray.getJSONObject(i).toString(), ExpandInfo.class);
                                expandList.add(mExpandInfo);
                            }
                        }
                        if (expandList.size() > 0) {
                            viewHolder.expandListView.setVisibility(View.VISIBLE);
                            final ExpandAdapter mExpandAdapter = new ExpandAdapter(getActivity(), expandList);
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

            // setOnClickListener replaces any earlier listener, so a tap on the get address opens
            // DaoHangActivity with the address and isgetorder 1. A non-empty get_tag is split at
            // the comma into lo and ln, e.g. 12.5,30.25 gives lo 12.5 and ln 30.25; a tag without
            // a comma or with non-numbers makes the split or parse throw.
            viewHolder.zuobiao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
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
            // Same for the customer address, using customer_tag and isgetorder 2.
            viewHolder.kehuzuobiao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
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
            final LinearLayout tempLayout = viewHolder.mLinearLayout;
            final CheckedTextView textView = viewHolder.downimage;
            // A tap rotates the arrow 180 degrees in 100 ms, up when the detail panel is hidden
            // and back down when it shows; fillAfter keeps the end angle. When the rotation ends,
            // setStatus runs 20 ms later on the main thread, flipping isShow and rebinding, and
            // that rebind opens or closes the panel.
            viewHolder.down.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tempLayout.getVisibility() == View.GONE) {
                        // 箭头向上
                        RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        anim.setAnimationListener(new AnimationListener() {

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
                    } else {
                        // 箭头向下
                        RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        anim.setAnimationListener(new AnimationListener() {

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

            // 根据isShow设置详情是否展开
            viewHolder.mLinearLayout.setVisibility(openorderInfo.isShow() ? View.VISIBLE : View.GONE);
            // Clicks read openorderInfo and position captured at bind time, so they act on the
            // order this row showed when it was last bound.
            final String dingdanid = openorderInfo.getOrder_id();
            viewHolder.caozuo.setText("抢入");
            // Records itemPosition before the request so a 200 reply collapses the right row. The
            // post sends order_id, status 4, team_id, pay_type and group_id; errors and parse
            // failures only drop the dialog.
            viewHolder.caozuo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    itemPosition = position;
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.courier-api.example/Api/Order/updateOrder");
                    postFormBuilder.headers(CommonUtils.getHeader()).addParams("order_id", dingdanid)
                            .addParams("status", "4").addParams("team_id", openorderInfo.getTeam_id())
                            .addParams("pay_type", openorderInfo.getPay_type())
                            .addParams("group_id", openorderInfo.getGroup_id()).tag(MainActivity.class).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    dissmissProgressDialog();
                                }

                                @Override
                                public void onResponse(String response, int i) {
                                    try {
                                        JSONObject reJsonObject = new JSONObject(response);
                                        int code = reJsonObject.getInt("code");
                                        if (code == 200) {
                                            deleteItem();
                                            isFresh = true;
                                            CommonUtils.toast("抢单成功");
                                        } else {
                                            // A non-200 reply whose message equals this exact text
                                            // is also treated as taken: the row is collapsed and
                                            // isFresh set before the message is shown.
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

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

        /**
         * Whole seconds from startDate to now, truncated by the integer division, e.g. a start
         * 90.7 s ago gives 90.
         */
        private int calLastedTime(Date startDate) {
            return (int) ((System.currentTimeMillis() - startDate.getTime()) / 1000);
        }

        /**
         * Asks for confirmation, then starts android.intent.action.CALL with a tel: URI, which
         * places the call directly and needs the CALL_PHONE permission; the negative button only
         * closes the dialog.
         */
        private void callnumer(final String phone) {
            AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
            diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                    mContext.startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            diaBuilder.create();
            diaBuilder.show();
        }

        /**
         * Cached row views for this adapter; inside AllOpenorderAdapter this nested class hides
         * the outer ViewHolder, so the two sets differ: this one has jujue and no transfer or
         * cancel.
         */
        private class ViewHolder {
            public LinearLayout mLinearLayout;
            public LinearLayout imageLayout;
            public LinearLayout down;
            public LinearLayout timeLayout;
            public CheckedTextView downimage;
            public TextView zuobiao;
            public TextView kehuzuobiao;
            public TextView content;
            public TextView songda;
            public TextView yunfeimon;
            public TextView qizhitime;
            public TextView danhao;
            public TextView beizhu;
            public TextView biaozhi;
            public TextView tupian;
            public TextView from;
            public TextView xiadan;
            public TextView laiyuan;
            public TextView juli;
            public TextView markcircle;
            public TextView plam;
            public TextView yunfeitip;
            public Button caozuo;
            public Button jujue;
            public Button advance;
            public ListView expandListView;
            public ImageView imageView;
        }
    }

    /**
     * Binds the getorder rows for mliListView, or for allListView when the zhipai tab is active.
     * Rows match AllOpenorderAdapter's but add the transfer icon and a cancel button. The action
     * button's success clears isOne and collapses the row 100 ms later, and the cancel button asks
     * for confirmation before posting the order_id. It uses the outer ViewHolder.
     */
    @SuppressLint("WrongCall")
    private class openorderAdapter extends BaseAdapter implements OnClickListener {
        private ArrayList<AllorderInfo> list;

        public openorderAdapter(ArrayList<AllorderInfo> arrayList) {
            this.list = arrayList;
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

        private void setData(ArrayList<AllorderInfo> templist) {
            list = templist;
            notifyDataSetChanged();
        }

        private void addData(ArrayList<AllorderInfo> templist) {
            list.addAll(templist);
            notifyDataSetChanged();
        }

        private void removeData(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Same toggle as AllOpenorderAdapter.setStatus; the open state lives on the order.
         */
        public void setStatus(int position, AllorderInfo tempAllorderInfo) {
            tempAllorderInfo.setShow(!tempAllorderInfo.isShow());
            notifyDataSetChanged();
        }

        /**
         * Same recycling rules and text formats as AllOpenorderAdapter.getView; the differences
         * are the transfer icon, the cancel button and the navigation listeners being attached
         * only when an address is present.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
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
                // The openorder_jujue view is bound here as cancel and stays visible; in
                // AllOpenorderAdapter the same view is hidden.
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
                String plam = openorderInfo.getMerchant_order_from();
                if (plam != null && !plam.isEmpty()) {
                    viewHolder.plam.setText(plam + "");
                    viewHolder.plam.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.plam.setText("");
                    viewHolder.plam.setVisibility(View.GONE);
                }
                // Same rule as in AllOpenorderAdapter: 1 shows advance, 0 hides it, any other
                // value keeps the previous visibility.
                String advance = openorderInfo.getPre_mark() + "";
                if (advance.equals("1")) {
                    viewHolder.advance.setVisibility(View.VISIBLE);
                } else if (advance.equals("0")) {
                    viewHolder.advance.setVisibility(View.GONE);
                }
                final String from = openorderInfo.getGet_name();
                final String phonenumber = openorderInfo.getGet_tel();
                if (from != null) {
                    viewHolder.from.setText(from);
                    viewHolder.from.setOnClickListener(new OnClickListener() {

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
                String mark = openorderInfo.getOrder_mark();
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

                // transfer_mark equal to 1 shows the transfer icon; null or any other value hides
                // it.
                String transfer = openorderInfo.getTransfer_mark();
                if (transfer != null && transfer.equals("1")) {
                    viewHolder.transfer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.transfer.setVisibility(View.GONE);
                }
                // Same fee and tip rules as in AllOpenorderAdapter: exactly 0.00 shows ￥0 with no
                // tip.
                if (!openorderInfo.getOrigin_courier_pay_fee().equals("0.00")) {
                    String tip = openorderInfo.getCourier_tip();
                    viewHolder.yunfeimon.setText("￥"
                            + AllorderFragement.subZeroAndDot(openorderInfo.getOrigin_courier_pay_fee()));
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
                String laiyuan = openorderInfo.getOrder_from();
                if (laiyuan != null && !laiyuan.isEmpty()) {
                    viewHolder.laiyuan.setText("来源：" + openorderInfo.getOrder_from());
                } else {
                    viewHolder.laiyuan.setText("来源：-");
                }
                viewHolder.songda.setText(openorderInfo.getOrder_send() + "");
                viewHolder.juli.setText((openorderInfo.getDistance().isEmpty() ? "-" : openorderInfo.getDistance())
                        + "km");
                final String dizhi = openorderInfo.getGet_address();
                // A tap opens DaoHangActivity with isgetorder 1 and, when get_tag is present, lo
                // and ln from its two comma-separated parts. Here the listener is attached only
                // when the address is non-empty.
                if (dizhi != null && !dizhi.isEmpty()) {
                    viewHolder.zuobiao.setText(dizhi + "");
                    viewHolder.zuobiao.setOnClickListener(new OnClickListener() {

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

                // Customer side of the same rule, with customer_tag and isgetorder 2.
                if (openorderInfo.getCustomer_address() != null && !openorderInfo.getCustomer_address().isEmpty()) {
                    viewHolder.kehuzuobiao.setText(openorderInfo.getCustomer_address() + "");
                    openorderInfo.getCustomer_address();
                    viewHolder.kehuzuobiao.setOnClickListener(new OnClickListener() {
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

                String note = openorderInfo.getOrder_note();
                if (note != null && !note.isEmpty()) {
                    viewHolder.beizhu.setText("备注：" + note);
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
                // Countdown and elapsed-time text follow the same rules as in AllOpenorderAdapter,
                // moved by the shared changetime.
                if (openorderInfo.getTimeout_times() != 0) {
                    long outtime = openorderInfo.getTimeout_times();
                    outtime = outtime + changetime;
                    if (outtime >= 0) {
                        viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                        long hour = (outtime / (60 * 60)) % 24;
                        long minute = (outtime / 60) % 60;
                        long second = (outtime / 1) % 60;
                        long timeout_times = outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            viewHolder.qizhitime.setText("剩余"
                                    + (hour == 0 && minute == 0 ? second + "秒" : hour == 0 && minute != 0 ? minute + "分" + second + "秒"
                                    : hour + "时" + minute + "分" + second + "秒"));
                        }
                    } else {
                        viewHolder.timeLayout.setBackgroundColor(0xffffcccc);
                        long hour = (-outtime / (60 * 60)) % 24;
                        long minute = (-outtime / 60) % 60;
                        long second = (-outtime / 1) % 60;
                        long timeout_times = -outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            viewHolder.qizhitime.setText("超时"
                                    + (hour == 0 && minute == 0 ? second + "秒" : hour == 0 && minute != 0 ? minute + "分" + second + "秒"
                                    : hour + "时" + minute + "分" + second + "秒"));
                        }
                    }
                } else {
                    viewHolder.timeLayout.setBackgroundColor(0xffd2f0ff);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(openorderInfo.getSend_time());
                        int time = calLastedTime(date);
                        long outtime = time;
                        long hour = (outtime / (60 * 60)) % 24;
                        long minute = (outtime / 60) % 60;
                        long second = (outtime / 1) % 60;
                        long timeout_times = outtime / (60 * 60 * 24);
                        if (timeout_times >= 1) {
                            viewHolder.qizhitime.setText("超过一天");
                        } else {
                            viewHolder.qizhitime.setText((hour == 0 && minute == 0 ? second + "秒" : hour == 0
                                    && minute != 0 ? minute + "分" + second + "秒" : hour + "时" + minute + "分" + second
                                    + "秒"));
                        }

                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }

                // Same thumbnail and square full-width dialog as AllOpenorderAdapter, built here
                // from getActivity().
                if (openorderInfo.getOrder_photo() != null && !openorderInfo.getOrder_photo().isEmpty()) {
                    viewHolder.tupian.setText("图片：");
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    mImageLoader.displayImg(openorderInfo.getOrder_photo(), viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new OnClickListener() {

                        @SuppressLint("InflateParams")
                        @Override
                        public void onClick(View v) {

                            View imgEntryView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.dialog_photo_entry, null);
                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                            mImageLoader.displayImg(openorderInfo.getOrder_photo(), img);
                            dialog.setView(imgEntryView); // 自定义dialog
                            dialog.show();
                            // 点击大图让dialog消失
                            imgEntryView.setOnClickListener(new OnClickListener() {
                                public void onClick(View paramView) {
                                    dialog.cancel();
                                }
                            });

                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            int x = mContext.getWindowManager().getDefaultDisplay().getWidth();
                            params.width = x;
                            params.height = x;
                            dialog.getWindow().setAttributes(params);
                        }
                    });
                } else {
                    viewHolder.tupian.setText("图片：-");
                    viewHolder.imageView.setVisibility(View.GONE);
                }
                String ordertime = openorderInfo.getOrder_time();
                if (ordertime != null && !ordertime.isEmpty()) {
                    viewHolder.xiadan.setText("下单：" + ordertime);
                } else {
                    viewHolder.xiadan.setText("下单：-");
                }
                // Same custom parsing as in AllOpenorderAdapter; here the adapter is set before
                // the nested list is made visible.
                try {
                    String expandString = openorderInfo.getCustom();
                    if (expandString != null && !expandString.isEmpty()) {
                        JSONArray expandArray = new JSONArray(expandString);
                        ArrayList<ExpandInfo> expandList = new ArrayList<ExpandInfo>();
                        if (expandArray.length() > 0) {
                            for (int i = 0; i < expandArray.length(); i++) {
                                Gson gson = new Gson();
                                ExpandInfo mExpandInfo = gson.fromJson(expandArray.getJSONObject(i).toString(), ExpandInfo.class);
                                expandList.add(mExpandInfo);
                            }
                        }
                        if (expandList.size() > 0) {
                            final ExpandAdapter mExpandAdapter = new ExpandAdapter(getActivity(), expandList);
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
            final LinearLayout tempLayout = viewHolder.mLinearLayout;
            final CheckedTextView textView = viewHolder.downimage;
            // Same arrow rotation and 20 ms delayed setStatus as in AllOpenorderAdapter.
            viewHolder.down.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tempLayout.getVisibility() == View.GONE) {
                        // 箭头向上
                        RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        anim.setAnimationListener(new AnimationListener() {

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
                    } else {
                        // 箭头向下
                        RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(100);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        anim.setAnimationListener(new AnimationListener() {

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

            // 根据isShow设置详情是否展开
            viewHolder.mLinearLayout.setVisibility(openorderInfo.isShow() ? View.VISIBLE : View.GONE);
            final String dingdanid = openorderInfo.getOrder_id();
            // Like AllOpenorderAdapter's post, but without group_id. Other codes show the message
            // through optString, which yields an empty string when the key is missing.
            viewHolder.caozuo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    itemPosition = position;
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.courier-api.example/Api/Order/updateOrder");
                    postFormBuilder.headers(CommonUtils.getHeader()).addParams("order_id", dingdanid)
                            .addParams("status", "4").addParams("team_id", openorderInfo.getTeam_id())
                            .addParams("pay_type", openorderInfo.getPay_type()).tag(MainActivity.class).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    dissmissProgressDialog();
                                }

                                @Override
                                public void onResponse(String response, int i) {
                                    try {
                                        JSONObject reJsonObject = new JSONObject(response);
                                        int code = reJsonObject.getInt("code");
                                        if (code == 200) {
                                            // Clearing isOne lets the next getorder send; isFresh
                                            // is not set on this path.
                                            isOne = false;
                                            // deleteItem runs 100 ms later on the main thread,
                                            // using the itemPosition recorded at the tap.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    deleteItem();
                                                }
                                            }, 100);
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
            // itemPosition is set at the tap, before the dialog opens. On confirm it checks
            // connectivity through HttpGetUtils.isOpenNetwork, unlike the loads, which use
            // MainActivity.haveNet, then posts the order_id.
            viewHolder.cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemPosition = position;
                    AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
                    diaBuilder.setTitle("是否拒绝该订单？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            showProgressDialog();
                            if (HttpGetUtils.isOpenNetwork(mContext)) {
                                PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.courier-api.example/api/order/denyOrder");
                                postFormBuilder.headers(CommonUtils.getHeader()).addParams("order_id", dingdanid)
                                        .tag(MainActivity.class).build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        dissmissProgressDialog();
                                    }

                                    @Override
                                    public void onResponse(String response, int i) {
                                        try {
                                            JSONObject reJsonObject = new JSONObject(response);
                                            int code = reJsonObject.getInt("code");
                                            // Only a 200 reply collapses the row; other codes only
                                            // show the server message.
                                            if (code == 200) {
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
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
                    diaBuilder.create();
                    diaBuilder.show();

                }
            });
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

        /**
         * Same whole-second count as AllOpenorderAdapter.calLastedTime.
         */
        private int calLastedTime(Date startDate) {
            return (int) ((System.currentTimeMillis() - startDate.getTime()) / 1000);
        }

        private void callnumer(final String phone) {
            AlertDialog.Builder diaBuilder = new AlertDialog.Builder(mContext);
            diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // Same direct call as in AllOpenorderAdapter, started through getActivity()
                    // instead of mContext.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                    getActivity().startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            diaBuilder.create();
            diaBuilder.show();
        }
    }

    /**
     * Waits 500 ms on a background thread and then, on the main thread, queues GET_MORE through
     * the static handler when built with LOADMORE_INDEX. Being an inner class, it reads GET_MORE
     * from its fragment.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int index;

        public MyAsyncTask(Context context, int index) {
            this.context = context;
            this.index = index;
        }

        /**
         * An interrupt ends the wait early; the result is still delivered, so onPostExecute runs
         * either way.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The test reduces to index equal to LOADMORE_INDEX; DRAG_INDEX and every other value do
         * nothing.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (index != DRAG_INDEX && index == LOADMORE_INDEX) {
                OpenorderFragement.mHandler.sendEmptyMessage(GET_MORE);
            }
        }
    }

    /**
     * Binds the qun list for qunlistView. getView inflates a new row on every call without reuse,
     * so no state carries over between rows. The order count button is hidden for 0, and a tap
     * opens QunActivity for that entry.
     */
    @SuppressLint("ResourceAsColor")
    private class qunadapter extends BaseAdapter {
        private ArrayList<Quninfo> list;

        public qunadapter(ArrayList<Quninfo> templist) {
            this.list = templist;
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

        private void setData(ArrayList<Quninfo> tempList) {
            list = tempList;
            notifyDataSetChanged();
        }

        /**
         * The list is checked for null before use; with a null list the row keeps its layout
         * defaults and no click listener.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.qunitem, null);
            TextView name = (TextView) view.findViewById(R.id.qunitem_name);
            Button number = (Button) view.findViewById(R.id.qunyuan);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.qunitem);
            if (list != null) {
                String nubmer = list.get(position).getOrder_count();
                if (nubmer != null) {
                    number.setText(nubmer);
                }
                // Compares the count as a string: 0 hides the button, while a null count leaves
                // the layout's default button text.
                if ("0".equals(list.get(position).getOrder_count())) {
                    number.setVisibility(View.GONE);
                }
                number.setGravity(Gravity.CENTER);
                // Row title is the team name and the group name joined by a hyphen, e.g. A and B
                // give A-B.
                name.setText(list.get(position).getTeam_name() + "-" + list.get(position).getGroup_name());
                // A tap passes the entry's group_id as qunid and its group_name as qunname; an
                // empty list starts QunActivity without them.
                linearLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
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

    /**
     * Cached row views for openorderAdapter, which has no ViewHolder of its own; it adds transfer
     * and cancel to the views that AllOpenorderAdapter caches.
     */
    private class ViewHolder {
        public LinearLayout mLinearLayout;
        public LinearLayout imageLayout;
        public LinearLayout down;
        public LinearLayout timeLayout;
        public CheckedTextView downimage;
        public TextView zuobiao;
        public TextView kehuzuobiao;
        public TextView content;
        public TextView songda;
        public TextView yunfeimon;
        public TextView qizhitime;
        public TextView danhao;
        public TextView beizhu;
        public TextView biaozhi;
        public TextView tupian;
        public TextView from;
        public TextView xiadan;
        public TextView laiyuan;
        public TextView juli;
        public TextView markcircle;
        public TextView plam;
        public ImageView transfer;
        public TextView yunfeitip;
        public Button caozuo;
        public Button cancel;
        public Button advance;
        public ListView expandListView;
        public ImageView imageView;
        public ImageView downimageview;
    }
}
