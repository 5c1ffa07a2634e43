/*
 * Blurs a bitmap cheaply by shrinking it first, then running a separable box blur over an int
 * array of packed ARGB pixels. The first pass averages along rows and the second along columns.
 */
package app.alvanor.foundation.util;

import android.graphics.Bitmap;

public class BitmapBlur {

    /**
     * A copy scaled down by scale in each direction, then box-blurred with the given radius.
     */
    public static Bitmap blurScaled(Bitmap source, int scale, int radius) {
        // Integer division gives 0 for images smaller than scale, so each side is kept at least 1;
        // for example, 100x50 with scale 8 gives 12x6.
        int w = Math.max(1, source.getWidth() / scale);
        int h = Math.max(1, source.getHeight() / scale);
        // The copy is mutable ARGB_8888, so setPixels can write back and each int holds four 8-bit
        // channels.
        Bitmap out = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Row pass: each line is a row w long, neighbours are 1 apart, and rows start w apart.
        blurLines(pixels, w, h, radius, 1, w);
        // Column pass: each line is a column h long, neighbours are w apart, columns start 1
        // apart, and it reads the already row-blurred values.
        blurLines(pixels, h, w, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of the given length;
     * step is the distance between neighbours, lineStep between the starts of two lines.
     */
    private static void blurLines(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        // Each line is copied first so the averages read the line's values from before this pass,
        // not pixels this loop has already overwritten.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                // The window is clipped at the ends, so edge pixels average fewer neighbours;
                // radius 2 at i=0 covers 0..2, three pixels. Radius 0 leaves pixels unchanged.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int[] sum = new int[4];
                for (int k = from; k <= to; k++) {
                    for (int c = 0; c < 4; c++) {
                        // The unsigned shift and mask take each byte, alpha included, without sign
                        // extension; each channel is summed separately.
                        sum[c] += (line[k] >>> (c * 8)) & 0xFF;
                    }
                }
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    // Integer division truncates: channel values 255, 0 and 0 over three pixels
                    // give 85.
                    color |= (sum[c] / (to - from + 1)) << (c * 8);
                }
                pixels[l * lineStep + i * step] = color;
            }
        }
    }
}
