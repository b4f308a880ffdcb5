// Stand-in for GPUImage for Android's GPUImageLevelsFilter, applied on the CPU: maps min..max onto
// 0..1, then applies the mid value as a gamma (1 = straight).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageLevelsFilter extends GPUImageFilter {

    private float min = 0f, mid = 1f, max = 1f;

    public void setMin(float min, float mid, float max) {
        this.min = min;
        this.mid = mid;
        this.max = max;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        for (int i = 0; i < 3; i++) {
            float v = Math.max(0f, Math.min(1f, (c[i] - min) / (max - min)));
            c[i] = (float) Math.pow(v, 1f / mid);
        }
        return true;
    }
}
