// Stand-in for GPUImage for Android's GPUImageTransformFilter: a geometric transform is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }
}
