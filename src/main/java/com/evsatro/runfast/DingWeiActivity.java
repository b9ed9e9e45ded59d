/*
 * Lets the user pick a point on an AMap map and returns it to the caller through the static
 * ShangHuInfoActivity.shanghutag as "longitude,latitude". The address in the dizhi extra is
 * geocoded asynchronously as a first guess. A map tap and the geocode result both go through
 * setPoint, which keeps the one marker and the point field in step. The OK button refuses to
 * finish until point is set, then writes the string and sets result code 1000.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.runfastpeisong.R;
import com.evsatro.util.CommonUtils;

/**
 * 在地图上选择配送员的坐标：先按地址（dizhi）定位，点地图选点，确定后放入 ShangHuInfoActivity.shanghutag（"经度,纬度"）
 */
public class DingWeiActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap aMap;
    private TextView zuobiaoTextView;
    /**
     * Stays null until a tap or a usable geocode result; null is what blocks the OK button and
     * what lets a geocode result apply.
     */
    private LatLng point;// 选中的坐标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingwei);
        mMapView = (MapView) findViewById(R.id.dingwei_map);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnMapClickListener(this);
        zuobiaoTextView = (TextView) findViewById(R.id.dingwei_zuobiao);
        findViewById(R.id.head_back_button).setOnClickListener(this);
        findViewById(R.id.dingwei_ok).setOnClickListener(this);

        String dizhi = getIntent().getStringExtra("dizhi");
        ((TextView) findViewById(R.id.dingwei_dizhi)).setText(dizhi);
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The result arrives later in onGeocodeSearched, and the user may tap the map before it
        // does.
        geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(dizhi, ""));
    }

    /**
     * This is the only place the chosen point changes. It clears every earlier marker so only one
     * shows, recenters at zoom 16, and shows the pair longitude first, e.g. 120.1,30.5.
     */
    private void setPoint(LatLng latLng) {
        point = latLng;
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latLng));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        zuobiaoTextView.setText(latLng.longitude + "," + latLng.latitude);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setPoint(latLng);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // The geocode result is used only if rCode is 1000, there is at least one match and the
        // user has not already tapped, so a late result never overrides a manual choice. The first
        // match wins.
        if (rCode == 1000 && point == null && result != null && !result.getGeocodeAddressList().isEmpty()) {
            LatLonPoint p = result.getGeocodeAddressList().get(0).getLatLonPoint();
            setPoint(new LatLng(p.getLatitude(), p.getLongitude()));
        } else if (point == null) {
            // This toast is skipped once a point exists, so a failed lookup after a tap stays
            // silent.
            CommonUtils.toast("未找到该地址，请在地图上点选位置");
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.dingwei_ok:
                if (point == null) {
                    CommonUtils.toast("请在地图上点选位置");
                    break;
                }
                // Longitude comes first here, the reverse of LatLng's constructor order. The value
                // goes back through this static field, not through the result intent.
                ShangHuInfoActivity.shanghutag = point.longitude + "," + point.latitude;
                // Only this path sets result code 1000; leaving through head_back_button sets no
                // result and leaves shanghutag unchanged.
                setResult(1000);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
