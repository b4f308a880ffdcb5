// Stand-in for GPUImage for Android's GPUImageHighlightShadowFilter, applied on the CPU: shadows
// (0 = none) lifts the dark tones, highlights (1 = none) lowers the bright ones.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    private float shadows;
    private float highlights;

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float l = luminance(c);
        if (l > 0f) {
            float target = l + 2f * l * (1f - l) * (shadows * (1f - l) - (1f - highlights) * l);
            for (int i = 0; i < 3; i++) {
                c[i] *= target / l;
            }
        }
        return true;
    }
}
