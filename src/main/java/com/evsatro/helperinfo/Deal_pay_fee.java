/*
 * Read-only, serializable holder for an order's collection info: a type code, a price kept as
 * text, and a list of Detail rows.
 */
package com.evsatro.helperinfo;

import java.io.Serializable;
import java.util.List;

/**
 * 订单代收信息 type "1" 需线下代收 price 元, "0" 无需代收
 */
public class Deal_pay_fee implements Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    private String price;
    private List<Detail> detail;

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public List<Detail> getDetail() {
        return detail;
    }
}
