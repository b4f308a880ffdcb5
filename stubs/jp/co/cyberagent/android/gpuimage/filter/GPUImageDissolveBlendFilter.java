// Stand-in for GPUImage for Android's GPUImageDissolveBlendFilter: blending with a second picture is no colour transform, so the picture
// goes on unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageDissolveBlendFilter extends GPUImageFilter {

    private float mix;

    public void setMix(float mix) {
        this.mix = mix;
    }
}
