/*
 * Builds one point list at construction (start, every step's polyline points in order, then
 * target) and reuses it. addToMap draws it as a blue polyline with a green start dot and a red end
 * dot. zoomToSpan fits the camera to the list, and removeFromMap takes away what addToMap added.
 */
package com.evsatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

import java.util.ArrayList;
import java.util.List;

// 在地图上画骑行路线：路线折线加起点、终点标记
public class RideRouteOverlay {
    private AMap aMap;
    private float lineWidth;
    private List<LatLng> points = new ArrayList<LatLng>();
    private Marker startMarker, endMarker;
    private Polyline polyline;

    // lineWidth：路线宽度（dp）
    public RideRouteOverlay(Context context, AMap aMap, RidePath path, LatLonPoint start,
                            LatLonPoint target, int lineWidth) {
        this.aMap = aMap;
        // Converts dp to pixels: 6 dp on a screen with density 3 gives an 18 px wide line.
        this.lineWidth = lineWidth * context.getResources().getDisplayMetrics().density;
        // Start and target bracket the steps, so the list holds at least two points, and get(0)
        // and the last index in addToMap are exactly those two.
        points.add(toLatLng(start));
        for (RideStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(toLatLng(point));
            }
        }
        points.add(toLatLng(target));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points)
                .width(lineWidth).color(Color.parseColor("#3385ff")));
        startMarker = aMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点")
                .icon(dot(Color.GREEN)));
        endMarker = aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("终点")
                .icon(dot(Color.RED)));
    }

    // 起点、终点标记：一个彩色圆点
    private static BitmapDescriptor dot(int color) {
        // A 30x30 px bitmap with a circle of radius 15 at its centre, so the dot fills it edge to
        // edge; it is not scaled by screen density.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(15, 15, 15, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void removeFromMap() {
        // Each shape is removed only if addToMap created it, so calling this before addToMap does
        // nothing.
        if (polyline != null) polyline.remove();
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // The 100 px padding keeps the route and its end dots away from the map edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
