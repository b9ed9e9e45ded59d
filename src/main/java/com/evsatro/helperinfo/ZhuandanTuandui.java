/*
 * One same-team courier who can take a transferred order: user id, name and phone, all read-only.
 */
package com.evsatro.helperinfo;

/**
 * 可以转单的同队配送员
 */
public class ZhuandanTuandui {

    private String user_id;
    private String user_name;
    private String tel;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTel() {
        return tel;
    }
}
