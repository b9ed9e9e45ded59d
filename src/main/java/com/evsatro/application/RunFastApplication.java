/*
 * Initialises shared services at process start and drives the location pipeline that feeds
 * HandleDataThread. attachBaseContext sets up patch loading, then onCreate stores the static
 * instance, raises notification volume, schedules a repeating message 124 to the data thread and
 * configures the OkHttp client. startLocation starts the data thread and an AMap location client
 * once. Each fix reaches onLocationChanged, which sends successful coordinates as message 1003 and
 * reports failures through AliyunLog. qiutLocation tears both down so that startLocation can run
 * again.
 */
package com.evsatro.application;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evsatro.helperinfo.LogInfo;
import com.evsatro.util.AliyunLog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.NearByUpload;
import com.evsatro.util.SharedPreferenceUtil;
import com.squareup.leakcanary.LeakCanary;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RunFastApplication extends Application implements AMapLocationListener {

    private int counts = 30;


    private DateFormat df;
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption;

    /**
     * Set in onCreate. It stays null in the LeakCanary analyzer process, where onCreate returns
     * early.
     */
    private static RunFastApplication instance = null;
    /**
     * Cached data-thread handler, found by init or by the first location callback and cleared by
     * qiutLocation.
     */
    private Handler handleDataThreadHandler;

    private int timingCount = 0; //计时


    public static RunFastApplication getAppInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis
            // You should not init your app in this process
            return;
        }


        LeakCanary.install(this);
        CommonUtils.init(this);
        // This must be set before HandleDataThread.startHandleDataThread runs, because that
        // thread's constructor reads it to find the files directory.
        instance = this;
        // 调整通知音量
        raiseNotificationVolume();

        //定时向数据处理线程发送消息
        Timer timer = new Timer(true);
        // Runs on the Timer's daemon thread. Until location starts the handler is null and nothing
        // is sent.
        TimerTask task = new TimerTask() {
            public void run() {
                if (handleDataThreadHandler != null) {
                    // HandleDataHandler has no case for 124, so it takes the default branch and
                    // goes to Handler.handleMessage.
                    handleDataThreadHandler.sendEmptyMessage(124);
                }
            }
        };
        timer.schedule(task, 1000*10 , 1000*60*10);  // 10s后启动任务，每10minute执行一次

        //自动上传
        NearByUpload nearByUpload = new NearByUpload(this);
        nearByUpload.sendInfo();

        // 缓存初始化
        SharedPreferenceUtil.init(getApplicationContext());

        //网络请求超时初始化
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Sets the shared OkHttpUtils client, with 10-second connect and read timeouts, that the
        // 1003 uploads in HandleDataThread use.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 将通知音量调整到不低于最大音量的一半
     */
    public void  raiseNotificationVolume() {
        // Any exception here is swallowed so that startup carries on.
        try {
            // 获取 AudioManager 引用
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // 获取最大音量和当前音量
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                // 设置预设音量为最大音量的一半
                int setVolume = maxVolume / 2;
                // The target uses integer division, so a maximum of 7 gives 3. A current level of
                // 2 is raised to 3, while 3 or more is left alone.
                if (currentVolume < setVolume) {
                    currentVolume = setVolume;
                    // 调整音量到预设值
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentVolume, 0);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Guards startLocation so the thread and client start only once until qiutLocation clears it.
     */
    private boolean isLocation = false;
    
    public void startLocation(){
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // 检查 WiFi 是否开启，如果没有开启则尝试开启
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // The data thread starts before init, which fetches its handler. If run has not created
        // the handler yet, onLocationChanged fetches it later.
        if(!isLocation){
            HandleDataThread.startHandleDataThread();
            isLocation = true;
            init();
        }
    }
    /**
     * Runs before onCreate and sets up Sophix patch loading; initialize then loads any available
     * patch and reports through onLoad.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

            SophixManager.getInstance().setContext(this)
                    .setAppVersion("2.5.7")
                    .setAesKey(null)
                    .setEnableDebug(false)
                    .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                        @Override
                        public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                            Log.e("spix",info);
                            // Only codes 12 and 13 lead to an action. 12 shows a toast and 13
                            // clears the stored patches, while every code is logged with its info.
                            if (code == 1) {
                                // 表明补丁加载成功

                            } else if (code == 12) {
                                Toast.makeText(base, "更新补丁加载成功，请重新打开应用", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (code == 13) {
                                SophixManager.getInstance().cleanPatches(); // 清除补丁
                            } else {
                                // 其他错误信息, 查看PatchStatus类说明
                            }
                        }
                    }).initialize();
    }
    /**
     * The location client is built and started only if none exists, so calling this again keeps
     * the running client.
     */
    private void init() {
        counts = 12;
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        // This can be null if the data thread's run has not created its handler yet.
        handleDataThreadHandler = HandleDataThread.getHandler();


        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(getApplicationContext());
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置模拟定位
            mLocationOption.setMockEnable(true);
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix every 20 seconds, so each successful fix gives one 1003 message.
            mLocationOption.setInterval(20 * 1000);
            //设置网络请求超时时间
            mLocationOption.setHttpTimeOut(10000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops the data thread first and then the location client. Clearing isLocation and the client
     * lets a later startLocation build both afresh.
     */
    public void qiutLocation() {
        HandleDataThread.quitHandleDataThread();
        handleDataThreadHandler = null;
        isLocation = false;
        // 结束定位
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive before the data thread's handler exists are dropped after a toast, not
        // queued.
        if (handleDataThreadHandler == null) {
            handleDataThreadHandler = HandleDataThread.getHandler();
            if (handleDataThreadHandler == null) {
                Toast.makeText(getApplicationContext(), "开始定位", Toast.LENGTH_SHORT).show();
                return;//如果handlerDataThread没启动起来就不继续进行
            }
        }
        // In AMapLocation an error code of 0 means success, and only then are the coordinates
        // forwarded.
        int resValue = amapLocation.getErrorCode();
        double longtitude = amapLocation.getLongitude();
        double latitude = amapLocation.getLatitude();
        // Builds "longitude,latitude", the order HandleDataThread splits on; for example, 113.2
        // and 23.1 give "113.2,23.1".
        StringBuffer log = new StringBuffer(256);
        log.append(longtitude);
        log.append(',');
        log.append(latitude);
        if(resValue == 0) {
            Message msg = handleDataThreadHandler.obtainMessage();
            if(log != null && !TextUtils.isEmpty(log.toString())) {
                msg.what = 1003;
                msg.obj = log.toString();
                handleDataThreadHandler.sendMessage(msg);
            }
        } else {
            // A failed fix sends a LogInfo of type 1 with its error code, the time as epoch
            // milliseconds and as text, and an empty value. Exceptions are swallowed so the
            // callback returns normally.
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String gateTime = df.format(new Date());
                LogInfo tempInfo = new LogInfo();
                tempInfo.setTime(new Date().getTime());
                tempInfo.setValue("");
                tempInfo.setCode(resValue);
                tempInfo.setCreate_time(gateTime);
                tempInfo.setType(1);
                AliyunLog.getInstance().sendLog(tempInfo);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Appends the string, encoded with the platform default charset, to log.txt in a folder on
     * external storage, and creates the folder and file on first use. Errors are only logged.
     */
    public void writeTxtToFile(String strcontent) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "快跑者/log.txt");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file, true);
            outputStream.write(strcontent.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }
}
