/*
 * A plain name/value pair for one billing row, with setters on both fields so a JSON parser can
 * fill it.
 */
package com.evsatro.helperinfo;

/**
 * 账单明细 (fastjson 解析, 需要 setter)
 */
public class BillingDetail {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
