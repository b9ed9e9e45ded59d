// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: the push service itself can't be
// reached, so it keeps the stopped/resumed state and the tags set for this device in memory.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean stopped = false;
    private static final Set<String> tags = new LinkedHashSet<String>();

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /**
     * Replaces tags at once, ignoring sequence, unlike the asynchronous SDK.
     */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        if (newTags != null) tags.addAll(newTags);
    }

    // test-only reader (the real SDK reports tags through a receiver): the tags set for this device
    public static Set<String> getTags() {
        return new LinkedHashSet<String>(tags);
    }
}
