/*
 * Tests the courier profile form opened from 我的 → 个人信息. It loads the form, picks coordinates on a
 * map screen, takes a photo, edits and saves, then reads the stored courier back from the backend
 * through courier(). profile() waits until both 我的 and the form show the expected name, so later
 * steps act on loaded data. The province, city and district spinners fill in stages, so the tests
 * wait between selections. tearDown stops the location tracking that 我的 starts.
 */
package com.evsatro.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evsatro.Flow;
import com.evsatro.application.RunFastApplication;
import com.evsatro.updatehelper.HttpGetUtils;
import com.example.runfastpeisong.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShangHuInfoActivityTest {

    @Before
    public void setUp() {
        Flow.freshBackend();
    }

    @After
    public void tearDown() {
        RunFastApplication.getAppInstance().qiutLocation(); // 我的 turned tracking on
    }

    // 我的 → 个人信息, once 我的 shows the courier
    private ShangHuInfoActivity profile(String tel, final String name) throws Exception {
        Flow.loggedIn(tel);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wode).performClick();
        // The name on 我的 shows the profile answer has arrived.
        Flow.await(() -> name.equals(((TextView) main.findViewById(R.id.mineinfo_name)).getText().toString()));
        main.findViewById(R.id.mineinfo_one_right).performClick();
        final ShangHuInfoActivity s = Flow.next(ShangHuInfoActivity.class);
        // The form loads its own copy, so it is awaited separately.
        Flow.await(() -> name.equals(((EditText) s.findViewById(R.id.shanghu_name)).getText().toString()));
        return s;
    }

    @Test
    public void editedProfileWithNewCoordinatesAndPhotoIsSaved() throws Exception {
        final ShangHuInfoActivity s = profile(Flow.COURIER, "王快跑");
        assertEquals("建国路88号", ((EditText) s.findViewById(R.id.shanghuinfo_dizhi)).getText().toString());
        // The district spinner is awaited before the province spinner is read.
        Flow.await(() -> "朝阳区".equals(((Spinner) s.findViewById(R.id.shanghu_qu)).getSelectedItem()));
        assertEquals("北京市", ((Spinner) s.findViewById(R.id.shanghu_sheng)).getSelectedItem());

        s.findViewById(R.id.shanghuinfo_zuobiao).performClick();
        // Peeked, not taken, so Flow.next can still pick up the started DingWeiActivity.
        ShadowActivity.IntentForResult map = shadowOf(s).peekNextStartedActivityForResult();
        DingWeiActivity d = Flow.next(DingWeiActivity.class);
        // A tap on the map at latitude 39.9101, longitude 116.4712.
        d.onMapClick(new LatLng(39.9101, 116.4712));
        d.findViewById(R.id.dingwei_ok).performClick();
        // Robolectric does not deliver results between activities, so the map's result code is
        // handed to the form by hand.
        shadowOf(s).receiveResult(map.intent, shadowOf(d).getResultCode(), null);
        // Longitude comes first: 116.4712,39.9101.
        assertEquals("116.4712,39.9101", ((EditText) s.findViewById(R.id.shanghuinfo_zuobiao)).getText().toString());

        s.findViewById(R.id.shanghu_image).performClick();
        // Item 0 of the image dialog takes a photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        final Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The camera's answer carries the bitmap in the data extra.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        final ImageView image = (ImageView) s.findViewById(R.id.shanghu_image);
        // The check compares object identity: the form must show the very bitmap returned.
        Flow.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == photo);

        EditText name = (EditText) s.findViewById(R.id.shanghu_name);
        name.setText("");
        s.findViewById(R.id.shanghuinfo_baocun).performClick();
        // An empty name is refused at once.
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        name.setText("王小跑");
        // Choosing girl is saved as sex 2.
        s.findViewById(R.id.shanghu_girl).performClick();
        s.findViewById(R.id.shanghuinfo_baocun).performClick();
        Flow.await(() -> s.isFinishing());
        assertEquals("配送员信息修改成功！", ShadowToast.getTextOfLatestToast());
        // None of the profile, area, upload or update paths may appear in Flow.cleartext().
        for (String path : new String[]{"/api/courier/getcourier", "/api/area/getareainfo", "/uploadforkindeditor.php", "/api/courier/updatecourier"}) {
            assertFalse(path, Flow.cleartext().contains(path));
        }
        // Read back from the backend: name, sex, the coordinates in tag, the district and an
        // uploaded photo path.
        JSONObject c = courier();
        assertEquals("王小跑", c.getString("user_name"));
        assertEquals("2", c.getString("sex"));
        assertEquals("116.4712,39.9101", c.getString("tag"));
        assertEquals("朝阳区", c.getString("area_name"));
        assertTrue(c.getString("photo").startsWith("/uploads/user/"));
    }

    @Test
    public void aCityWithoutDistrictsIsSaved() throws Exception {
        final ShangHuInfoActivity s = profile(Flow.COURIER, "王快跑");
        final Spinner shi = (Spinner) s.findViewById(R.id.shanghu_shi);
        final Spinner qu = (Spinner) s.findViewById(R.id.shanghu_qu);
        Flow.await(() -> "朝阳区".equals(qu.getSelectedItem()));
        Flow.select((Spinner) s.findViewById(R.id.shanghu_sheng), 3); // 广东省
        // With a new province and no city yet, the district list holds only its 区/县 entry.
        Flow.await(() -> qu.getCount() == 1); // no city chosen yet: 区/县 only
        // Kept so the wait below can notice when the district list is replaced after the city
        // pick.
        final Object districts = qu.getAdapter();
        Flow.select(shi, 1);
        Flow.await(() -> qu.getAdapter() != districts);
        assertEquals("东莞市", shi.getSelectedItem());
        // 东莞市 brings a list with one entry, so saving goes ahead with no district chosen.
        assertEquals(1, qu.getCount());
        s.findViewById(R.id.shanghuinfo_baocun).performClick();
        Flow.await(() -> s.isFinishing());
        // Each courier() call fetches the record anew.
        assertEquals("广东省东莞市", courier().getString("province_name") + courier().getString("city_name"));
    }

    private static JSONObject courier() throws Exception {
        // A GET on the courier endpoint; its data object is the stored record.
        return new JSONObject(HttpGetUtils.getRequestGet("https://www.courier-api.example/Api/Courier/getCourier")).getJSONObject("data");
    }

    @Test
    public void theDemoAccountIsRefused() throws Exception {
        ShangHuInfoActivity s = profile("13800000000", "演示骑手");
        s.findViewById(R.id.shanghuinfo_baocun).performClick();
        assertEquals("演示账户无法修改账户信息", ShadowToast.getTextOfLatestToast());
        // The form stays open after the refusal.
        assertFalse(s.isFinishing());
    }
}
