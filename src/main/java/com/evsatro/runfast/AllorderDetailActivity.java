/*
 * Shows the full detail screen for one delivery order, which arrives as a serialized extra, and
 * lets the courier act on it. onCreate fills the text fields from that order and fetches its
 * status log into a timeline list. It also resolves the pickup and customer coordinates, geocoding
 * the address through the AMap search service when the stored "longitude,latitude" tag is missing,
 * so a ride route can be drawn once both ends are known. Clicks switch between the info and status
 * tabs, place calls, open navigation, show the photo or a QR code, withdraw the order, or offer it
 * to team couriers. Every network request is tagged with this class so onDestroy can cancel them
 * together, and geocoded points are written back into the shared order object for later
 * navigation.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.adapters.BillingDetailsAdapter;
import com.evsatro.boolthprint.EvsaTroPrint;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.MineInfoFragement;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.BillingDetail;
import com.evsatro.helperinfo.ExpandInfo;
import com.evsatro.helperinfo.OrderTimeinfo;
import com.evsatro.helperinfo.ZhuandanTuandui;
import com.evsatro.myview.MyListView;
import com.evsatro.myview.MyPopWindow;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.ErWeiMaHelper;
import com.evsatro.util.ExpandAdapter;
import com.evsatro.util.RideRouteOverlay;
import com.evsatro.util.TimelineAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, AMap route search results and map taps.
 * onRideRouteSearched therefore receives the results started by searchRouteResult, and onMapClick
 * receives taps on the map set up in onCreate.
 */
@SuppressLint("HandlerLeak")
public class AllorderDetailActivity extends BaseActivity implements OnClickListener, OnRouteSearchListener, OnMapClickListener {
    @SuppressLint("SimpleDateFormat")
    private Button backButton, imageButton, zhuangdan, chexiao;// 返回键
    private TextView infoCheckedTextView, tvNoAddr, orderid;
    private TextView zhuangtaiCheckedTextView;
    private TextView shanghu, dianhua, dizhi, neirong, beizhu, songda, danhao, laiyuan, biaozhi, tupian;
    private TextView kehu, kehudianhua, kehudizhi,  zongjia, zhifu, xiadan, transcharge;
    private TextView shouldpay, shoudpaystyle;
    /**
     * Order being displayed, read in onCreate from the Serializable extra "orderdetail". The
     * geocoding callbacks write resolved coordinates back into its get_tag and customer_tag
     * fields, so the address click handlers and the map-click screen later see those points too.
     */
    private AllorderInfo mAllorderInfo;
    /**
     * Guards the order-log response so it is parsed at most once. onCreate resets it to false just
     * before getOrderLog, and onResponse sets it to true before adding entries, so a repeated
     * response cannot append the log to timeList twice.
     */
    private boolean isOne = false;

    /**
     * Status log entries parsed from the server; filled by getOrderLog and handed to
     * TimelineAdapter in setTimeZhou.
     */
    private ArrayList<OrderTimeinfo> timeList;
    /**
     * Couriers parsed from the team-courier response and handed to MyPopWindow together with the
     * order id.
     */
    private ArrayList<ZhuandanTuandui> zhuandaList;
    private ArrayList<String[]> mliStrings;

    private View infoView, zhuangtaiView;
    private TimelineAdapter mAdapter;

    private ListView timeListView;
    private MyListView mlistView;
    /**
     * mliLayout and mLayout are shown on the info tab and hidden on the status tab; beizhuLayout
     * wraps the note row and imageLayout the photo row.
     */
    private LinearLayout mliLayout, beizhuLayout, imageLayout, mLayout;
    private EvsaTroPrint mDianPrint;
    private ImageLoader mImageLoader;
    private boolean piaoju;

    private MapView mapView;// 地图视图
    private AMap aMap;
    private RouteSearch mRouteSearch;
    private RideRouteResult mRideRouteResult;
    /**
     * Route ends in AMap order (latitude, longitude). Both stay null until parsed from the order
     * tags or geocoded, and searchRouteResult is reached only once both flags below are true.
     */
    private LatLonPoint mStartPoint = null;
    private LatLonPoint mEndPoint = null;
    /**
     * Only this route type is handled by searchRouteResult; any other value passed in starts no
     * search.
     */
    private final int ROUTE_TYPE_RIDE = 4;

    private TextView expandTextView, billingDetailsTextView, tvBillingDetailTotalPrice;
    private MyListView expandListView, billingDetailsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title window feature must be requested before any content is set, so it comes
        // ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allorderdetail);
        // Read before the views are set up, because init's followers setOrderInfo, getOrderLog and
        // getStartAndEndPoint all read this order.
        mAllorderInfo = (AllorderInfo) getIntent().getSerializableExtra("orderdetail");

        mapView = (MapView) findViewById(R.id.orderdetail_map);
        // The MapView is driven by the activity's lifecycle calls, which are forwarded here and in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();

        // init must run before setOrderInfo and getStartAndEndPoint, because both write into the
        // views it looks up. This includes tvNoAddr, which the geocoding failure paths make
        // visible.
        init();// 初始化view
        setOrderInfo();// 用订单的信息填充页面
        isOne = false;
        // The log request and the coordinate lookups are both asynchronous; they run side by side
        // and fill different parts of the screen.
        getOrderLog();
        getStartAndEndPoint();
        // Map taps open LookAddressActivity with the same order object; see onMapClick.
        aMap.setOnMapClickListener(this);

    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {

        // The AMap object is fetched once and reused for the click listener and for every route
        // overlay.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // One RouteSearch instance serves all route queries from this screen, and its results come
        // back to this activity through onRideRouteSearched.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(int routeType, int mode) {

        // Relies on mStartPoint and mEndPoint being set; every call site in this class checks
        // startPointExists and endPointExists first.
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_RIDE) {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo,
                    mode);
            // The result arrives asynchronously in onRideRouteSearched. mode is passed straight
            // through, and every call in this class passes 0.
            mRouteSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }

    /**
     * Set to true once the matching point is known, whether parsed from the order or returned by
     * geocoding. The route search starts only when both are true, triggered by whichever side
     * finishes last.
     */
    private boolean startPointExists = false;
    private boolean endPointExists = false;

    /**
     * 获得起点和终点的经纬度
     */
    private void getStartAndEndPoint() {
        // Tags are stored as "longitude,latitude". For "116.40,39.90", index 1 gives 39.90 as the
        // latitude and index 0 gives 116.40 as the longitude, matching the (latitude, longitude)
        // order of LatLonPoint. A tag without a comma is ignored and the point falls back to
        // geocoding.
        String endLngLat = mAllorderInfo.getCustomer_tag();
        String startLngLat = mAllorderInfo.getGet_tag();
        if (endLngLat != null && !endLngLat.isEmpty()) {
            if (endLngLat.contains(",")) {
                double ln = Double.parseDouble(endLngLat.split(",")[1]);
                double lo = Double.parseDouble(endLngLat.split(",")[0]);
                mEndPoint = new LatLonPoint(ln, lo);
            }
        }
        if (startLngLat != null && !startLngLat.isEmpty()) {
            if (startLngLat.contains(",")) {
                double ln = Double.parseDouble(startLngLat.split(",")[1]);
                double lo = Double.parseDouble(startLngLat.split(",")[0]);
                mStartPoint = new LatLonPoint(ln, lo);
            }

        }
        // Missing points are resolved asynchronously by address. If only the start is missing, the
        // end branch below sets endPointExists but skips the search because startPointExists is
        // still false, and the start geocode callback starts it later. If only the end is missing,
        // the end callback starts it. If both are known here, the search starts immediately.
        if (mStartPoint == null) {
            startPointExists = false;
            getStartLatlngFromAddress();
        } else {
            startPointExists = true;
        }
        if (mEndPoint == null) {
            endPointExists = false;
            getEndLatlngFromAddress();
        } else {
            endPointExists = true;
            if (startPointExists && endPointExists) {
                searchRouteResult(ROUTE_TYPE_RIDE, 0);
            }
        }

    }

    /**
     * 如果没有获得起点的经纬度，则将地址解析为经纬度
     */
    private void getStartLatlngFromAddress() {
        // Uses the city in MineInfoFragement.shiId as the GeocodeQuery city. With no city or no
        // pickup address, the map is hidden and the no-address text shown, so no route is drawn.
        String city = MineInfoFragement.shiId;
        if(city != null && !city.isEmpty()) {
            if (mAllorderInfo.getGet_address() != null && mAllorderInfo.getGet_address().length() > 0) {
                GeocodeSearch geocodeSearch = new GeocodeSearch(AllorderDetailActivity.this);
                geocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {
                        // Only the first geocode candidate is used. Its point becomes the start
                        // and is written back to the order as "longitude,latitude", the same
                        // format getStartAndEndPoint parses.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getGeocodeAddressList() != null
                                    && result.getGeocodeAddressList().size() > 0) {
                                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                                mStartPoint = address.getLatLonPoint();
                                mAllorderInfo.setGet_tag(mStartPoint.getLongitude() + ","
                                        + mStartPoint.getLatitude());
                                startPointExists = true;
                                // The end point may still be resolving; in that case the end
                                // callback starts the search when it completes.
                                if (startPointExists && endPointExists) {
                                    searchRouteResult(ROUTE_TYPE_RIDE, 0);
                                }
                            } else {
                                // A failed or empty geocode hides the map. startPointExists then
                                // stays false, so neither callback starts a route search.
                                tvNoAddr.setVisibility(View.VISIBLE);
                                mapView.setVisibility(View.GONE);
                            }
                        } else {
                            tvNoAddr.setVisibility(View.VISIBLE);
                            mapView.setVisibility(View.GONE);
                        }
                    }
                });
                // Geocoding runs asynchronously, and the listener set above receives the result.
                GeocodeQuery query = new GeocodeQuery(mAllorderInfo.getGet_address(), city);
                geocodeSearch.getFromLocationNameAsyn(query);
            } else {
                tvNoAddr.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
            }
        } else {
            tvNoAddr.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * 如果没有获得终点的经纬度，则将地址解析成经纬度
     */
    private void getEndLatlngFromAddress() {
        // Mirrors getStartLatlngFromAddress for the customer address: same city source, same
        // first-candidate rule, and the result is written to customer_tag instead of get_tag.
        String city = MineInfoFragement.shiId;
        if(city!= null && !city.isEmpty()) {
            if (mAllorderInfo.getCustomer_address() != null && mAllorderInfo.getCustomer_address().length() > 0) {
                GeocodeSearch geocodeSearch = new GeocodeSearch(AllorderDetailActivity.this);
                geocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getGeocodeAddressList() != null
                                    && result.getGeocodeAddressList().size() > 0) {
                                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                                mEndPoint = address.getLatLonPoint();
                                mAllorderInfo.setCustomer_tag(mEndPoint.getLongitude() + "," + mEndPoint.getLatitude());
                                // Starts the route only if the start side is already known;
                                // otherwise the start callback does it when it finishes.
                                endPointExists = true;
                                if (startPointExists && endPointExists) {
                                    searchRouteResult(ROUTE_TYPE_RIDE, 0);
                                }
                            } else {
                                tvNoAddr.setVisibility(View.VISIBLE);
                                mapView.setVisibility(View.GONE);
                            }
                        } else {
                            tvNoAddr.setVisibility(View.VISIBLE);
                            mapView.setVisibility(View.GONE);
                        }
                    }
                });
                GeocodeQuery query = new GeocodeQuery(mAllorderInfo.getCustomer_address(), city);
                geocodeSearch.getFromLocationNameAsyn(query);
            } else {
                tvNoAddr.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
            }
        } else {
            tvNoAddr.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkHttp request tagged with this class (the order log, the withdrawal and
        // the courier list), so pending requests are stopped when the screen goes away.
        OkHttpUtils.getInstance().cancelTag(AllorderDetailActivity.class);
        mapView.onDestroy();// 此方法必须重写
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);// 此方法必须重写
    }

    // 获得订单日志
    private void getOrderLog() {
        // Relies on the static MainActivity.haveNet flag instead of checking the network here.
        // When it is false, only a toast is shown and the timeline stays empty.
        if (MainActivity.haveNet) {
            // The log is identified by the order's trade number, not its order id.
            String requestLogUrl = "https://www.courierhub.example/Api/Tp/getOrderLog?trade_no=" + mAllorderInfo.getTrade_no();
            OkHttpUtils.get()//
                    .url(requestLogUrl)//
                    .headers(CommonUtils.getHeader())
                    .tag(AllorderDetailActivity.class)
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (isOne == false) {
                                isOne = true;
                                try {
                                    JSONObject reJsonObject = new JSONObject(
                                            response);
                                    // getJSONArray throws when "data" is missing or is not an
                                    // array. That JSONException is caught below, and the timeline
                                    // stays empty.
                                    JSONArray dataArray = reJsonObject.getJSONArray("data");
                                    if (dataArray != null) {
                                        Gson gson = new Gson();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            // Each element is turned back into a JSON string and
                                            // mapped onto OrderTimeinfo with Gson.
                                            OrderTimeinfo setTimeInfo = gson.fromJson(dataArray.get(i).toString(), OrderTimeinfo.class);
                                            timeList.add(setTimeInfo);
                                        }
                                        // The timeline adapter is built only when at least one
                                        // entry was parsed.
                                        if (!timeList.isEmpty() && timeList != null) {
                                            setTimeZhou();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }

    }

    /**
     * 设置时间轴
     */
    private void setTimeZhou() {
        // The adapter is attached through runOnUiThread, so the list view is changed on the main
        // thread whichever thread delivered the response.
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter = new TimelineAdapter(AllorderDetailActivity.this, timeList);
                timeListView.setAdapter(mAdapter);
                timeListView.setDividerHeight(0);
                // Sized after the adapter is set, because setdetailListViewHeight measures rows
                // obtained from that adapter.
                setdetailListViewHeight(timeListView);
            }
        });

    }

    /**
     * 配送员拨打电话
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    private void callnumer(final String phone) {
        // Asks for confirmation first. The positive button sends ACTION_CALL, which dials at once
        // and needs the CALL_PHONE permission; the negative button only dismisses.
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
        diaBuilder.setTitle("是否拨打电话？").setMessage("电话号码：" + phone)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(
                                Intent.ACTION_CALL, Uri
                                .parse("tel:" + phone));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        diaBuilder.create();
        diaBuilder.show();
    }

    /**
     * 页面空间初始化
     */
    private void init() {
        // Looks up every view and attaches click handlers for the back, tab, withdraw, transfer
        // and order-number controls. The lists are also created here, so init must come before
        // getOrderLog, whose response appends to timeList.
        mLayout = (LinearLayout) findViewById(R.id.allorderdetail_linear);
        mliLayout = (LinearLayout) findViewById(R.id.allorderdetail_liear);
        backButton = (Button) findViewById(R.id.orderdetail_back_button);// 返回
        backButton.setOnClickListener(this);
        infoCheckedTextView = (TextView) findViewById(R.id.allorderdetail_orderinfo);// 订单信息
        infoCheckedTextView.setOnClickListener(this);
        infoView = findViewById(R.id.allorderdetail_infoview);
        zhuangtaiCheckedTextView = (TextView) findViewById(R.id.allorderdetail_orderstate);// 订单状态
        zhuangtaiCheckedTextView.setOnClickListener(this);
        zhuangtaiView = findViewById(R.id.allorderdetail_orderstateview);

        shanghu = (TextView) findViewById(R.id.orderdetail_shanghu);
        dianhua = (TextView) findViewById(R.id.orderdetail_dianhua);
        dizhi = (TextView) findViewById(R.id.orderdetail_dizhi);
        kehu = (TextView) findViewById(R.id.orderdetail_kehu);
        kehudianhua = (TextView) findViewById(R.id.orderdetail_kehudianhua);
        kehudizhi = (TextView) findViewById(R.id.orderdetail_kehudizhi);
        zongjia = (TextView) findViewById(R.id.orderdetail_zongjia);
        zhifu = (TextView) findViewById(R.id.orderdetail_zhifu);
        shouldpay = (TextView) findViewById(R.id.orderdetail_paymoney);// 代收多少钱
        shoudpaystyle = (TextView) findViewById(R.id.orderdetail_paystyle);
        neirong = (TextView) findViewById(R.id.orderdetail_neirong);
        beizhu = (TextView) findViewById(R.id.orderdetail_beizhu);
        beizhuLayout = (LinearLayout) findViewById(R.id.orderdetail_beizhu_linear);
        songda = (TextView) findViewById(R.id.orderdetail_songda);
        danhao = (TextView) findViewById(R.id.orderdetail_danhao);
        laiyuan = (TextView) findViewById(R.id.orderdetail_laiyuan);
        biaozhi = (TextView) findViewById(R.id.orderdetail_biaozhi);
        tupian = (TextView) findViewById(R.id.orderdetail_tupian);
        imageButton = (Button) findViewById(R.id.orderdetail_imagebutton);
        // Loader used later to show the order photo in the enlarge dialog.
        mImageLoader = new ImageLoader(this);
        xiadan = (TextView) findViewById(R.id.orderdetail_xiadan);// 下单
        transcharge = (TextView) findViewById(R.id.orderdetail_transcharge);// 运费
        orderid = (TextView) findViewById(R.id.orderdetail_orderid);
        orderid.setOnClickListener(this);
        chexiao = (Button) findViewById(R.id.allorderdetail_chexiao);// 撤销订单
        chexiao.setOnClickListener(this);

        zhuangdan = (Button) findViewById(R.id.allorderdetail_zhuandan);// 转单
        zhuangdan.setOnClickListener(this);
        imageLayout = (LinearLayout) findViewById(R.id.orderdetail_imagelinear);

        mDianPrint = new EvsaTroPrint(this);

        zhuandaList = new ArrayList<ZhuandanTuandui>();
        timeList = new ArrayList<OrderTimeinfo>();
        mliStrings = new ArrayList<String[]>();
        SharedPreferences preferences = getSharedPreferences("runfastpeisong",
                Context.MODE_PRIVATE);
        // When the key is absent, the preference reads as true.
        piaoju = preferences.getBoolean("piaoju", true);
        timeListView = (ListView) findViewById(R.id.allorderdetail_listview);
        mlistView = (MyListView) findViewById(R.id.allorderdetail_contentlistview);

        expandTextView = (TextView) findViewById(R.id.orderdetail_expand_textview);
        expandListView = (MyListView) findViewById(R.id.orderdetail_expand_listview);
        billingDetailsListView = (MyListView) findViewById(R.id.billingdetail_listview);
        billingDetailsTextView = (TextView) findViewById(R.id.billingdetail_textview);

        tvBillingDetailTotalPrice = (TextView) findViewById(R.id.tv_billingdetail_total_price);
        tvNoAddr = (TextView) findViewById(R.id.tv_no_addr);
    }

    // 显示订单
    @SuppressLint("SimpleDateFormat")
    private void setOrderInfo() {
        // Fills each field from the order; an empty or null value either shows "-" or hides the
        // view, depending on the field. The phone and address fields get click handlers only when
        // they have a value.
        orderid.setText("配送单号：" + mAllorderInfo.getTrade_no());
        if ((mAllorderInfo.getGet_name() != null) && (!"".equals(mAllorderInfo.getGet_name()))) {
            shanghu.setText(mAllorderInfo.getGet_name() + "");
        } else {
            shanghu.setText("-");
        }
        if ((mAllorderInfo.getGet_tel() != null) && (!"".equals(mAllorderInfo.getGet_tel()))) {
            dianhua.setText(mAllorderInfo.getGet_tel() + "");
            dianhua.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callnumer(mAllorderInfo.getGet_tel());
                }
            });
        } else {
            dianhua.setVisibility(View.GONE);
        }
        // type is turned into text, so whatever getType returns is compared as a string. "1" shows
        // the amount to collect in red. "0", or no fee object at all, shows that nothing needs
        // collecting. Any other type leaves both views as the layout defines them.
        if (mAllorderInfo.getDeal_pay_fee() != null) {
            String type = "" + mAllorderInfo.getDeal_pay_fee().getType();
            if (type.equals("1")) {
                shouldpay.setTextColor(Color.RED);
                shouldpay.setText("￥" + mAllorderInfo.getDeal_pay_fee().getPrice());
            } else if (type.equals("0")) {
                shoudpaystyle.setText("无需代收");
                shouldpay.setTextColor(Color.BLACK);
                shouldpay.setText("-");
            }
        } else {
            shoudpaystyle.setText("无需代收");
            shouldpay.setTextColor(Color.BLACK);
            shouldpay.setText("-");
        }
        String originMess = mAllorderInfo.getGet_address();
        if (originMess != null && originMess.length() > 0) {
            dizhi.setText(mAllorderInfo.getGet_address() + "" );
            dizhi.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the tag at click time, so coordinates geocoded after the screen opened
                    // are included. The tag is expected as "longitude,latitude": index 0 becomes
                    // lo and index 1 ln. Without a tag only the address is sent, and isgetorder 1
                    // marks the pickup side.
                    String latlon = mAllorderInfo.getGet_tag();
                    Intent getintent = new Intent(AllorderDetailActivity.this,
                            DaoHangActivity.class);
                    if (latlon != null && !latlon.isEmpty()) {
                        double lo = Double.parseDouble(latlon.split(",")[0]);
                        double ln = Double.parseDouble(latlon.split(",")[1]);
                        getintent.putExtra("lo", lo);
                        getintent.putExtra("ln", ln);
                    }
                    getintent.putExtra("address", mAllorderInfo.getGet_address());
                    getintent.putExtra("isgetorder", 1);
                    startActivity(getintent);
                }
            });
        } else {
            dizhi.setVisibility(View.GONE);
        }

        if (mAllorderInfo.getCustomer_name() != null
                && mAllorderInfo.getCustomer_name().length() > 0) {
            // With a sex value the text becomes name（sex）, using full-width parentheses; otherwise
            // it is just the name.
            if (mAllorderInfo.getCustomer_sex() != null && mAllorderInfo.getCustomer_sex().length() > 0) {
                kehu.setText(mAllorderInfo.getCustomer_name() + "（" + mAllorderInfo.getCustomer_sex() + "）");
            } else {
                kehu.setText(mAllorderInfo.getCustomer_name() + "");
            }
        } else {
            kehu.setText("-");
        }
        if ((mAllorderInfo.getCustomer_tel() != null) && (!"".equals(mAllorderInfo.getCustomer_tel()))) {
            kehudianhua.setText(mAllorderInfo.getCustomer_tel() + "");
            kehudianhua.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callnumer(mAllorderInfo.getCustomer_tel());
                }
            });
        } else {
            kehudianhua.setVisibility(View.GONE);
        }

        if ((mAllorderInfo.getCustomer_address() != null) && (!"".equals(mAllorderInfo.getCustomer_address()))) {
            kehudizhi.setText(mAllorderInfo.getCustomer_address() + "");
            kehudizhi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the pickup handler, but it reads customer_tag and sends isgetorder 2
                    // for the delivery side.
                    String latlon = mAllorderInfo.getCustomer_tag();
                    Intent getintent = new Intent(AllorderDetailActivity.this, DaoHangActivity.class);
                    if (latlon != null && !latlon.isEmpty()) {
                        double lo = Double.parseDouble(latlon.split(",")[0]);
                        double ln = Double.parseDouble(latlon.split(",")[1]);
                        getintent.putExtra("lo", lo);
                        getintent.putExtra("ln", ln);
                    }
                    getintent.putExtra("isgetorder", 2);
                    getintent.putExtra("address", mAllorderInfo.getCustomer_address());
                    startActivity(getintent);
                }
            });
        } else {
            kehudizhi.setVisibility(View.GONE);
        }

        if ((mAllorderInfo.getOrder_price() != null) && (!"".equals(mAllorderInfo.getOrder_price()))) {
            zongjia.setText("总价：" + AllorderFragement.subZeroAndDot(mAllorderInfo.getOrder_price()) + "元");
        } else {
            zongjia.setVisibility(View.GONE);
        }

        // Pay status "0" is shown as already paid; any other non-empty value is shown as cash on
        // delivery.
        if ((mAllorderInfo.getPay_status() != null) && (!"".equals(mAllorderInfo.getPay_status()))) {
            if (mAllorderInfo.getPay_status().equals("0")) {
                zhifu.setText("-已经支付");
            } else {
                zhifu.setText("-货到付款");
            }
        } else {
            zhifu.setVisibility(View.GONE);
        }

        // Itemised rows are tried only for orders whose source contains one particular source name
        // and whose content has both parentheses. Everything else shows the raw content text.
        // resolveContent itself falls back to the raw text when no item matches.
        String content = mAllorderInfo.getOrder_content();
        mlistView.setDividerHeight(0);
        if (mAllorderInfo.getOrder_from() != null
                && mAllorderInfo.getOrder_from().contains("三餐美食")
                && content != null
                && content.contains("(") && content.contains(")")) {
            String[] sArray = content.split(",");
            if (sArray != null && sArray.length > 0) {
                mlistView.setVisibility(View.VISIBLE);
                resolveContent(sArray, content);
            } else {
                mlistView.setVisibility(View.GONE);
            }
        } else {
            mlistView.setVisibility(View.GONE);
            if (content != null && !content.isEmpty()) {
                neirong.setText("内容：" + content + "");
            } else {
                neirong.setVisibility(View.GONE);
            }
        }

        // With no note, the whole note row is hidden, label included, rather than just the text
        // view.
        if (mAllorderInfo.getOrder_note() != null
                && mAllorderInfo.getOrder_note().length() > 0) {
            beizhu.setText(mAllorderInfo.getOrder_note() + "");
        } else {
            beizhuLayout.setVisibility(View.GONE);
        }

        if (mAllorderInfo.getOrder_send() != null
                && mAllorderInfo.getOrder_send().length() > 0) {
            songda.setText(mAllorderInfo.getOrder_send() + "");
        } else {
            songda.setVisibility(View.GONE);
        }
        if (mAllorderInfo.getOrder_no() != null
                && mAllorderInfo.getOrder_no().length() > 0) {
            danhao.setText("单号：" + mAllorderInfo.getOrder_no() + "");
        } else {
            danhao.setVisibility(View.GONE);
        }
        if (mAllorderInfo.getOrder_from() != null
                && mAllorderInfo.getOrder_from().length() > 0) {
            laiyuan.setText("来源：" + mAllorderInfo.getOrder_from() + "");
        } else {
            laiyuan.setVisibility(View.GONE);
        }
        if (mAllorderInfo.getOrder_mark() != null
                && mAllorderInfo.getOrder_mark().length() > 0) {
            biaozhi.setText("标识：" + mAllorderInfo.getOrder_mark() + "");
        } else {
            biaozhi.setVisibility(View.GONE);
        }
        // Captured as final for the click handler. With a URL the photo row is shown and the
        // button opens an enlarged view; otherwise the row is hidden and the label shows a dash.
        final String tupianUrl = mAllorderInfo.getOrder_photo();
        if (tupianUrl != null && tupianUrl.length() > 0) {
            tupian.setText("图片：");
            imageLayout.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    View imgEntryView = LayoutInflater.from(AllorderDetailActivity.this).inflate(R.layout.dialog_photo_entry, null);
                    final AlertDialog dialog = new AlertDialog.Builder(AllorderDetailActivity.this).create();
                    ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                    mImageLoader.displayImg(tupianUrl, img);
                    dialog.setView(imgEntryView); // 自定义dialog
                    dialog.show();
                    // 从新设置宽高
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // The dialog is resized after show() to a square as wide as the display, for
                    // example 1080 x 1080 on a 1080-pixel-wide screen.
                    int x = getWindowManager().getDefaultDisplay().getWidth();
                    params.width = x;
                    params.height = x;
                    dialog.getWindow().setAttributes(params);
                    // 点击imageview, dialog消失
                    imgEntryView.setOnClickListener(new OnClickListener() {
                        public void onClick(View paramView) {
                            dialog.cancel();
                        }
                    });
                }
            });
        } else {
            tupian.setText("图片：-");
            imageLayout.setVisibility(View.GONE);
        }
        if (mAllorderInfo.getOrder_time() != null
                && mAllorderInfo.getOrder_time().length() > 0) {
            xiadan.setText("下单：" + mAllorderInfo.getOrder_time() + "");
        } else {
            xiadan.setVisibility(View.GONE);
        }
        // A fee of "0.00" is treated like no fee and shown as "-". Other values, such as "5.00",
        // go through AllorderFragement.subZeroAndDot before display.
        if ((mAllorderInfo.getPay_fee() != null)
                && (!mAllorderInfo.getPay_fee().isEmpty() && !mAllorderInfo.getPay_fee().equals("0.00"))) {
            transcharge.setText("￥" + AllorderFragement.subZeroAndDot(mAllorderInfo.getPay_fee()));
        } else {
            transcharge.setText("-");
        }

        // 更多信息
        List<ExpandInfo> billingDetailsList = new ArrayList<>();
        // custom holds a JSON array of extra fields, and each object is mapped to ExpandInfo. Type
        // "8" entries go to billingDetailsList and all others to expandList. A malformed array
        // stops at the JSONException below, leaving any views not yet configured as the layout
        // defines them.
        try {
            String expandString = mAllorderInfo.getCustom();
            if (expandString != null && !expandString.isEmpty()) {
                JSONArray expandArray = new JSONArray(expandString);
                ArrayList<ExpandInfo> expandList = new ArrayList<>();
                if (expandArray.length() > 0) {
                    for (int i = 0; i < expandArray.length(); i++) {
                        ExpandInfo mExpandInfo = new Gson().fromJson(expandArray.getJSONObject(i).toString(), ExpandInfo.class);
                        if (mExpandInfo.getType().equals("8")) {
                            billingDetailsList.add(mExpandInfo);
                        } else {
                            expandList.add(mExpandInfo);
                        }
                    }
                }

                if (expandList.size() > 0) {
                    ExpandAdapter mExpandAdapter = new ExpandAdapter(this, expandList);
                    expandTextView.setVisibility(View.VISIBLE);
                    expandListView.setVisibility(View.VISIBLE);
                    expandListView.setDividerHeight(0);
                    expandListView.setAdapter(mExpandAdapter);
                } else {
                    expandTextView.setVisibility(View.GONE);
                    expandListView.setVisibility(View.GONE);
                }

                // Only the first type-8 entry is used. Its value is itself a JSON array string,
                // parsed with fastjson into BillingDetail rows. The total shown under the list
                // comes from order_origin_price, not from summing the rows.
                if (billingDetailsList.size() > 0) {
                    String value = billingDetailsList.get(0).getValue();
                    ArrayList<BillingDetail> billingDetails = (ArrayList<BillingDetail>) JSON.parseArray(value, BillingDetail.class);
                    BillingDetailsAdapter billingDetailsAdapter = new BillingDetailsAdapter(this, billingDetails);
                    billingDetailsTextView.setVisibility(View.VISIBLE);
                    billingDetailsListView.setVisibility(View.VISIBLE);
                    billingDetailsListView.setDividerHeight(0);
                    billingDetailsListView.setAdapter(billingDetailsAdapter);

                    tvBillingDetailTotalPrice.setVisibility(View.VISIBLE);
                    tvBillingDetailTotalPrice.setText(String.format("实收总价： ￥%s", mAllorderInfo.getOrder_origin_price()));
                } else {
                    billingDetailsTextView.setVisibility(View.GONE);
                    billingDetailsListView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析内容
     *
     * @param content      内容数组
     * @param orderContent 未解析的原内容
     */
    private void resolveContent(String[] content, String orderContent) {
        // Turns each comma-separated item of the form name(pricexcount) into a {name, price,
        // count} triple for ContentAdapter, and drops items that do not match. Parsing uses the
        // last pair of parentheses, so "Tea(large)(5x1)" yields name "Tea(large)", price "5" and
        // count "1".
        ArrayList<String[]> mlistStrings = new ArrayList<String[]>();
        for (int i = 0; i < content.length; i++) {
            String tString = content[i];
            // The last ")" must follow the last "(", and the text between them must contain "x":
            // "Rice(12x2)" passes, while "Rice(large)" is skipped.
            if (tString.contains("(") && tString.contains(")")
                    && tString.lastIndexOf(")") > tString.lastIndexOf("(")
                    && tString.substring(tString.lastIndexOf("(") + 1, tString.lastIndexOf(")")).contains("x")) {
                // 形如 名称(单价x数量)
                String name = tString.substring(0, tString.lastIndexOf("("));
                // For "Noodles(8.5x3)" the bracket text is "8.5x3", so split("x") gives price
                // "8.5" and count "3".
                String price = tString.substring(
                        tString.lastIndexOf("(") + 1,
                        tString.lastIndexOf(")")).split("x")[0];
                String number = tString.substring(
                        tString.lastIndexOf("(") + 1,
                        tString.lastIndexOf(")")).split("x")[1];
                if (name != null && price != null && number != null) {
                    String[] cString = new String[]{name, price, number};
                    mlistStrings.add(cString);
                }

            }
        }
        // When no item matched, the list is hidden and the raw content text is shown instead, the
        // same fallback setOrderInfo uses for other sources.
        if (mlistStrings != null && !mlistStrings.isEmpty()) {
            ContentAdapter mAdapter = new ContentAdapter(mlistStrings);
            mlistView.setAdapter(mAdapter);
        } else {
            mlistView.setVisibility(View.GONE);
            if (orderContent != null && !orderContent.isEmpty()) {
                neirong.setText("内容：" + orderContent);
            } else {
                neirong.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 订单详情ListView的显示方法
     */
    private void setdetailListViewHeight(ListView listview) {
        // Sets the list's height to the sum of its measured rows plus the dividers between them,
        // so the list takes exactly the height of all its rows. With three rows of 100 px and
        // divider height 0, as setTimeZhou sets, the height becomes 300; with a 2 px divider it
        // would be 300 + 2 × 2 = 304.
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Each row is built fresh from the adapter and measured with an unspecified
            // MeasureSpec (0), which gives its natural size.
            View listItem = listAdapter.getView(i, null, listview);
            listItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // getCount() - 1 counts the gaps between rows; setTimeZhou calls this only with a
        // non-empty timeline.
        params.height = totalHeight
                + (listview.getDividerHeight() * (listAdapter.getCount() - 1));

        listview.setLayoutParams(params);

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered in init. The phone, address and photo views use their
        // own anonymous listeners, set in setOrderInfo.
        switch (v.getId()) {
            case R.id.orderdetail_back_button:
                finish();
                break;
            case R.id.allorderdetail_chexiao:
                // Withdrawal asks for confirmation and then posts the order id. The network check
                // here uses HttpGetUtils.isOpenNetwork, not the MainActivity flag used for the
                // log.
                AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
                diaBuilder.setTitle("是否撤回该订单")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (HttpGetUtils
                                                .isOpenNetwork(AllorderDetailActivity.this)) {
                                            OkHttpUtils
                                                    .post()//
                                                    .url("https://www.courierhub.example/api/order/denyOrder")//
                                                    .headers(CommonUtils.getHeader())
                                                    .tag(AllorderDetailActivity.class)
                                                    .addParams("order_id",
                                                            mAllorderInfo.getOrder_id())
                                                    .build()//
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onError(
                                                                Call call,
                                                                Exception e,
                                                                int id) {
                                                        }

                                                        @Override
                                                        public void onResponse(
                                                                String response,
                                                                int id) {
                                                            try {
                                                                JSONObject reJsonObject = new JSONObject(
                                                                        response);
                                                                // code is read as an int and compared as text. 200
                                                                // shows a success toast and closes the screen; any
                                                                // other code shows the server's message. A response
                                                                // without code or message ends in the caught
                                                                // JSONException, and nothing is shown.
                                                                String code = reJsonObject.getInt("code")
                                                                        + "";
                                                                if ("200".equals(code)) {
                                                                    CommonUtils.toast("订单撤回成功！");
                                                                    finish();
                                                                } else {
                                                                    CommonUtils
                                                                            .toast(reJsonObject.getString("message"));
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            CommonUtils.toast("没有网络连接，请连接网络");
                                        }

                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                diaBuilder.create();
                diaBuilder.show();
                break;
            case R.id.allorderdetail_zhuandan:
                // Transfer shows the rules first. On confirm it waits 200 ms, then fetches the
                // couriers who can take this order and offers them in a popup.
                AlertDialog.Builder zhuanBuilder = new AlertDialog.Builder(this);
                zhuanBuilder
                        .setTitle("转单须知")
                        .setMessage(
                                "1.如果该订单被对方拒绝，配送单将直接返还给您，请确保对方接收" + "\n"
                                        + "2.如果对方配送员2分钟未受理此订单，也将自动返回给您，请确保对方受理")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The Handler is created inside a dialog click, so it
                                        // binds to the main looper, and the delayed runnable,
                                        // including the request setup, runs on the main thread.
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // Emptied before each request, so repeated transfer
                                                        // attempts do not keep couriers from earlier
                                                        // responses.
                                                        if (zhuandaList != null
                                                                && !zhuandaList
                                                                .isEmpty()) {
                                                            zhuandaList
                                                                    .clear();
                                                        }
                                                        if (HttpGetUtils
                                                                .isOpenNetwork(AllorderDetailActivity.this)) {
                                                            // The candidate couriers are selected by the order
                                                            // id, not the trade number.
                                                            String zhuandanurl = "https://www.courierhub.example/Api/Courier/getTeamCouriers?order_id="
                                                                    + mAllorderInfo.getOrder_id();
                                                            OkHttpUtils
                                                                    .get()//
                                                                    .url(zhuandanurl)//
                                                                    .headers(CommonUtils.getHeader())
                                                                    .tag(AllorderDetailActivity.class)
                                                                    .build()//
                                                                    .execute(new StringCallback() {
                                                                        @Override
                                                                        public void onError(
                                                                                Call call,
                                                                                Exception e,
                                                                                int id) {
                                                                        }

                                                                        @Override
                                                                        public void onResponse(
                                                                                String response,
                                                                                int id) {
                                                                            try {
                                                                                JSONObject reJsonObject = new JSONObject(
                                                                                        response);
                                                                                String code = reJsonObject.getInt("code") + "";
                                                                                // With code 200, every element of "data" is mapped
                                                                                // to ZhuandanTuandui and appended. An empty array
                                                                                // leads to the no-courier toast below rather than an
                                                                                // empty popup.
                                                                                if ("200".equals(code)) {
                                                                                    JSONArray dataArray = reJsonObject.getJSONArray("data");
                                                                                    if (dataArray != null) {
                                                                                        Gson gson = new Gson();
                                                                                        for (int i = 0; i < dataArray.length(); i++) {
                                                                                            ZhuandanTuandui zhuandanTuandui = gson.fromJson(dataArray.getString(i), ZhuandanTuandui.class);
                                                                                            zhuandaList.add(zhuandanTuandui);
                                                                                        }
                                                                                    }
                                                                                    if (zhuandaList != null
                                                                                            && !zhuandaList
                                                                                            .isEmpty()) {
                                                                                        // The popup receives the courier list and the order
                                                                                        // id and is anchored to the order-number view.
                                                                                        MyPopWindow mPopWindow = new MyPopWindow(
                                                                                                AllorderDetailActivity.this,
                                                                                                zhuandaList,
                                                                                                mAllorderInfo
                                                                                                        .getOrder_id());
                                                                                        mPopWindow
                                                                                                .showPopWindow(orderid);
                                                                                    } else {
                                                                                        CommonUtils.toast("当前没有可以转单的配送员，请稍后再试！");
                                                                                    }
                                                                                } else {
                                                                                    CommonUtils
                                                                                            .toast(reJsonObject
                                                                                                    .getString("message"));
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            CommonUtils.toast("没有网络连接，请连接网络");
                                                        }

                                                    }
                                                }, 200);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                zhuanBuilder.create();
                zhuanBuilder.show();
                break;
            case R.id.allorderdetail_orderstate:
                // Switches to the status tab: it gives that label the highlight colour 0xFF0B7DB5,
                // shows zhuangtaiView and the timeline, and hides infoView and both info
                // containers. onClick already runs on the UI thread, so runOnUiThread executes the
                // runnable at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (timeListView != null) {
                            infoCheckedTextView.setTextColor(Color.BLACK);
                            zhuangtaiCheckedTextView.setTextColor(0xFF0B7DB5);
                            infoView.setVisibility(View.GONE);
                            zhuangtaiView.setVisibility(View.VISIBLE);
                            mliLayout.setVisibility(View.GONE);
                            mLayout.setVisibility(View.GONE);
                            timeListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case R.id.allorderdetail_orderinfo:
                // Reverse of the status tab: the info label gets the highlight colour, infoView
                // and both info containers are shown, and the timeline is hidden.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mliLayout != null) {
                            infoCheckedTextView.setTextColor(0xFF0B7DB5);
                            zhuangtaiCheckedTextView.setTextColor(Color.BLACK);
                            infoView.setVisibility(View.VISIBLE);
                            zhuangtaiView.setVisibility(View.GONE);
                            timeListView.setVisibility(View.GONE);
                            mliLayout.setVisibility(View.VISIBLE);
                            mLayout.setVisibility(View.VISIBLE);

                        }
                    }
                });
                break;
            case R.id.orderdetail_orderid:
                // Shows a QR code for the trade number in a dialog five sixths of the display
                // wide, with wrapped height; on a 1080-pixel-wide display that is 1080 * 5 / 6 =
                // 900 pixels.
                View imgEntryView = LayoutInflater.from(AllorderDetailActivity.this).inflate(R.layout.dialog_qrcode, null);
                final AlertDialog dialog = new AlertDialog.Builder(AllorderDetailActivity.this).create();
                dialog.setView(imgEntryView); // 自定义dialog
                dialog.show();
                // 从新设置宽高
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                ImageView qrcodeImage = (ImageView) imgEntryView.findViewById(R.id.qrcode_image);
                if (mAllorderInfo != null) {
                    // The encoded text is a fixed prefix followed by the trade number. The trade
                    // number is also stored in the static UserFragement.order_danhao, but only
                    // when a bitmap is produced.
                    Bitmap qrcodeBitmap = ErWeiMaHelper.createImage("courierhub_" + mAllorderInfo.getTrade_no());
                    if (qrcodeBitmap != null) {
                        UserFragement.order_danhao = mAllorderInfo.getTrade_no();
                        qrcodeImage.setImageBitmap(qrcodeBitmap);

                    }
                } else {
                    Toast.makeText(AllorderDetailActivity.this, "打印不成功，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }


    /**
     * Adapter for the itemised content list built by resolveContent; each element is a {name,
     * price, count} array.
     */
    private class ContentAdapter extends BaseAdapter {
        private ArrayList<String[]> list;

        public ContentAdapter(ArrayList<String[]> mlist) {

            list = mlist;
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
            // Each call inflates a new row; convertView is not reused.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.allorderdetail_listview, null);
            TextView orderContent = (TextView) view.findViewById(R.id.allorderdetail_listview_name);
            TextView orderNumber = (TextView) view.findViewById(R.id.allorderdetail_listview_number);
            TextView orderPrice = (TextView) view.findViewById(R.id.allorderdetail_listview_price);
            String[] tempString = list.get(position);

            // Arrays that do not have exactly three elements leave the row's texts as the layout
            // defines them. Index 1 goes to the price view and index 2 to the number view,
            // matching the order in which resolveContent stores them.
            if (tempString != null && tempString.length == 3) {
                orderContent.setText(tempString[0]);
                orderPrice.setText(tempString[1]);
                orderNumber.setText(tempString[2]);
            }

            return view;
        }
    }

    /**
     * Only ride routes are requested, so the bus, drive and walk callbacks that
     * OnRouteSearchListener requires have nothing to do.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {


    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Existing overlays are removed first, so a new result does not draw on top of an old
        // route.
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mRideRouteResult = result;
                    // The first path is drawn using the result's own start and target positions.
                    // The overlay is removed and re-added, then the camera zooms to fit the whole
                    // route.
                    RidePath ridePath = mRideRouteResult.getPaths().get(0);
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath, mRideRouteResult.getStartPos(),
                            mRideRouteResult.getTargetPos(), 3);

                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToSpan();

                } else {
                    // A successful search with no paths is handled like a failure: the map is
                    // hidden and the no-address text shown.
                    tvNoAddr.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                }
            } else {
                tvNoAddr.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
            }
        } else {
            // Any error code also clears the map, hides it and shows the no-address text.
            aMap.clear();
            mapView.setVisibility(View.GONE);
            tvNoAddr.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {


    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Passes the same order object to LookAddressActivity, including any coordinates that
        // geocoding wrote into its tags.
        Intent intent = new Intent(AllorderDetailActivity.this, LookAddressActivity.class);
        intent.putExtra("orderdetail", mAllorderInfo);
        startActivity(intent);
    }

}
