/*
 * Geocodes the address in the dizhi extra through AMap and marks the first match on the map.
 * onCreate shows the address, starts the MapView and issues the asynchronous query.
 * onGeocodeSearched then either places one marker titled with the address and centers on it at
 * zoom 16, or shows a toast. The lifecycle overrides pass each step on to the MapView.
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;

/**
 * 订单地址定位：把地址（extra dizhi）解析成坐标，标在地图上
 */
public class OrderDingWeiactivity extends BaseActivity implements OnGeocodeSearchListener {
    private MapView mapView;
    /**
     * Kept as a field so the callback can use it as the marker title.
     */
    private String dizhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdingwei);
        dizhi = getIntent().getStringExtra("dizhi");
        ((TextView) findViewById(R.id.head_titleView)).setText("订单位置");
        ((TextView) findViewById(R.id.orderdingwei_address)).setText(dizhi);
        findViewById(R.id.head_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.orderdingwei_map);
        // MapView.onCreate must run before any getMap call, including the one in the callback.
        mapView.onCreate(savedInstanceState);
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The answer comes back through onGeocodeSearched on this listener, and the map stays
        // unmarked until then.
        geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(dizhi, ""));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // A failure code, a null result, a null list or an empty list all fall through to the
        // toast; only the first match is used even when several are found.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
            LatLonPoint point = result.getGeocodeAddressList().get(0).getLatLonPoint();
            // LatLonPoint and LatLng both hold latitude first, so the values carry over in the
            // same order.
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            AMap aMap = mapView.getMap();
            aMap.addMarker(new MarkerOptions().position(latLng).title(dizhi));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        } else {
            CommonUtils.toast("地址定位失败");
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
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
