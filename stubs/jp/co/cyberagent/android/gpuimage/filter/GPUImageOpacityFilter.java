// Stand-in for GPUImage for Android's GPUImageOpacityFilter, applied on the CPU: scales each pixel's
// alpha by the opacity.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageOpacityFilter extends GPUImageFilter {

    private float opacity = 1f;

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        c[3] *= opacity;
        return true;
    }
}
