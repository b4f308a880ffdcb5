package net.obvolio.photogo.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur on the CPU: a horizontal pass, then a vertical one, each averaging 2 * radius + 1
 * pixels with the edge pixels repeated.
 */
public class ImageBlur {

    /**
     * Returns a blurred ARGB_8888 copy; the source is left as it is. A null bitmap throws
     * NullPointerException.
     */
    public static Bitmap blur(Context context, Bitmap image, int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, rows, width, height, 1, width, radius);
        blurLines(rows, pixels, height, width, width, 1, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    // Blurs lines of length pixels; step is the distance between neighbours in a line and
    // lineStep the distance between the starts of two lines.
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + clamp(k, length) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int added = in[start + clamp(i + radius + 1, length) * step];
                int removed = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
