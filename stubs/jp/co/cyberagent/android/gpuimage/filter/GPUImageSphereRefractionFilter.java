// Stand-in for GPUImage for Android's GPUImageSphereRefractionFilter: refraction is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSphereRefractionFilter extends GPUImageFilter {

    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
