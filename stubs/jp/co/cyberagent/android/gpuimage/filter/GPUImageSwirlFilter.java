// Stand-in for GPUImage for Android's GPUImageSwirlFilter: swirling is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSwirlFilter extends GPUImageFilter {

    private float angle;

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
