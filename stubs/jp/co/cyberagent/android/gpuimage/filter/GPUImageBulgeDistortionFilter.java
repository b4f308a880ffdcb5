// Stand-in for GPUImage for Android's GPUImageBulgeDistortionFilter: distortion is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    private float radius;

    private float scale;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
