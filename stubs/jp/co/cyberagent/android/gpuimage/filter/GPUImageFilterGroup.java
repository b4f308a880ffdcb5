// Stand-in for GPUImage for Android's GPUImageFilterGroup: applies its filters in order.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Keeps the list as given, so a null list fails in apply; the library replaces null with an empty
 * list.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap picture = source;
        for (GPUImageFilter filter : filters) {
            picture = filter.apply(picture);
        }
        return picture;
    }
}
