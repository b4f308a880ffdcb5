/*
 * Shows a list of StoreItem slides as ViewPager pages. Each page is inflated from
 * slideritem_layout and added to the container, then Glide fills its SliderImage. Downloaded items
 * load from an integer resource id. Other items load their URL with a placeholder, and a listener
 * hides the progress bar once the load ends. The page's root view is also its key object, which is
 * how isViewFromObject and destroyItem find it.
 */
package net.obvolio.photogo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.EffectTypeParser;
import net.obvolio.photogo.app.StoreItem;

public class SliderAdapter extends PagerAdapter {

    /**
     * Kept as passed, not copied. getCount reads its size each time, so changes to this list
     * change the page count.
     */
    private ArrayList<StoreItem> slides;
    private LayoutInflater inflater;
    private Context context;

    public SliderAdapter(Context context, ArrayList<StoreItem> slides) {
        this.context = context;
        this.slides = slides;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself, so the key object and the view
        // are the same instance.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // Inflated with attachToRoot false and then added explicitly, so the page enters the
        // container exactly once.
        View myImageLayout = inflater.inflate(R.layout.slideritem_layout, view, false);
        view.addView(myImageLayout);

        assert myImageLayout != null;
        ImageView sliderImage = (ImageView) myImageLayout.findViewById(R.id.SliderImage);
        // Final so the anonymous listener below can hide it when the load ends.
        final ProgressBar sliderProgress = (ProgressBar) myImageLayout.findViewById(R.id.SliderProgress);
        ImageView storeTypeImage = (ImageView) myImageLayout.findViewById(R.id.StoreTypeImage);

        StoreItem si = slides.get(position);
        EffectTypeParser.parse(si.getFileName());
        boolean isDownloaded = si.isDownloaded();

        try {
            if(isDownloaded) {
                // For downloaded items, getImageUrl must hold an integer; a NumberFormatException is
                // printed below and the slide stays blank.
                com.bumptech.glide.Glide.with(this.context).load(Integer.valueOf(si.getImageUrl())).into(sliderImage);
            } else {
                // DiskCacheStrategy.ALL keeps both the fetched and the decoded image on disk, so
                // revisiting a slide avoids another download.
                com.bumptech.glide.Glide.with(this.context).load(si.getImageUrl()).apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its default failure handling.
                        sliderProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide still set the drawable on sliderImage itself.
                        sliderProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).apply(new RequestOptions().placeholder(R.drawable.store_loading)).into(sliderImage);
            }
        } catch(Exception ex) {
            // Any load error is only printed, and the page is still returned and shown.
            ex.printStackTrace();
        }

        return myImageLayout;
    }

    @Override
    public int getCount() {
        return this.slides.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so pages are rebuilt from slides
        // after a restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
}
