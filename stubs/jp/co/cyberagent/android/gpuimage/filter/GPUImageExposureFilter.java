// Stand-in for GPUImage for Android's GPUImageExposureFilter: multiplies each channel by 2 to the power exposure (in stops), applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float gain = (float) Math.pow(2, exposure);
        for (int i = 0; i < 3; i++) {
            c[i] *= gain;
        }
        return true;
    }
}
