/*
 * Lazily created singleton that forwards tag-set requests to JPush. Only a non-null bean that is
 * not an alias action and whose action is ACTION_SET leads to setTags; any other bean is ignored.
 */
package com.evsatro.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

// 极光推送的标签/别名操作
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    private static TagAliasOperatorHelper instance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || tagAliasBean.isAliasAction) {
            return;
        }
        if (tagAliasBean.action == ACTION_SET) {
            // The sequence is passed through unchanged so the JPush result callback can be matched
            // to this request.
            JPushInterface.setTags(context, sequence, tagAliasBean.tags);
        }
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public boolean isAliasAction;
        public String alias;
    }
}
