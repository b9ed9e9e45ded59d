// Stand-in for the ZBar camera scanner (com.zbar.lib.CaptureActivity), which no registry serves. The camera is a
// device: the picture comes from the image file named by the system property capture.image, decoded with zxing.
// istake true: the order is collected in TakeSingleActivity; false: ScannerPopwindow takes it over.
package com.zbar.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evsatro.myview.ScannerPopwindow;
import com.evsatro.runfast.TakeSingleActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("capture.image"));
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            finish();
        } else if (getIntent().getBooleanExtra("istake", false)) {
            Intent intent = new Intent(this, TakeSingleActivity.class);
            intent.putExtra("isscanner", true);
            intent.putExtra("trade_no", text.replaceFirst("^courierhub_", "")); // the order code is "courierhub_" + trade_no
            startActivity(intent);
            finish();
        } else if (savedInstanceState == null) { // a recreated screen gets its dialog back from the fragment manager
            new ScannerPopwindow(this, text).show(getSupportFragmentManager(), "scanner");
        }
    }

    // the picture's text, or null when there is no picture or no code in it
    private static String decode(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
