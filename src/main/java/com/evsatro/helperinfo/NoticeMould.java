/*
 * A notice template; mark is the only field with a setter, so selection can change while id and
 * content stay fixed.
 */
package com.evsatro.helperinfo;

/**
 * 通知模板 mark 1 已选
 */
public class NoticeMould {

    private String id;
    private String content;
    private int mark;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}
