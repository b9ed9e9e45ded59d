/*
 * Wraps the nearby team list; getList returns the stored list itself.
 */
package com.evsatro.helperinfo;

import java.util.ArrayList;

/**
 * 附近团队列表
 */
public class NearTuandui {

    private ArrayList<NearList> list;

    public ArrayList<NearList> getList() {
        return list;
    }
}
