package com.evsatro.updatehelper;

public class Global {
    // 当前骑手的 id，写进定位记录
    public static String u_id = null;
    // 为 true 时定位记录上传失败就保留，下次一起上传
    public static boolean isConsiderUploadLocationFails = false;
    public static String appName = "快跑者";
}
