/*
 * Reaches the team screens through MainActivity's 团队 tab and checks QR drawing, Bluetooth printing
 * and the nearby-team lists with their contact action. fromTeamTab clicks UserFragement's static
 * button once it has a tag, then asserts which activity was started. In these tests that is
 * ErWeiMaActivity for a courier with a team and NeErweimaActivity for one without. QR images are
 * decoded back with ZXing, so assertions compare text, not pixels. Printing writes to a
 * Robolectric Bluetooth socket whose output is piped to a stream the test reads, and the contact
 * tests reload a list by pausing and resuming the screen.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsatro.Flow;
import com.evsatro.boolthprint.BlueToothPrintManagerThread;
import com.evsatro.boolthprint.EvsaTroBTPrinterManagerActivity;
import com.evsatro.fragment.UserFragement;
import com.example.runfastpeisong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;

import stubserver.StubServer;

// 团队 tab: the QR code and its printing, the nearby teams (its second tab, and NeErweimaActivity for a courier without a team)
@RunWith(RobolectricTestRunner.class)
public class ErWeiMaActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
        // Bluetooth permissions are granted up front so the printer code can reach the adapter
        // without being refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    // logged in, 团队 tab, its button once 我的 has told it whether the courier has a team: the screen it starts
    static <T extends Activity> ActivityController<T> fromTeamTab(String tel, Class<T> type) throws Exception {
        Flow.loggedIn(tel);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tuandui).performClick();
        Flow.await(() -> UserFragement.erweima_button != null && UserFragement.erweima_button.getTag() != null);
        UserFragement.erweima_button.performClick();
        // The started intent is checked for its target class and then replayed into a set-up
        // controller, so tests can drive the new screen's lifecycle.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String qr(Activity a) throws Exception {
        // Expects a BitmapDrawable; the pixels are copied row by row into an int array for
        // RGBLuminanceSource, and decode throws when no code is found.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.erweima_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void typedTextIsDrawnAsQrCodeAndWithoutPrinterTheScreenOffersThePrinterScreen() throws Exception {
        Activity a = fromTeamTab(Flow.COURIER, ErWeiMaActivity.class).get();
        a.findViewById(R.id.erweima_button).performClick();
        // An empty field is refused with a toast.
        assertEquals("请输入二维码参数", ShadowToast.getTextOfLatestToast());

        EditText text = a.findViewById(R.id.erweima_edittext);
        text.setText("courierhub_KP20250101105");
        a.findViewById(R.id.erweima_layout).performClick(); // the tap beside the keyboard
        assertEquals("courierhub_KP20250101105", qr(a));

        text.setText("courierhub_KP20250101106");
        a.findViewById(R.id.erweima_button).performClick(); // straight after typing
        assertEquals("courierhub_KP20250101106", qr(a));
        // With no saved printer the button also offers to connect one, and the positive button
        // opens the printer manager screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有连接蓝牙打印机，是否连接", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.await(() -> Flow.hasNext());
        Flow.next(EvsaTroBTPrinterManagerActivity.class);
    }

    @Test
    public void theSavedPrinterIsLinkedWhileTheScreenIsOpenAndPrintsTheCode() throws Exception {
        String mac = "8C:DE:52:00:00:01"; // the printer the printer screen saved
        // The address is saved under the keys the printer code reads, so opening the screen
        // connects to this device.
        RuntimeEnvironment.getApplication().getSharedPreferences("lingdiansettingfile", 0).edit()
                .putString("lingdianbtprinteraddress", mac).commit();
        PipedInputStream sink = new PipedInputStream(1 << 16); // the printer's side of the one socket the shadow hands out
        // The shadow socket returned for this device and UUID gets its output stream set, so every
        // byte written to the printer lands in sink.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .setOutputStream(new PipedOutputStream(sink));
        ActivityController<ErWeiMaActivity> screen = fromTeamTab(Flow.COURIER, ErWeiMaActivity.class);
        Flow.await(() -> BlueToothPrintManagerThread.isConnected());

        ((EditText) screen.get().findViewById(R.id.erweima_edittext)).setText("KP20250101105");
        screen.get().findViewById(R.id.erweima_button).performClick();
        // available() is read right after the click, so the whole job has to be written by then.
        byte[] out = new byte[sink.available()];
        sink.read(out);
        // reset, line spacing 0, centred, then 400 dots wide rows of 24 dots: 17 rows
        assertArrayEquals(new byte[] {27, 64, 27, 51, 0, 27, 97, 49, 27, 42, 33, (byte) 144, 1}, Arrays.copyOfRange(out, 8, 21));
        // 17 rows of 6 + 400 * 3 = 1206 bytes make 20502, and 16 + 4 + 8 = 28 more bytes make
        // 20530; each of the 400 columns takes 3 bytes for its 24 dots.
        assertEquals(16 + 17 * (6 + 400 * 3) + 4 + 8, out.length); // and not a byte more

        // Destroying the screen has to drop the printer connection as well.
        screen.pause().stop().destroy();
        Flow.await(() -> !BlueToothPrintManagerThread.isConnected());
    }

    @Test
    public void nearbyTabListsTeamsByDistanceAndContactedTeamIsThenWorkingWithUs() throws Exception {
        ActivityController<ErWeiMaActivity> screen = fromTeamTab(Flow.COURIER, ErWeiMaActivity.class);
        Activity a = screen.get();
        a.findViewById(R.id.erweima_choosefujin).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.erweima_fujinliear).getVisibility());
        final ListView list = a.findViewById(R.id.erweima_fujinlist);
        Flow.await(() -> list.getAdapter() != null);
        // Unlike the paged list further down, this adapter holds only the ten teams, with no
        // header or footer.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(Flow.rows(list), Flow.rows(list).startsWith("名称：快跑者朝阳队\n实力：3商户，3配送员\n地址：朝阳区建国路90号\n合作中\n"
                + "名称：快跑者东城队\n实力：0商户，0配送员\n地址：东城区王府井大街1号\n联系\n"));
        // the row of a team working with us reused, as scrolling reuses it, for one that is not
        assertTrue(Flow.text(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)).endsWith("\n联系\n"));

        // Contacting a team that is not yet linked sends a message; pausing and resuming then
        // reloads the list, and the row reads 合作中.
        list.getAdapter().getView(1, null, list).findViewById(R.id.nearitem_lianxi).performClick();
        Flow.await(() -> "消息发送成功".equals(ShadowToast.getTextOfLatestToast()));
        final Object before = list.getAdapter();
        screen.pause().resume();
        // A new adapter object marks the reload, so the old rows are not read by mistake.
        Flow.await(() -> list.getAdapter() != before);
        assertTrue(Flow.rows(list).contains("快跑者东城队\n实力：0商户，0配送员\n地址：东城区王府井大街1号\n合作中\n"));
    }

    @Test
    public void courierWithoutTeamGetsGuideThenPagesOfNearbyTeamsAndContactsOneOnce() throws Exception {
        ActivityController<NeErweimaActivity> screen = fromTeamTab("13500000004", NeErweimaActivity.class);
        Activity a = screen.get();
        View content = a.findViewById(android.R.id.content);
        assertTrue(Flow.text(content).contains("点击「联系」申请与团队合作"));
        // The guide is shown to a courier without a team, and showing it clears the isnewuser flag
        // so it does not come back.
        assertFalse(a.getSharedPreferences("runfastpeisong", 0).getBoolean("isnewuser", true));
        ((ViewGroup) content).getChildAt(1).performClick();
        // Tapping the content's second child, the guide, removes it.
        assertFalse(Flow.text(content).contains("点击「联系」"));

        final ListView list = a.findViewById(R.id.newerweima_listview);
        Flow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12); // header, 10 teams, footer
        assertTrue(Flow.rows(list).endsWith("联系\n点击加载更多\n"));
        assertTrue(Flow.rows(list).startsWith("下拉刷新\n名称：快跑者东城队\n实力：0商户，0配送员\n地址：东城区王府井大街1号\n联系\n"));
        StubServer.failNext("/Api/Team/getNearTeam"); // the second page lost: asked again
        list.getAdapter().getView(12 - 1, null, list).performClick();
        // The lost page leaves the count at 12 and the footer ready to ask again.
        Flow.await(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()) && Flow.rows(list).endsWith("点击加载更多\n"));
        assertEquals(12, list.getAdapter().getCount());
        list.getAdapter().getView(12 - 1, null, list).performClick();
        // The second page adds three teams, giving 15 rows with header and footer, after which the
        // footer reads 没有更多数据.
        Flow.await(() -> list.getAdapter().getCount() == 15);
        assertTrue(Flow.rows(list).endsWith("没有更多数据\n"));

        View first = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.nearitem_lianxi).performClick();
        Flow.await(() -> "消息发送成功".equals(ShadowToast.getTextOfLatestToast()));
        first.findViewById(R.id.nearitem_lianxi).performClick(); // again, before the list is reloaded
        // The second contact is turned down as already linked, even though the row on screen still
        // shows the old state.
        Flow.await(() -> "已与该团队合作".equals(ShadowToast.getTextOfLatestToast()));
        final Object before = list.getAdapter();
        screen.pause().resume();
        Flow.await(() -> list.getAdapter() != before);
        assertTrue(Flow.rows(list).contains("地址：东城区王府井大街1号\n合作中\n"));
        // Reusing the linked row's view for the next row must show 联系 again, so state from a
        // recycled row does not carry over.
        assertTrue(Flow.text(list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list)).endsWith("\n联系\n"));
        // Neither the nearby-team nor the contact request may appear, in lowercase, in what
        // Flow.cleartext() reports.
        assertFalse(Flow.cleartext().contains("/api/team/getnearteam") || Flow.cleartext().contains("/api/common/connect"));
    }
}
