// Stand-in for GPUImage for Android's GPUImageSaturationFilter: mixes each pixel between its grey (0) and itself (1) and beyond, applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float l = luminance(c);
        for (int i = 0; i < 3; i++) {
            c[i] = l + (c[i] - l) * saturation;
        }
        return true;
    }
}
