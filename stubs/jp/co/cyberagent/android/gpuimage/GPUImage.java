// Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage.GPUImage): holds the picture
// the filters would work on. The real one renders with OpenGL, which the host lacks.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }
}
