/*
 * Write-only record of one log entry. It holds a millisecond time, a value, an int code, a
 * creation-time string and an int type, and it exposes only setters.
 */
package com.evsatro.helperinfo;

public class LogInfo {
    private long time;
    private String value;
    private int code;
    private String create_time;
    private int type;

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
