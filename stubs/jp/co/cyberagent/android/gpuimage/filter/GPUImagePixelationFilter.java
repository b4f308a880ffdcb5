// Stand-in for GPUImage for Android's GPUImagePixelationFilter: pixelation is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
