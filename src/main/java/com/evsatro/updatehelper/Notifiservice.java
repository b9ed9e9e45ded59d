package com.evsatro.updatehelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.evsatro.util.SharedPreferenceUtil;

import org.json.JSONObject;

// 登录后查一次未读通知，有就在通知栏提醒（按“通知声音”开关决定是否响铃），然后结束
public class Notifiservice extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                checkNotice();
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void checkNotice() {
        int count;
        try {
            JSONObject result = new JSONObject(HttpGetUtils.getRequestGet(
                    "https://www.courier-platform.example/api/courier/getCourierNotice"));
            if (result.optInt("code") != 200) {
                return;
            }
            count = result.getJSONObject("data").optInt("no_read_count");
        } catch (Exception e) {
            return;
        }
        if (count <= 0) {
            return;
        }
        boolean sound = SharedPreferenceUtil.getBoolean("notification_sound");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = sound ? "notice_sound" : "notice";
            manager.createNotificationChannel(new NotificationChannel(channel, "通知消息",
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, channel);
        } else {
            builder = new Notification.Builder(this);
            if (sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(Global.appName)
                .setContentText("您有" + count + "条未读信息")
                .setAutoCancel(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(1, builder.build());
    }
}
