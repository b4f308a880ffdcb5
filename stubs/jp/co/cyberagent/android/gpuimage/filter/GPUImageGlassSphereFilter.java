// Stand-in for GPUImage for Android's GPUImageGlassSphereFilter: refraction is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGlassSphereFilter extends GPUImageFilter {

    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
