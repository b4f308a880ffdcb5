// Stand-in for GPUImage for Android's GPUImageGammaFilter: raises each channel to the power gamma, applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGammaFilter extends GPUImageFilter {

    private float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        for (int i = 0; i < 3; i++) {
            c[i] = (float) Math.pow(c[i], gamma);
        }
        return true;
    }
}
