// Stand-in for GPUImage for Android's GPUImageRGBFilter, applied on the CPU: scales the red channel.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {

    private float red = 1f;

    public void setRed(float red) {
        this.red = red;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        c[0] *= red;
        return true;
    }
}
