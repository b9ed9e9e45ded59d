/*
 * One balance entry whose money text carries its own sign, so credits and debits share the same
 * field.
 */
package com.evsatro.helperinfo;

/**
 * 余额明细的一条 money 为带符号的金额
 */
public class ReserveConsumeInfo {

    private String remark;
    private String money;
    private String create_time;

    public String getRemark() {
        return remark;
    }

    public String getMoney() {
        return money;
    }

    public String getCreate_time() {
        return create_time;
    }
}
