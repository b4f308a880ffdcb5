// Stand-in for GPUImage for Android's GPUImageFilter. The real filters are OpenGL shaders; here a
// colour filter maps each pixel on the CPU (map), and every other filter hands the picture on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageFilter {

    /** The picture as this filter leaves it (stand-in's own CPU pass, not library API). */
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] c = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            c[0] = Color.red(p) / 255f;
            c[1] = Color.green(p) / 255f;
            c[2] = Color.blue(p) / 255f;
            c[3] = Color.alpha(p) / 255f;
            if (!map(c, (i % w + 0.5f) / w, (i / w + 0.5f) / h)) {
                return source;
            }
            pixels[i] = Color.argb(channel(c[3]), channel(c[0]), channel(c[1]), channel(c[2]));
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Maps one pixel (r, g, b, a in 0..1) at (x, y) in 0..1; false: this filter has no CPU form. */
    boolean map(float[] c, float x, float y) {
        return false;
    }

    static float luminance(float[] c) {
        return 0.2125f * c[0] + 0.7154f * c[1] + 0.0721f * c[2];
    }

    private static int channel(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }
}
