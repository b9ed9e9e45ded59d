/*
 * Runs one background thread with its own Looper, which takes coordinate lines and upload commands
 * through a Handler. Start it with startHandleDataThread, then get the Handler with getHandler
 * once run has created it. The message's what value picks the action: 1001 adds a line to a CSV
 * file in the app's files directory, 1002 posts that file and may reset it, and 1003 starts or
 * stops tracing and posts the latest point to a server. The static mLatLng keeps the last point
 * for other classes.
 */
package com.evsatro.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.core.LatLonPoint;
import com.evsatro.baidu.BaiduTraceUtil;
import com.evsatro.fragment.MineInfoFragement;
import com.evsatro.helperinfo.LogInfo;
import com.evsatro.runfast.MainActivity;
import com.evsatro.updatehelper.Global;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.SaveDataFile;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

public class HandleDataThread extends Thread {
    private static HandleDataThread instance = null;
    private Looper looper;
    private HandleDataHandler handleDataHandler;
    private RunFastApplication appInstance;
    private final int SEND_LOG = 124;
    /**
     * The last point received, held as latitude then longitude. It stays at 0,0 until the first
     * 1003 message is handled with network available.
     */
    public static LatLonPoint mLatLng = new LatLonPoint(0.0d, 0.0d);

    public static ArrayList<LogInfo> logList = new ArrayList<>();
    /**
     * Creates and starts the thread only when none exists, so repeated calls are ignored. The
     * handler exists only after run executes, so getHandler can still return null right after this
     * returns.
     */
    public static synchronized void startHandleDataThread() {
        if(instance == null) {
            instance = new HandleDataThread();
            if(instance != null) {
                instance.start();
            }
        }
    }

    public static synchronized void quitHandleDataThread() {
        if (instance != null) {
            instance.quitThread();
            instance = null;
        }
    }

    public static Handler getHandler() {
        return instance != null ? instance.handleDataHandler : null;
    }

    private SaveDataFile saveDataFile;

    /**
     * Runs on the caller's thread. Looper.quit also drops any messages still queued.
     */
    private void quitThread() {
        if(handleDataHandler != null) {
            handleDataHandler.removeMessages(1001);
            handleDataHandler.removeMessages(1002);
            handleDataHandler = null;
        }

        if(looper != null) {
            looper.quit();
            looper = null;
        }

        closeFile();
    }

    /**
     * Runs on the creating thread and only prepares the SaveDataFile for test.csv; the file is
     * opened in run.
     */
    private HandleDataThread() {
        appInstance = RunFastApplication.getAppInstance();
        String path = appInstance.getFilesDir().getAbsolutePath();
        saveDataFile = new SaveDataFile(path, "test.csv");
    }

    private boolean isFirst = true;

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is built so the handler binds to this
        // thread; Looper.loop then blocks until quitThread calls quit.
        Looper.prepare();
        looper = Looper.myLooper();

        // The handler is created only after the file is opened, so no message can reach an
        // unopened file.
        openFile(false);

        handleDataHandler = new HandleDataHandler();

        Looper.loop();
    }


    private void openFile(boolean isAppend) {
        saveDataFile.openFile(isAppend);
    }

    private void saveDataToFile(String saveData) {
        saveDataFile.saveDataToFile(saveData);
    }

    private void closeFile() {
        saveDataFile.closeFile();
    }

    class HandleDataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // For 1003 this is "longitude,latitude", as built by
            // RunFastApplication.onLocationChanged.
            String zuobiao=(String)msg.obj;

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            switch(msg.what) {
                case 1001:
                    // Nothing is written or uploaded until a user id is set.
                    if(Global.u_id != null) {
                        String dataStr = (String) msg.obj;
                        // Global.u_id is inserted before the last field. For example,
                        // "113.2,23.1,99" has its last comma at index 10, giving "113.2,23.1,"
                        // plus the id plus ",99". A string with no comma gives index -1, and
                        // substring(-1) throws.
                        int lastIndex = dataStr.lastIndexOf(",");
                        String startSecond = dataStr.substring(0, lastIndex + 1);
                        String lastedSection = dataStr.substring(lastIndex);
                        String data = startSecond + Global.u_id + lastedSection;
                        instance.saveDataToFile(data);
                    }
                    break;
                case 1002:
                    if(Global.u_id != null) {
                        // This is a blocking call, so later messages wait until the upload
                        // returns.
                        boolean isSuccess = HttpGetUtils.postRequestUseFile(saveDataFile.getFullPath());
                        // With the flag set, the file is closed and reopened only after a
                        // successful upload, so unsent lines stay for the next 1002. Otherwise it
                        // is reset whatever the result.
                        if(Global.isConsiderUploadLocationFails) {
                            if (isSuccess) {
                                saveDataFile.closeFile();
                                saveDataFile.openFile(false);
                            }
                        } else {
                            saveDataFile.closeFile();
                            saveDataFile.openFile(false);
                        }
                    }
                    break;
                case 1003:
                    // Without network the point is dropped entirely, and mLatLng keeps its old
                    // value.
                    if(MainActivity.haveNet) {
                        if(MineInfoFragement.cantingzhuangtai!=null) {
                            // "0" starts tracing and "-1" stops it. Any other value leaves tracing
                            // unchanged.
                            if (MineInfoFragement.cantingzhuangtai.equals("0")) {
                                if(BaiduTraceUtil.mBaiduTraceUtil!=null) {
                                    BaiduTraceUtil.mBaiduTraceUtil.startTrace();
                                }
                            }else if(MineInfoFragement.cantingzhuangtai.equals("-1")){
                                if(BaiduTraceUtil.mBaiduTraceUtil!=null) {
                                    BaiduTraceUtil.mBaiduTraceUtil.stopTrace();
                                }
                            }
                        }


                        String gateTime = df.format(new Date());
                        if(MainActivity.battryLevel!=null) {
                            // LatLonPoint takes latitude first, so "113.2,23.1" becomes latitude
                            // 23.1 and longitude 113.2. A missing or non-numeric field throws
                            // before any request is sent.
                            mLatLng= new LatLonPoint(Double.parseDouble(zuobiao.split(",")[1]), Double.parseDouble(zuobiao.split(",")[0]));
                            // The post is asynchronous and both callbacks ignore the outcome, so a
                            // failed point is neither retried nor stored.
                            OkHttpUtils.post()
                                    .url("https://gps.tracker.example/Api/TrackPoint/putPoint")
                                    .headers(CommonUtils.getHeader())
                                    .addParams("lon", zuobiao.split(",")[0])
                                    .addParams("lat", zuobiao.split(",")[1])
                                    .addParams("tel", MineInfoFragement.shangHuTel)
                                    .addParams("power", MainActivity.battryLevel)
                                    .addParams("gateTime", gateTime)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {

                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                    }
                                    });
                        }else{

                            // This is the same request without the power parameter, used when no
                            // battery level is known.
                            mLatLng= new LatLonPoint(Double.parseDouble(zuobiao.split(",")[1]), Double.parseDouble(zuobiao.split(",")[0]));
                            OkHttpUtils.post()
                                    .url("https://gps.tracker.example/Api/TrackPoint/putPoint")
                                    .headers(CommonUtils.getHeader())
                                    .addParams("lon", zuobiao.split(",")[0])
                                    .addParams("lat", zuobiao.split(",")[1])
                                    .addParams("tel", MineInfoFragement.shangHuTel)
                                    .addParams("gateTime", gateTime)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                        }
                                        @Override
                                        public void onResponse(String response, int id) {
                                     }
                                    });


                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
