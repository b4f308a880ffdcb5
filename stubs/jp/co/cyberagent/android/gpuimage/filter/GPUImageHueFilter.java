// Stand-in for GPUImage for Android's GPUImageHueFilter: turns each pixel's hue by the given degrees (a rotation of the I/Q plane of YIQ), applied on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        double angle = Math.toRadians(hue);
        float yy = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        float i0 = 0.596f * c[0] - 0.274f * c[1] - 0.322f * c[2];
        float q0 = 0.211f * c[0] - 0.523f * c[1] + 0.312f * c[2];
        float i1 = (float) (i0 * Math.cos(angle) - q0 * Math.sin(angle));
        float q1 = (float) (i0 * Math.sin(angle) + q0 * Math.cos(angle));
        c[0] = yy + 0.956f * i1 + 0.621f * q1;
        c[1] = yy - 0.272f * i1 - 0.647f * q1;
        c[2] = yy - 1.106f * i1 + 1.703f * q1;
        return true;
    }
}
