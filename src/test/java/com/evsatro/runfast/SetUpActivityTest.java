/*
 * Covers the settings screen reached from the 我的 tab: password change and its checks, print-field
 * choices kept in SharedPreferences, and the help page's links and script dialogs. It also covers
 * the docs, feedback and phone-setup screens, and log out. setUp logs in Flow.COURIER, opens 我的
 * and waits for HandleDataThread's handler, so every test starts with tracking on. tearDown calls
 * qiutLocation to stop it. The field main is shared by setUp, settings() and the phone-setup step.
 * The password tests borrow typing, SMS-code and login helpers from LoginActivityTest.
 */
package com.evsatro.runfast;

import static com.evsatro.runfast.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.evsatro.Flow;
import com.evsatro.application.HandleDataThread;
import com.evsatro.application.RunFastApplication;
import com.evsatro.updatehelper.HttpGetUtils;
import com.example.runfastpeisong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Flow.freshBackend();
        Flow.loggedIn(Flow.COURIER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        Flow.await(() -> HandleDataThread.getHandler() != null); // profile in, tracking on
    }

    @After
    public void tearDown() {
        // Stops the tracking started in setUp so it does not run into the next test.
        RunFastApplication.getAppInstance().qiutLocation();
    }

    private Activity settings() {
        // Each call opens a new SetUpActivity from row six of 我的.
        main.findViewById(R.id.mineinfo_six_right).performClick();
        return Flow.next(SetUpActivity.class);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the app writes, or token
        // and print fields read as missing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("runfastpeisong", 0);
    }

    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        settings().findViewById(R.id.setup_xiugaimima).performClick();
        Activity x = Flow.next(XiugaimimaActivity.class);
        type(x, R.id.xiugaimima_phone, Flow.COURIER);
        // smsCode passes the image check and presses the SMS button; the code it returns goes into
        // the SMS field.
        type(x, R.id.xiugaimima_duanxin, LoginActivityTest.smsCode(x, R.id.xiugaimima_code, R.id.xiugaimima_jiaoyan,
                R.id.xiugaimima_faduanxin, Flow.COURIER));
        type(x, R.id.xiugaimima_mima, "new123456");
        type(x, R.id.xiugaimima_chongmima, "new123456");
        x.findViewById(R.id.xiugaimima).performClick();
        // Waits for a started screen, which after success is the login screen.
        Flow.await(() -> Flow.hasNext());
        Activity login = Flow.next(LoginActivity.class);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The token is cleared, so the change logged the courier out.
        assertNull(prefs().getString("token", null));
        for (String path : new String[]{"/api/verify/getimageverify", "/api/verify/sendmessage", "/api/auth/updateaccount"}) {
            assertFalse(path, Flow.cleartext().contains(path));
        }
        // Logging in with the new password shows the backend stored it.
        LoginActivityTest.login(login, Flow.COURIER, "new123456");
    }

    @Test
    public void passwordChangeRefusesBadInput() throws Exception {
        settings().findViewById(R.id.setup_xiugaimima).performClick();
        Activity x = Flow.next(XiugaimimaActivity.class);
        // The image and SMS codes are typed once, and only phone and passwords change per case.
        type(x, R.id.xiugaimima_jiaoyan, "1234");
        type(x, R.id.xiugaimima_duanxin, "123456");
        // Cases follow the order of the checks: a missing field, a 10-digit phone, a 5-character
        // password, a mismatch, then a well-formed form whose SMS code is rejected.
        String[][] cases = {{"", "123456", "123456", "请把信息填写完整"}, {"1391234567", "123456", "123456", "电话号码格式不对，请重新输入!"},
                {Flow.COURIER, "12345", "12345", "密码长度需大于6位！"}, {Flow.COURIER, "123456", "1234567", "两次密码不匹配，请重新输入！"},
                {Flow.COURIER, "123456", "123456", "短信验证码错误"}};
        for (final String[] c : cases) {
            type(x, R.id.xiugaimima_phone, c[0]);
            type(x, R.id.xiugaimima_mima, c[1]);
            type(x, R.id.xiugaimima_chongmima, c[2]);
            x.findViewById(R.id.xiugaimima).performClick();
            Flow.await(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
            // After each refusal the button reads 重置密码 again, so it can be pressed once more.
            assertEquals("重置密码", ((TextView) x.findViewById(R.id.xiugaimima)).getText().toString());
        }
        // Resends the last case with its answer dropped.
        StubServer.failNext("/Api/Auth/updateAccount");
        x.findViewById(R.id.xiugaimima).performClick(); // the last case again, its request lost
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重置密码", ((TextView) x.findViewById(R.id.xiugaimima)).getText().toString());
        // No screen was started, so the form stayed open after every failure.
        assertFalse(Flow.hasNext());
    }

    @Test
    public void printFieldsAreSavedAndShownAgain() {
        Activity s = settings();
        s.findViewById(R.id.setup_peizhi).performClick();
        Activity p = Flow.next(PeiZhiActivity.class);
        p.findViewById(R.id.xingbie).performClick();
        p.findViewById(R.id.danhao).performClick();
        p.findViewById(R.id.tianjia).performClick();
        p.findViewById(R.id.baocun).performClick();
        assertTrue(p.isFinishing());
        // Customer fields are stored as one string of labels joined by @, and order fields as
        // another.
        assertEquals("客户姓名:@客户性别:", prefs().getString("userstring", null));
        assertEquals("订单单号:", prefs().getString("orderstring", null));
        // Reopened from the same settings screen, the boxes must show what was saved.
        s.findViewById(R.id.setup_peizhi).performClick();
        p = Flow.next(PeiZhiActivity.class);
        assertTrue(((CheckedTextView) p.findViewById(R.id.xingbie)).isChecked());
        assertTrue(((CheckedTextView) p.findViewById(R.id.danhao)).isChecked());
        assertFalse(((CheckedTextView) p.findViewById(R.id.neirong)).isChecked());
        assertFalse(((CheckedTextView) p.findViewById(R.id.tianjia)).isChecked());
    }

    @Test
    public void helpPageDialogsAndDialerThenDocsFeedbackAndPhoneSetup() throws Exception {
        Activity s = settings();
        s.findViewById(R.id.setup_help).performClick();
        Activity h = Flow.next(HelpInfoActivity.class);
        WebView web = (WebView) h.findViewById(R.id.wendang_webview);
        // The test fetches the same URL itself to learn which links and script calls the page
        // contains.
        String url = shadowOf(web).getLastLoadedUrl();
        String page = HttpGetUtils.getRequestGet(url); // what the WebView gets from the docs site
        // Three patterns pick out a tel: link, a confirm('…') message and an alert('…') message.
        Matcher tel = Pattern.compile("href=\"(tel:[0-9]+)\"").matcher(page);
        Matcher confirm = Pattern.compile("confirm\\('([^']+)'\\)").matcher(page);
        Matcher alert = Pattern.compile("alert\\('([^']+)'\\)").matcher(page);
        assertTrue(tel.find() && confirm.find() && alert.find());

        // true means the WebView does not load the tel: link; a dialer intent is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006001234", dial.getDataString());

        final boolean[] answer = new boolean[2];
        // One JsResult records whether it completed and with what result; answer[0] is cleared
        // before the alert reuses it.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = true;
                answer[1] = r.getResult();
            }
        });
        // true means the app shows its own dialog and completes the result later.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, url, confirm.group(1), result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话 400-600-1234？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0] && answer[1]);
        answer[0] = false;
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, alert.group(1), result));
        assertEquals(alert.group(1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An alert only needs to complete; its result is not checked.
        assertTrue(answer[0]);

        s.findViewById(R.id.setup_wendang).performClick();
        assertEquals("接口文档", Flow.text(Flow.next(WenDangActivity.class).findViewById(R.id.head_titleView)).trim());
        s.findViewById(R.id.setup_feedback).performClick();
        assertEquals("意见反馈", Flow.text(Flow.next(FeedbackActivity.class).findViewById(R.id.head_titleView)).trim());
        // The manufacturer picks which phone-setup page opens; this value gives the one titled
        // 小米手机设置.
        ShadowBuild.setManufacturer("Xiaomi");
        // Row seven on 我的, not a settings row, opens phone setup.
        main.findViewById(R.id.mineinfo_sevenright).performClick();
        assertEquals("小米手机设置", Flow.text(Flow.next(PhoneSetUpActivity.class).findViewById(R.id.head_titleView)).trim());
        // Opening that page records havesetphone as true.
        assertTrue(prefs().getBoolean("havesetphone", false));
    }

    @Test
    public void logOutStopsTrackingAndPushAndGoesToLogin() {
        settings().findViewById(R.id.setup_quit).performClick();
        Flow.next(LoginActivity.class);
        // Log out clears the token, ends the tracking handler and stops push.
        assertNull(prefs().getString("token", null));
        assertNull(HandleDataThread.getHandler());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }
}
