/*
 * Encodes text as a 400x400 QR code with ZXing and turns the module matrix into an opaque
 * black-and-white ARGB bitmap. The ImageView overload reuses it and leaves the view untouched when
 * encoding gives null.
 */
package com.evsatro.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class ErWeiMaHelper {
    private static final int SIZE = 400;

    // 生成二维码图片，失败返回 null
    public static Bitmap createImage(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A quiet zone of one module instead of ZXing's default of four, so the code fills
            // more of the image.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // The layout is row-major: pixel (x=3, y=2) lands at index 2*400+3 = 803.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void createImage(String content, ImageView imageView) {
        Bitmap bitmap = createImage(content);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
