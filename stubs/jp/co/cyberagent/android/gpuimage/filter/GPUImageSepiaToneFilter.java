// Stand-in for GPUImage for Android's GPUImageSepiaToneFilter: mixes each pixel with its sepia tone by the intensity, applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSepiaToneFilter extends GPUImageFilter {

    private float intensity;

    public GPUImageSepiaToneFilter(float intensity) {
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float r = c[0], g = c[1], b = c[2];
        c[0] += (0.393f * r + 0.769f * g + 0.189f * b - r) * intensity;
        c[1] += (0.349f * r + 0.686f * g + 0.168f * b - g) * intensity;
        c[2] += (0.272f * r + 0.534f * g + 0.131f * b - b) * intensity;
        return true;
    }
}
