/*
 * Converts a bitmap into ESC/POS 24-dot double-density bit-image commands, one command per
 * 24-pixel band, with each pixel thresholded to black or white.
 */
package com.evsatro.boolthprint;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * PicFromPrintUtils ---> 图片转ESC/POS位图数据
 */
public class PicFromPrintUtils {

    /**
     * 每24点一行，ESC * 33（24点双密度）+ 宽度 + 每列3字节 + 换行；行距 ESC 3 0 由调用者设置
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {
        int width = bmp.getWidth();
        // Height is rounded up to whole bands, so a height of 50 gives 3 bands and the last 22
        // rows print blank.
        int rows = (bmp.getHeight() + 23) / 24;
        // Each band takes 5 header bytes, 3 bytes per column and a line feed; width 384 gives 6 +
        // 1152 = 1158 bytes.
        byte[] data = new byte[rows * (6 + width * 3)];
        int k = 0;
        for (int j = 0; j < rows; j++) {
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            data[k++] = (byte) (width % 256);
            data[k++] = (byte) (width / 256);
            for (int x = 0; x < width; x++) {
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        // Packs 8 vertical pixels into one byte with the top pixel in the high
                        // bit; new array bytes start at 0.
                        data[k] = (byte) ((data[k] << 1) | px2Byte(bmp, x, j * 24 + m * 8 + n));
                    }
                    k++;
                }
            }
            data[k++] = 10;
        }
        return data;
    }

    // 灰度小于128的点打印成黑点
    private static int px2Byte(Bitmap bmp, int x, int y) {
        if (y >= bmp.getHeight()) {
            return 0;
        }
        int pixel = bmp.getPixel(x, y);
        int gray = (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
        return gray < 128 ? 1 : 0;
    }
}
