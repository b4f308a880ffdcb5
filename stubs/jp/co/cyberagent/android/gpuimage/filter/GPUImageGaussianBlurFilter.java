// Stand-in for GPUImage for Android's GPUImageGaussianBlurFilter: blurring is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
