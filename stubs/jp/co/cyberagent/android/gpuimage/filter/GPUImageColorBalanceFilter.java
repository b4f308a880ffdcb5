// Stand-in for GPUImage for Android's GPUImageColorBalanceFilter, applied on the CPU: adds the
// midtone shift of each channel, fully at mid-grey and fading to none at black and white.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBalanceFilter extends GPUImageFilter {

    private float[] midtones = {0f, 0f, 0f};

    public void setMidtones(float[] midtones) {
        this.midtones = midtones;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float weight = 1f - Math.abs(2f * luminance(c) - 1f);
        for (int i = 0; i < 3; i++) {
            c[i] += midtones[i] * weight;
        }
        return true;
    }
}
