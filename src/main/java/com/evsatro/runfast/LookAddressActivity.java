/*
 * Marks an order's pickup and delivery points on an AMap map, using the AllorderInfo in the
 * orderdetail extra. addMarker parses each "longitude,latitude" tag, draws a colored square, and
 * adds the point to the shared bounds builder while counting points and keeping the last one.
 * onCreate then picks the camera move from that count.
 */
package com.evsatro.runfast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.example.runfastpeisong.R;
import com.evsatro.helperinfo.AllorderInfo;

/**
 * 查看订单的取货点和送达点
 */
public class LookAddressActivity extends BaseActivity {
    private MapView mapView;
    /**
     * Shared by both addMarker calls, and built only when it holds two points.
     */
    private LatLngBounds.Builder bounds = LatLngBounds.builder();
    private LatLng last;
    private int points = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookaddress);
        ((TextView) findViewById(R.id.head_titleView)).setText("查看地址");
        findViewById(R.id.head_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.lookaddress_map);
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        AllorderInfo info = (AllorderInfo) getIntent().getSerializableExtra("orderdetail");
        addMarker(aMap, info.getGet_tag(), "取货：" + info.getGet_name(), info.getGet_address(), Color.GREEN);
        addMarker(aMap, info.getCustomer_tag(), "送达：" + info.getCustomer_name(), info.getCustomer_address(), Color.RED);
        // One point centers on it at zoom 16; two points fit both with 100 px padding. With zero
        // points, when both tags are missing or have no comma, the camera is left where the map
        // starts.
        if (points == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 16));
        } else if (points == 2) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    // tag 形如 "经度,纬度"；标记是一个彩色方块
    private void addMarker(AMap aMap, String tag, String title, String address, int color) {
        // A null tag or one without a comma is skipped and not counted.
        if (tag == null || !tag.contains(",")) {
            return;
        }
        // The second part is the latitude and the first the longitude, so tag 120.1,30.5 gives
        // LatLng(30.5, 120.1). Text after a second comma is ignored, and a non-numeric part throws
        // NumberFormatException.
        last = new LatLng(Double.parseDouble(tag.split(",")[1]), Double.parseDouble(tag.split(",")[0]));
        // The icon is a 30 by 30 bitmap filled entirely with the color, green for pickup and red
        // for delivery.
        Bitmap dot = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        dot.eraseColor(color);
        aMap.addMarker(new MarkerOptions().position(last).title(title).snippet(address)
                .icon(BitmapDescriptorFactory.fromBitmap(dot)));
        bounds.include(last);
        points++;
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
