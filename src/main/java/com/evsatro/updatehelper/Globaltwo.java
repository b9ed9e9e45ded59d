package com.evsatro.updatehelper;

public class Globaltwo {
    public static String appName = "快跑者";
}
