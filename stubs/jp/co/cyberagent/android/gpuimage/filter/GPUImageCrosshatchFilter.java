// Stand-in for GPUImage for Android's GPUImageCrosshatchFilter: crosshatching is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageCrosshatchFilter extends GPUImageFilter {

    private float crossHatchSpacing;

    private float lineWidth;

    public void setCrossHatchSpacing(float crossHatchSpacing) {
        this.crossHatchSpacing = crossHatchSpacing;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
