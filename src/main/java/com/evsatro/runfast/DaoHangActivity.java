/*
 * Shows one destination from intent extras on an AMap map and hands it to an outside app through a
 * geo URI. onCreate reads lo, ln and address into fields that onClick later reuses to build the
 * URI, and the map is marked only when both numbers are non-zero. The lifecycle overrides forward
 * each step to the MapView, which needs them to run.
 */
package com.evsatro.runfast;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

/**
 * 导航：地图上标出取货点（isgetorder 1）或客户（2），交给导航软件
 * extras: lo 经度, ln 纬度（地址没有坐标时没有）, address
 */
public class DaoHangActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private double lo;
    private double ln;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daohang);
        // A missing extra reads as 0, and 0 is treated below as no coordinate.
        lo = getIntent().getDoubleExtra("lo", 0);
        ln = getIntent().getDoubleExtra("ln", 0);
        address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.head_titleView)).setText(getIntent().getIntExtra("isgetorder", 1) == 1 ? "导航到商家" : "导航到客户");
        ((TextView) findViewById(R.id.daohang_address)).setText(address);
        findViewById(R.id.head_back_button).setOnClickListener(this);
        findViewById(R.id.daohang_button).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.daohang_map);
        // MapView must get onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        // Both values must be non-zero, so a point with either one exactly 0 counts as absent. ln
        // goes into the latitude slot of LatLng and lo into the longitude slot.
        if (lo != 0 && ln != 0) {
            LatLng point = new LatLng(ln, lo);
            AMap aMap = mapView.getMap();
            aMap.addMarker(new MarkerOptions().position(point).title(address));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.daohang_button:
                // 有坐标按坐标，否则按地址交给导航软件
                String geo = lo != 0 && ln != 0 ? "geo:" + ln + "," + lo + "?q=" + ln + "," + lo + "(" + Uri.encode(address) + ")"
                        : "geo:0,0?q=" + Uri.encode(address);
                // With coordinates the URI repeats the pair as query and label, e.g. ln 30.5 and
                // lo 120.1 give geo:30.5,120.1?q=30.5,120.1(address); without them it is geo:0,0
                // with only the encoded address, leaving the search to the receiving app. If no
                // app handles geo URIs, startActivity throws and a toast is shown instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
                } catch (ActivityNotFoundException e) {
                    CommonUtils.toast("没有可用的导航软件");
                }
                break;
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
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
