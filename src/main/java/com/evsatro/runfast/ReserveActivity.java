/*
 * Shows the user's account balance and a paged list of account log records fetched over HTTP, plus
 * a static helper that starts a WeChat payment. onCreate builds the views and the Handler, then
 * posts a delayed first-load message. Pull-to-refresh and reaching the list bottom also post
 * messages, and the Handler sets startPage before calling one of the two getReserve overloads. The
 * no-argument overload creates a new adapter and header; the boolean overload reuses the current
 * adapter to replace (refresh) or append (load more) records. startPage, reserveMoney and
 * myItemRecyclerViewAdapter are shared across these callbacks, and a page of exactly 15 records is
 * taken to mean more may follow.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.ReserveConsumeInfo;
import com.evsatro.myview.LoadMoreRecyclerView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.MyItemRecyclerViewAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户余额详情界面
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * List that hosts the balance header and fires load-more callbacks while auto load is enabled.
     */
    private LoadMoreRecyclerView mRecyclerView;
    /**
     * Replaced with a new instance on each first load; refresh and load-more reuse whatever
     * instance is current.
     */
    private MyItemRecyclerViewAdapter myItemRecyclerViewAdapter;
    private ArrayList<ReserveConsumeInfo> reserveList;
    private ListAdapter mListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last balance read from a response, kept across requests, so a response without an "account"
     * object leaves the previous balance in the header.
     */
    private String reserveMoney = "";

    private Handler mHandler;
    /**
     * Message codes for mHandler: first load, pull-to-refresh and load next page.
     */
    private final int GETRESERVE = 12;
    private final int REFRESH = 13;
    private final int GETMORE = 14;
    private final int SHIPEI = 15;
    /**
     * Page number sent as the page query parameter; 1-based, reset to 1 on first load and refresh,
     * advanced by one on load more.
     */
    private int startPage = 1;
    private boolean iscanjiazai = true;

    private Button backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        // init runs before initHandler; the listeners it registers only read mHandler when they
        // fire, by which time the handler exists.
        init();
        initHandler();
        // The first load goes through the Handler after a 300 ms delay, so it gets the same
        // startPage reset as the other paths.
        mHandler.sendEmptyMessageDelayed(GETRESERVE, 300);///第一次请求网络
    }

    private void init() {
        
        // Sets the static mWxApi that wxPay also uses; it is replaced on every onCreate.
        mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APPID, false);
        reserveList = new ArrayList<>();
        backButton = (Button) findViewById(R.id.reserve_back_button);
        backButton.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reserve_swipe_ly);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {///刷新监听
            @Override
            public void onRefresh() {///刷新是重新请求网络

                // Goes through the Handler so startPage is reset to 1 before the boolean
                // getReserve replaces the list.
                mHandler.sendEmptyMessage(REFRESH);
                return;
            }
        });
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);///设置刷新标志颜色

        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recycler_view_test_rv);///初始化recyclerView
        mRecyclerView.setHasFixedSize(true);///固定大小

        mRecyclerView.switchLayoutManager(new LinearLayoutManager(getApplicationContext()));///线性布局管理
        mRecyclerView.setAutoLoadMoreEnable(true);///自动加载更多功能打开
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {///自动加载监听
            ///有相应的更新数据方法
            @Override
            public void onLoadMore() {

                // After the 1000 ms delay, GETMORE increments startPage and requests the next
                // page.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(GETMORE);
                    }
                }, 1000);

            }
        });

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {///recyclerView滑动监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);////状态改变
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the top edge of the first attached child; a null or empty list counts as 0,
                // so refresh stays enabled with no rows. Example: with the first row's top at -40
                // px, refresh is disabled until it returns to 0 or more.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);///只有列表在顶部时才允许下拉刷新

            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void initHandler() {
        // Created while onCreate runs on the main thread, so handleMessage and the requests it
        // starts run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case GETRESERVE:
                        ///第一次联网请求时startPage应该置位1
                        startPage = 1;
                        getReserve();
                        break;

                    case REFRESH://刷新
                        ///刷新时startPage应该置位1
                        startPage = 1;
                        getReserve(true);

                        break;
                    // Incremented before the request; on failure the error callback decrements it.
                    // Example: page 2 shown, GETMORE sets 3, failure sets 2, the next GETMORE asks
                    // for 3 again.
                    case GETMORE:
                        ///加载更多时startPage应该自增
                        startPage = startPage + 1;
                        getReserve(false);
                        break;

                }
            }
        };
    }

    /**
     * 首次加载时是重新生成了recyclerviewAdapter
     * 而刷新和加载更多时只是通过myItemRecyclerViewAdapter设置或添加数据
     */
    private void getReserve() {///正常的联网获取流程方法
        ///oknet联网框架来获取服务器数据
        ///这里是GET请求,取决于接口
        final ArrayList<ReserveConsumeInfo> tempList = new ArrayList<>();///临时的数据list
        ///每次请求网络时page页都会变
        OkHttpUtils.get().url("https://www.api-host.example/api/account/getAccountLogs?page=" + startPage)
                .headers(CommonUtils.getHeader())
                .tag(ReserveActivity.class)
                .build()///执行联网请求
                .execute(new StringCallback() {
                    ///联网失败回调
                    @Override
                    public void onError(Call call, Exception e, int id) {///这是联网请求失败的情况
                        // On network failure the list is rebuilt with an empty adapter and the
                        // header, and auto load is turned off; the header balance is not
                        // re-initialised here.
                        myItemRecyclerViewAdapter = new MyItemRecyclerViewAdapter(tempList);///集合中为空
                        myItemRecyclerViewAdapter.switchMode(false);///切换模式
                        mRecyclerView.setAdapter(myItemRecyclerViewAdapter);///把adapter设置到mrecyclerview中
                        mRecyclerView.addHeaderView(R.layout.reserve_head_item);///自定义头控件
                        mRecyclerView.setAutoLoadMoreEnable(false);///关闭加载新数据
                    }
                    ///联网请求成功回调
                    @Override
                    public void onResponse(String response, int id) {///这是联网请求正常的情况,服务器有响应但是返回的数据可能不是正确的
                        try {
                            // A body that is not JSON throws here and goes straight to the finally
                            // block, which still builds the list from an empty tempList.
                            JSONObject resultJsonObject = new JSONObject(response);//把请求回来的response数据解析成json对象
                            // optInt returns 0 when "code" is missing, which falls into the error
                            // branch.
                            int resultCode = resultJsonObject.optInt("code");///接口返回是否成功
                              //接口返回到东西没有data的话==null
                            if (resultCode == 200) {///如果可以,提取出data数据
                                JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");///取出data数据并转换为json对象
                                if (dataJsonObject != null){///判断data是否存在
                                    JSONArray jsonArray = dataJsonObject.optJSONArray("list");///提取出list余额记录
                                    JSONObject countJsonObject = dataJsonObject.optJSONObject("account");///获取账户余额数据(json数据)
                                    if (jsonArray != null) {///如果有记录数据
                                        ReserveConsumeInfo tempConsumeInfo;
                                        ///初始化一个解析json的工具类
                                        Gson gson = new Gson();
                                        // Each element is turned back into a string and parsed by
                                        // Gson into one record; a JSONException part way through
                                        // leaves the records parsed so far in tempList, and
                                        // finally still shows them.
                                        for (int i = 0; i < jsonArray.length(); i++) {///遍历记录
                                            tempConsumeInfo = gson
                                                    .fromJson(jsonArray.get(i).toString(), ReserveConsumeInfo.class);///利用gson解析器
                                            ///来讲json数据转换为对应的bean数据
                                            if (tempConsumeInfo != null) {
                                                tempList.add(tempConsumeInfo);///把新的解析到的集合数据加入总数据集合中
                                            }
                                        }
                                    }
                                    if(countJsonObject != null){
                                        // optString gives an empty string if "balance" is absent,
                                        // and that overwrites the stored balance.
                                        reserveMoney = countJsonObject.optString("balance");///解析账户余额
                                    }
                                }
                            } else {///如果接口返回错误
                                // optString yields an empty string when "message" is absent, so
                                // the toast is then blank.
                                CommonUtils.toast(resultJsonObject.optString("message"));///给予错误提醒
                            }
                        } catch (JSONException e) {///防止json解析异常而直接崩溃
                            e.printStackTrace();
                        } finally {
                            // Runs after success, API error and parse error alike, so the list and
                            // header are rebuilt once any response arrives.
                            mRecyclerView.init(reserveMoney, ReserveActivity.this);///用账户余额更新头部
                            myItemRecyclerViewAdapter = new MyItemRecyclerViewAdapter(tempList);///查询获取到的数据
                            myItemRecyclerViewAdapter.switchMode(false);///切换模式
                            mRecyclerView.setAdapter(myItemRecyclerViewAdapter);///把adapter设置到mrecyclerview中
                            mRecyclerView.addHeaderView(R.layout.reserve_head_item);///自定义头控件
                            ///如果原始获取数据小于每次加载的数量15的话就把自动加载数据关闭
                            if (tempList.size() != 15) {///每页加载15条
                                mRecyclerView.setAutoLoadMoreEnable(false);
                            } else {///如果每次加载更新到了，那么就说明以后可能还有数据，那么就打开自动加载的开关
                                mRecyclerView.setAutoLoadMoreEnable(true);
                            }
                        }
                    }
                });
    }

    ///此方法是为了加载更多以及刷新数据的时候使用.
    private void getReserve(final boolean isRefresh) {///正常的联网获取流程方法
        ///oknet联网框架来获取服务器数据
        ///这里是get请求
        ///每次请求网络时page页都会变
        OkHttpUtils.get().url("https://www.api-host.example/api/account/getAccountLogs?page=" + startPage)
                .headers(CommonUtils.getHeader())
                .tag(ReserveActivity.class)
                .build()///执行联网请求
                .execute(new StringCallback() {
                    // Failure only ends the indicator for the mode that started it: the spinner
                    // for refresh, the load-more state for paging.
                    @Override
                    public void onError(Call call, Exception e, int id) {///这是联网请求失败的情况
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {///这一页没有拿到，下次加载的仍是这一页
                            startPage--;
                            // Passing true leaves loading more available, so the page just
                            // decremented can be fetched on the next scroll.
                            mRecyclerView.onLoadMoreComplete(true);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {///这是联网请求正常的情况,服务器有响应但是返回的数据可能不是正确的
                        final ArrayList<ReserveConsumeInfo> tempList = new ArrayList<>();///临时的数据list
                        // Set only when code is 200, even if data or list is missing; it decides
                        // whether the success toast appears after a refresh.
                        boolean isOk = false;///接口是否返回成功
                        try {
                            JSONObject resultJsonObject = new JSONObject(response);//把请求回来的response数据解析成json对象
                            int resultCode = resultJsonObject.optInt("code");///接口返回是否成功
                            //接口返回到东西没有data的话==null
                            if (resultCode == 200) {///如果可以,提取出data数据
                                isOk = true;
                                // Same parsing as the first-load path; a new tempList per response
                                // keeps results from different calls apart.
                                JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                                if (dataJsonObject != null){
                                    JSONArray jsonArray = dataJsonObject.optJSONArray("list");///提取出余额记录
                                    JSONObject countJsonObject = dataJsonObject.optJSONObject("account");///获取账户余额数据(json数据)
                                    if (jsonArray != null) {///如果有记录数据
                                        ReserveConsumeInfo tempConsumeInfo;
                                        ///初始化一个解析json的工具类
                                        Gson gson = new Gson();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            tempConsumeInfo = gson
                                                    .fromJson(jsonArray.get(i).toString(), ReserveConsumeInfo.class);///利用gson解析器
                                            ///来讲json数据转换为对应的bean数据
                                            if (tempConsumeInfo != null) {
                                                tempList.add(tempConsumeInfo);///把新的解析到的集合数据加入总数据集合中
                                            }
                                        }
                                    }
                                    if(countJsonObject != null){
                                        reserveMoney = countJsonObject.optString("balance");///解析账户余额
                                    }
                                }
                            } else {///如果接口返回错误
                                CommonUtils.toast(resultJsonObject.optString("message"));///给予错误提醒
                            }
                        } catch (JSONException e) {///防止json解析异常而直接崩溃
                            e.printStackTrace();
                        } finally {
                            // Runs for every response, so refresh always stops the spinner and
                            // load-more always reports completion, even after an API or parse
                            // error.
                            if (isRefresh) {///如果是刷新
                                // Auto load is decided from this page alone, since a refresh
                                // replaces everything with page 1.
                                if (tempList.size() != 15) {///每页加载15条
                                    mRecyclerView.setAutoLoadMoreEnable(false);
                                } else {///如果每次加载更新到了，那么就说明以后可能还有数据，那么就打开自动加载的开关
                                    mRecyclerView.setAutoLoadMoreEnable(true);
                                }
                                if (myItemRecyclerViewAdapter != null) {///首次加载还没返回时没有adapter
                                    // setData replaces the shown records, so rows from later pages
                                    // are dropped and paging restarts from page 1.
                                    myItemRecyclerViewAdapter.setData(tempList);///替换为查询获取到的数据
                                }
                                mRecyclerView.init(reserveMoney, ReserveActivity.this);///用账户余额更新头部
                                ///加完数据后取消刷新动画
                                mSwipeRefreshLayout.setRefreshing(false);
                                // Example: code 200 with no data still shows the success toast
                                // over an emptied list; a non-200 code shows only the server
                                // message toast.
                                if (isOk) {
                                    Toast.makeText(ReserveActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Appends the new page to the rows already shown, using the
                                // adapter created by a completed first load.
                                myItemRecyclerViewAdapter.addDatas(tempList);///在原来的基础上添加集合数据
                                if (tempList.size() != 15) {///如果原始获取数据小于每次加载的数量15的话就把自动加载数据关闭
                                    // false is passed when the page holds anything other than 15
                                    // records, true when it is full. Example: page 3 returns 6
                                    // records, they are appended and false is passed.
                                    mRecyclerView.onLoadMoreComplete(false);
                                } else {///如果每次加载更新到了，那么就说明以后可能还有数据，那么就打开自动加载的开关
                                    mRecyclerView.onLoadMoreComplete(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The tag is the class, not the instance, so pending requests started by any instance of
        // this activity are cancelled.
        OkHttpUtils.getInstance().cancelTag(ReserveActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button only closes this screen.
            case R.id.reserve_back_button:
                finish();
                break;
        }
    }
    /**
     * App ID shared by the API instance and each PayReq built in wxPay.
     */
    private static final String WX_APPID = "YOUR_WX_APP_ID";
    /**
     * Static so wxPay, which has no instance, can use it; set either by init or lazily by wxPay.
     */
    private static IWXAPI mWxApi;
    /**
     * Fetches payment parameters for payPrice with a blocking GET on the calling thread, then
     * checks WeChat and sends the pay request on the UI thread; mContext must be an Activity
     * because it is cast for runOnUiThread.
     */
    public static void wxPay(final String payPrice, final Context mContext) {
        if (mWxApi == null) mWxApi = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), WX_APPID, false);// 充值页可先于本页打开
        // The price string is appended to the query unchanged. If the request yields null, nothing
        // further happens after the install and version checks.
        String payResult = HttpGetUtils.getRequestGet("https://www.api-host.example/Api/account/getAppPayParams?price=" + payPrice);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks run in order: installed, API support, then parameters, so only the first
                // failing check shows a toast.
                if (!mWxApi.isWXAppInstalled()) {
                    Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_LONG).show();
                } else if (!mWxApi.isWXAppSupportAPI()) {
                    Toast.makeText(mContext, "当前版本不支持支付功能", Toast.LENGTH_LONG).show();
                } else if (payResult != null) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(payResult);//解析支付参数
                        if (resultJsonObject != null) {
                            // getInt and getJSONObject throw when the key is missing; the catch
                            // below only logs, so a malformed response shows no toast.
                            int resultCode = resultJsonObject.getInt("code");
                            if (resultCode == 200) {
                                JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");///提取出不同层级的json数据
                                if (dataJsonObject != null) {
                                    if (mWxApi != null) {
                                        // Fields come from the server's data object, with
                                        // optString filling any missing one with an empty string;
                                        // packageValue is fixed rather than read from the
                                        // response.
                                        PayReq req = new PayReq();
                                        req.appId = WX_APPID;
                                        req.partnerId = dataJsonObject.optString("partnerid");
                                        req.prepayId = dataJsonObject.optString("prepayid");
                                        req.nonceStr = dataJsonObject.optString("noncestr");
                                        req.timeStamp = dataJsonObject.optString("timestamp");
                                        req.packageValue = "Sign=WXPay";
                                        req.sign = dataJsonObject.optString("sign");
                                        mWxApi.sendReq(req);
                                    }
                                }
                            } else {
                                // Non-200 codes show the server message followed by the failure
                                // text.
                                Toast.makeText(mContext, resultJsonObject.optString("message") + "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

}
