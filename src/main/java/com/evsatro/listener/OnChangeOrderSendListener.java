package com.evsatro.listener;

/**
 * 选择了送达时间 (如 "今日尽快送达")
 */
public interface OnChangeOrderSendListener {
    void changeOrderSend(String orderSend);
}
