/*
 * Builds one tile of a store grid: a fixed-size FrameLayout inflated from item_store that shows an
 * item picture, a progress spinner and a corner status badge. The constructor stores the category,
 * unlock state, label and size, then calls initViews, which picks either a badge or a colored
 * price label from the category and unlock state. The item picture is filled in later. Callers
 * store a URL with setImageSource and then call updateImage. That method either shows a built-in
 * placeholder for the MORE state or loads the URL through Glide, hiding the spinner when the load
 * ends.
 */
package net.obvolio.photogo.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.EffectType;
import net.obvolio.photogo.app.UnlockType;

public class StoreItemView extends FrameLayout {


    /**
     * Text shown in the price label; it is used only when the state is PAID and the text is
     * non-null and non-empty.
     */
    String label;
    /**
     * Unlock state and category together choose the badge in initViews and the image path in
     * updateImage.
     */
    UnlockType purchaseState;
    EffectType category;
    ImageView itemImage;
    ImageView statusIcon;
    ProgressBar progressBar;
    /**
     * Stays null until setImageSource is called; with a null URL, updateImage makes no request
     * outside the MORE state.
     */
    String imageUrl;

    /**
     * Tile size in pixels, applied both to this view and to the item image.
     */
    int itemWidth;
    int itemHeight;

    /**
     * The fields must be assigned before initViews runs, because it reads all of them to size and
     * decorate the tile.
     */
    public StoreItemView(Context context, EffectType category, UnlockType purchaseState, String label, int itemWidth, int itemHeight) {
        super(context);

        this.category = category;
        this.purchaseState = purchaseState;
        this.label = label;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        initViews();
    }

    /**
     * Only records the URL; nothing loads until updateImage is called.
     */
    public void setImageSource(String url) {
        this.imageUrl = url;
    }

    /**
     * In the MORE state the badge is removed and a per-category placeholder drawable is used. Only
     * PIP, GIF and POSTER have one, so other categories keep whatever image the view already has,
     * though the spinner is still hidden. Every other state loads imageUrl into itemImage with
     * Glide, asynchronously.
     */
    public void updateImage() {
        if (purchaseState == UnlockType.MORE) {
            statusIcon.setVisibility(View.GONE);

            switch (category) {
                case PIP:
                    itemImage.setImageDrawable(getResources().getDrawable(R.drawable.pip_more));
                    break;
                case GIF:
                    itemImage.setImageDrawable(getResources().getDrawable(R.drawable.gif_more));
                    break;
                case POSTER:
                    itemImage.setImageDrawable(getResources().getDrawable(R.drawable.poster_more));
                    break;
            }
            progressBar.setVisibility(View.GONE);
        } else {
            // For a missing or blank URL no request is made, so the listener that hides the
            // spinner never runs and the spinner stays as the layout set it.
            if (imageUrl != null && imageUrl != "") {
                try {
                    Glide.with(getContext())
                            .load(imageUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(itemImage);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Inflates the layout, sizes the tile and decorates the badge from category and purchaseState.
     */
    private void initViews() {
        // Inflating with this view as root attaches item_store's children here and returns this
        // view itself, so the params set below size the whole tile.
        View rootView = inflate(getContext(), R.layout.item_store, this);
        LayoutParams rootParams = new LayoutParams(itemWidth, itemHeight);
        // Adds 32 px of padding inside the tile's right edge; padding is in raw pixels, not dp.
        setPadding(0, 0, 32, 0);
        rootView.setLayoutParams(rootParams);


        itemImage = (ImageView) findViewById(R.id.item_store);
        LayoutParams imageParams = new LayoutParams(itemWidth, itemHeight);
        imageParams.gravity = Gravity.TOP | Gravity.LEFT;
        itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemImage.setLayoutParams(imageParams);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        final TextView labelView = (TextView) findViewById(R.id.item_type_txt);
        statusIcon = (ImageView) findViewById(R.id.getit_image);

        // The badge's existing params are changed in place, and the cast needs the badge's parent
        // in item_store to be a FrameLayout. The change is picked up at the first layout pass.
        LayoutParams statusParams = (LayoutParams) statusIcon.getLayoutParams();
        statusParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Defaults are badge shown and label hidden; the PAID branches below swap them.
        statusIcon.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.INVISIBLE);

        // Each category makes the same three-way choice. FREE or PURCHASED shows that category's
        // download badge, loaded through Glide. PAID with a non-empty label hides the badge and
        // shows the label in the category's color and header background. Anything else shows the
        // category's done badge. Example: GIF with PAID and label "" fails the label test and
        // falls through to done_gifs.
        switch (category) {
            case PIP:
                // Only the PIP case also counts GET as a download state; in the other categories
                // GET falls through to the done badge.
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED || purchaseState == UnlockType.GET) {
                    try {
                        Glide.with(this).load(R.drawable.download_pip).into(statusIcon);

                    } catch (Exception e) {
                    }
                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.PIPColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_pips));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_pips));
                }
                break;


            case GIF:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {
                        Glide.with(this).load(R.drawable.download_gifs).into(statusIcon);
                    } catch (Exception e) {
                    }
                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.GifColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_gifs));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_gifs));
                }
                break;

            case POSTER:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {
                        Glide.with(this).load(R.drawable.download_poster).into(statusIcon);
                    } catch (Exception e) {
                    }
                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.PosterColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_poster));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_poster));
                }
                break;

            case FILTER:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {

                        Glide.with(this).load(R.drawable.download_filters).into(statusIcon);
                    } catch (Exception e) {
                    }
                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.FiltersColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_filter));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_filter));
                }
                break;

            case OVERLAY:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {

                        Glide.with(this).load(R.drawable.download_overlays).into(statusIcon);
                    } catch (Exception e) {
                    }

                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.OverlaysColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_overlays));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_overlays));
                }
                break;

            case COLLAGE:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {

                        Glide.with(this).load(R.drawable.download_collage).into(statusIcon);
                    } catch (Exception e) {
                    }
                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.CollageColor));
                    // COLLAGE uses the poster header background with its own text color.
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_poster));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_collage));
                }
                break;

            case SCRAP_BOOK:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {
                    try {

                        Glide.with(this).load(R.drawable.download_scarpbook).into(statusIcon);
                    } catch (Exception e) {
                    }

                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.ScrapbookColor));
                    // SCRAP_BOOK uses the overlays header background, and EDIT below uses the
                    // filter one, each with its own text color.
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_overlays));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_scrapbook));
                }
                break;

            case EDIT:
                if (purchaseState == UnlockType.FREE || purchaseState == UnlockType.PURCHASED) {

                    try {
                        Glide.with(this).load(R.drawable.download_edit).into(statusIcon);
                    } catch (Exception e) {
                    }

                } else if (purchaseState == UnlockType.PAID && label != null && !label.equals("")) {
                    statusIcon.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(label);
                    labelView.setTextColor(getResources().getColor(R.color.EditColor));
                    labelView.setBackground(getResources().getDrawable(R.drawable.store_header_filter));
                } else {
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.done_edit));
                }
                break;
        }

        // set_layout is hidden for every tile whatever its category or state, and as GONE it takes
        // no space.
        findViewById(R.id.set_layout).setVisibility(View.GONE);

    }
}
