// Stand-in for GPUImage for Android's GPUImagePosterizeFilter, applied on the CPU: each channel
// keeps only colorLevels steps.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePosterizeFilter extends GPUImageFilter {

    private int colorLevels = 10;

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        for (int i = 0; i < 3; i++) {
            c[i] = (float) Math.floor(c[i] * colorLevels) / colorLevels;
        }
        return true;
    }
}
