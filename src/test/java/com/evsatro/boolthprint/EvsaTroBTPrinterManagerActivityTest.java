package com.evsatro.boolthprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.runfastpeisong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EvsaTroBTPrinterManagerActivityTest {

    @Test
    public void listsPairedPrinterConnectsOnTapAndPrintsBitmapOverThatLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Activity activity = Robolectric.setupActivity(EvsaTroBTPrinterManagerActivity.class);
        ListView list = activity.findViewById(R.id.evsatroBTDeviceListView);

        activity.findViewById(R.id.evsatroPariedButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("没有已配对的蓝牙打印机，请点击   搜索并连接蓝牙打印机  按钮", ShadowToast.getTextOfLatestToast());

        String mac = "8C:DE:52:00:00:01";
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
                ShadowBluetoothDevice.newInstance(mac), ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"))));
        activity.findViewById(R.id.evsatroPariedButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, list.getAdapter().getCount()); // unknown prefix left out

        shadowOf(list).clickFirstItemContainingText("佳博蓝牙打印机");
        long end = System.currentTimeMillis() + 5000;
        while (activity.getSharedPreferences("lingdiansettingfile", 0).getString("lingdianbtprinteraddress", null) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(mac, activity.getSharedPreferences("lingdiansettingfile", 0).getString("lingdianbtprinteraddress", null));
        assertEquals("已连接佳博蓝牙打印机(" + mac + ")",
                ((TextView) activity.findViewById(R.id.evsatroBTPrinterConnectedTextView)).getText().toString());

        Bitmap bitmap = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 23, Color.BLACK);
        new EvsaTroPrint(activity).sendMessage(bitmap);

        // the shadow hands out one socket: the one the manager thread connected
        InputStream sink = shadowOf(adapter.getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        byte[] out = new byte[sink.available()];
        sink.read(out);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 27, 64, 27, 51, 0, 27, 97, 49,
                        27, 42, 33, 2, 0, (byte) 0x80, 0, 0, 0, 0, 1, 10, 0x1D, 0x4C, 0x1F, 0, 27, 64, 0x1C, 0x26},
                Arrays.copyOf(out, 36));
        new EvsaTroPrint(activity).printUninit(); // the link goes down, as when the printing screen closes
        while (BlueToothPrintManagerThread.isConnected() && System.currentTimeMillis() < end + 5000) {
            Thread.sleep(20);
        }
        assertEquals(false, BlueToothPrintManagerThread.isConnected());
    }
}
