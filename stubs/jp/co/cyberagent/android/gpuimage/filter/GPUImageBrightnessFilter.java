// Stand-in for GPUImage for Android's GPUImageBrightnessFilter: adds the brightness to each channel, applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        for (int i = 0; i < 3; i++) {
            c[i] += brightness;
        }
        return true;
    }
}
