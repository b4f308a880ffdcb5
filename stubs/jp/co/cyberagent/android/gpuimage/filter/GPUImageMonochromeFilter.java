// Stand-in for GPUImage for Android's GPUImageMonochromeFilter, applied on the CPU: mixes each pixel
// with its brightness in one warm tone by the intensity.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageMonochromeFilter extends GPUImageFilter {

    private static final float[] TONE = {0.6f, 0.45f, 0.3f};
    private float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float l = luminance(c);
        for (int i = 0; i < 3; i++) {
            c[i] += (l * TONE[i] - c[i]) * intensity;
        }
        return true;
    }
}
