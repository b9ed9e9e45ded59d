/*
 * Runs CheckUpdateThread against the stub backend and records what it posts to a Handler on the
 * main looper. check() clears the record, starts one thread with the installed version and the
 * update url, waits for the first message and returns it. With 2.5.6 installed, the server offers
 * a newer version: message 2011 carries the apk url in obj and the description under "des". With
 * 2.5.7, or with a url that gives no answer, the message is 2012.
 */
package com.evsatro.updatehelper;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// The update check StartActivity runs: 2011 with the url and "des" for a newer version, else 2012.
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateThreadTest {
    private final List<Message> got = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Keeps a copy, because the Looper recycles the Message once handleMessage returns and
            // its fields would be cleared.
            got.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    private Message check(String version, String url) throws Exception {
        // got is shared by every check in a test, so clearing it makes each call return only its
        // own thread's message.
        got.clear();
        new CheckUpdateThread(handler, version, url).start();
        Flow.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void newerVersionOnTheServerOffersItsUrlAndDescription() throws Exception {
        Message m = check("2.5.6", RuntimeEnvironment.getApplication().getString(R.string.url_updata));
        assertEquals(2011, m.what);
        assertEquals("http://www.api.example/download/runfast.apk", m.obj);
        assertEquals("1.修复已知问题\n2.优化抢单速度", m.getData().getString("des"));
    }

    @Test
    public void sameVersionOrNoAnswerEntersTheApp() throws Exception {
        // 2.5.7 is the version the server reports, so there is no update.
        assertEquals(2012, check("2.5.7", RuntimeEnvironment.getApplication().getString(R.string.url_updata)).what);
        // The Version/none path gives no usable answer, and the check still falls back to 2012.
        assertEquals(2012, check("2.5.6", "http://www.courier-api.example/Api/Version/none").what);
    }
}
