package com.evsatro.runfast;

import android.app.Activity;

// 各界面的基类：普通 Activity，不设内容、不设窗口特性（子类在 super.onCreate 之后 requestWindowFeature）
public class BaseActivity extends Activity {
}
