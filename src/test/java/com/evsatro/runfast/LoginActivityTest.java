/*
 * Robolectric tests of registration and password reset, both of which need a captcha and an SMS
 * code, each followed by a login. The static helpers are package-visible for reuse. smsCode waits
 * for the captcha image, types the captcha held by StubServer, sends the SMS, checks the resend
 * countdown, and returns the code StubServer stored under "sms:" plus the phone number. login
 * fills the form, waits for the login screen to finish, asserts that no login request travelled
 * over plain HTTP, and returns the opened main screen.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatro.Flow;
import com.example.runfastpeisong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // No session is set, so each test starts logged out.
        Flow.freshBackend();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // the captcha the screen shows, then the SMS code the stand-in sent to the phone
    static String smsCode(final Activity a, int image, int captcha, int send, String tel) throws Exception {
        // The captcha is read only after its image has loaded, so the value typed is the one the
        // screen fetched.
        Flow.await(() -> ((ImageView) a.findViewById(image)).getDrawable() != null);
        type(a, captcha, StubServer.state("captcha"));
        a.findViewById(send).performClick();
        Flow.await(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Right after a successful send, the button turns into a countdown starting at 59 seconds.
        assertEquals("59秒后重发", ((TextView) a.findViewById(send)).getText().toString());
        return StubServer.state("sms:" + tel);
    }

    static Activity login(final Activity login, String tel, String password) throws Exception {
        type(login, R.id.login_phone, tel);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        Flow.await(() -> login.isFinishing());
        // The login call must not appear in the plain-HTTP traffic.
        assertFalse(Flow.cleartext().contains("/api/auth/login"));
        return Flow.next(MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetByCaptchaAndSmsThenLogsIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_findpwd).performClick();
        final Activity f = Flow.next(FindPwdActivity.class);
        type(f, R.id.find_phone, Flow.COURIER);
        // "0000" is a wrong captcha, so sending the SMS is refused with an error toast.
        type(f, R.id.find_jiaoyan, "0000");
        Flow.await(() -> ((ImageView) f.findViewById(R.id.find_code)).getDrawable() != null);
        f.findViewById(R.id.find_sendmessage).performClick();
        Flow.await(() -> "图形校验码错误".equals(ShadowToast.getTextOfLatestToast()));

        String code = smsCode(f, R.id.find_code, R.id.find_jiaoyan, R.id.find_sendmessage, Flow.COURIER);
        // The SMS code is always six digits, so this one cannot match the code that was sent and
        // must be rejected.
        type(f, R.id.find_duanxin, "000000"); // codes are 100000-999999
        type(f, R.id.find_mima, "abc12345");
        type(f, R.id.find_chongfu, "abc12345");
        f.findViewById(R.id.find).performClick();
        Flow.await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(f, R.id.find_duanxin, code);
        // The next reset call fails. The button label goes back to 重置密码 so the user can retry, and
        // the second attempt succeeds.
        StubServer.failNext("/Api/Auth/forgetPassword");
        f.findViewById(R.id.find).performClick();
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重置密码", ((TextView) f.findViewById(R.id.find)).getText().toString());
        f.findViewById(R.id.find).performClick();
        Flow.await(() -> f.isFinishing());
        assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the reset took effect.
        login(login, Flow.COURIER, "abc12345");
    }

    @Test
    public void registeredCourierLogsInAndIsAskedForHisAddress() throws Exception {
        String tel = "13500000009";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_zhuche).performClick();
        final Activity z = Flow.next(ZhuCheActivity.class);
        type(z, R.id.zhuche_phone, tel);
        type(z, R.id.zhuche_duanxin, smsCode(z, R.id.zhuche_code, R.id.zhuche_jiaoyan, R.id.zhuche_sendmessage, tel));
        type(z, R.id.zhuche_mima, "pass1234");
        type(z, R.id.zhuche_chongfu, "pass1234");
        z.findViewById(R.id.zhuche).performClick();
        Flow.await(() -> z.isFinishing());
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        Activity main = login(login, tel, "pass1234");
        main.findViewById(R.id.main_wode).performClick();
        // Opening 我的 starts the next screen asynchronously. A freshly registered courier is sent
        // to the address form.
        Flow.await(() -> Flow.hasNext());
        ShangHuInfoActivity s = Flow.next(ShangHuInfoActivity.class);
        ViewGroup content = (ViewGroup) s.findViewById(android.R.id.content);
        // Child 1 of the content view is the guide overlay. Tapping it removes it, which leaves
        // one child.
        assertEquals("请先填写地址，再点击坐标在地图上选择您的位置\n", Flow.text(content.getChildAt(1))); // the guide over the form
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());
    }
}
