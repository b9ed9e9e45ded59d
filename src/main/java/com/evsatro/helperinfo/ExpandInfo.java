package com.evsatro.helperinfo;

/**
 * 订单的扩展字段(custom), type "8" 时 value 为账单明细的 JSON 数组字符串
 */
public class ExpandInfo {

    private String name;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
