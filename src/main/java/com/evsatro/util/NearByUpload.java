/*
 * sendInfo starts AMap's automatic upload. The SDK then calls OnUploadInfoCallback every 20
 * seconds (20 * 1000 ms) and uploads the UploadInfo it returns. That info is built from the static
 * HandleDataThread.mLatLng and MineInfoFragement.shangHuId as read at that moment.
 */
package com.evsatro.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.UploadInfo;
import com.amap.api.services.nearby.UploadInfoCallback;
import com.evsatro.application.HandleDataThread;
import com.evsatro.fragment.MineInfoFragement;

// 高德“附近派单”：定时自动上传骑手最新的位置，供查找附近的骑手
public class NearByUpload implements UploadInfoCallback {
    private Context context;

    public NearByUpload(Context context) {
        this.context = context;
    }

    public void sendInfo() {
        NearbySearch.getInstance(context).startUploadNearbyInfoAuto(this, 20 * 1000);
    }

    @Override
    public UploadInfo OnUploadInfoCallback() {
        LatLonPoint point = HandleDataThread.mLatLng;
        // 还没有骑手信息或定位时不上传
        if (TextUtils.isEmpty(MineInfoFragement.shangHuId)
                || point.getLatitude() == 0 && point.getLongitude() == 0) {
            return null;
        }
        UploadInfo info = new UploadInfo();
        info.setCoordType(NearbySearch.AMAP);
        info.setPoint(point);
        info.setUserID(MineInfoFragement.shangHuId);
        return info;
    }
}
