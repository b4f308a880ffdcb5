// Stand-in for GPUImage for Android's GPUImageVignetteFilter, applied on the CPU: beyond the start
// distance from the centre each pixel fades smoothly to the colour, reached at the end distance.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF center;
    private final float[] color;
    private float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void setVignetteStart(float start) {
        this.start = start;
    }

    @Override
    boolean map(float[] c, float x, float y) {
        float d = (float) Math.hypot(x - center.x, y - center.y);
        float t = d <= start ? 0f : d >= end ? 1f : (d - start) / (end - start);
        t = t * t * (3f - 2f * t);
        for (int i = 0; i < 3; i++) {
            c[i] += (color[i] - c[i]) * t;
        }
        return true;
    }
}
