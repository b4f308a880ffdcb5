// Stand-in for GPUImage for Android's GPUImageWhiteBalanceFilter, applied on the CPU: a temperature
// above 5000 K warms the picture (more red, less blue), below cools it; the tint shifts green.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature;
    private final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float warmth = (temperature - 5000f) / 3000f;
        c[0] *= 1f + 0.1f * warmth;
        c[1] *= 1f - tint / 1000f;
        c[2] *= 1f - 0.1f * warmth;
        return true;
    }
}
