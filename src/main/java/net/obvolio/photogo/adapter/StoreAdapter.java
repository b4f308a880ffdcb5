/*
 * Feeds a RecyclerView with store entries held as JSON objects and, when a native-ad list is
 * given, puts an ad row at every tenth position. Positions are mapped back to storeItems indexes
 * in getItemViewType, onBindViewHolder and the click handler, which must agree with each other and
 * with the row count from getItemCount. Each item row shows a Glide thumbnail, an optional set
 * title and count, a pro badge, a delete button for owned items that removes the entry from
 * JsonPrefsStore after a dialog, and a badge chosen from storeType, category, price type and
 * ownership. Clicks are passed to the listener given to setListener.
 */
package net.obvolio.photogo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.JsonPrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setListener is called; clicks that come in while it is null are ignored.
     */
    private OnItemClickListener listener = null;
    /**
     * View-type codes; they must differ, because onCreateViewHolder chooses the ad layout or the
     * item layout by comparing against adType.
     */
    private int itemType = 1;
    private int adType = 2;
    /**
     * Each element is a JSON object; bind requires key_id, and also title and preview_files when
     * is_package is set to a non-null value.
     */
    private JSONArray storeItems;
    private Context context;
    /**
     * Compared with equals in the holder constructor and in bind, so it must not be null; it picks
     * padding, background, placeholder and badge drawables.
     */
    private String storeType;
    /**
     * When false, bind hides the set layout and the type label, but applyBadge runs afterwards and
     * shows the type label again for paid items.
     */
    private boolean showLabels;
    /**
     * Read only for stickers and backgrounds: 62, 64, 66 and 68 each pick their own drawable set,
     * and any other value keeps the poster set.
     */
    private int category;
    /**
     * Null means no ad rows at all; a non-null list, even an empty one, reserves the ad positions.
     */
    private ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Zero keeps the call-to-action button's background from the layout; any other value is
     * painted over it as a solid colour.
     */
    private int adColor;

    public StoreAdapter(Context context, JSONArray storeItems, ArrayList<UnifiedNativeAd> nativeAds, String storeType, int category, boolean showLabels, int adColor) {
        this.storeType = storeType;
        this.category = category;
        this.storeItems = storeItems;
        this.context = context;
        this.showLabels = showLabels;
        this.nativeAds = nativeAds;
        this.adColor = adColor;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Ads push the store items down: with an ad list, positions 10, 20, ... are ad rows and the
     * item at position p is storeItems[p - p / 10], so 25 items take 27 rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (nativeAds == null) {
            return itemType;
        }
        // every tenth position (except the first) is an ad slot
        if (position % 10 == 0 && position != 0) {
            return adType;
        } else {
            return itemType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad layout is inflated against the parent without attaching it, so its root layout
        // params are kept; the item layout uses a null root, so the layout_ attributes of its root
        // are not applied.
        if (viewType == adType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_admob_native_ad, parent, false);
            return new AdHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, null);
            return new StoreItemHolder(view);
        }
    }

    /**
     * Fills only the headline, the call-to-action text, the button colour and the icon; the other
     * asset views registered in AdHolder keep what the layout gives them.
     */
    private void bindAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        if (adColor != 0) {
            adView.getCallToActionView().setBackground(new ColorDrawable(adColor));
        }

        com.google.android.gms.ads.formats.NativeAd.Image icon = ad.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the ad layout does
            // not shift when an ad has no icon.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after the assets are filled, handing the ad to the view so it is tied to the
        // views registered in AdHolder.
        adView.setNativeAd(ad);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad row k (position 10k) shows ad k - 1 of the list, wrapping round it, each time it is
        // bound. With an empty list, ad rows are left as they were.
        if (holder.getItemViewType() == adType) {
            if (nativeAds != null) {
                if (nativeAds.size() > 0) {
                    // Example with three ads: position 30 is ad row 3 and shows ad (3 - 1) % 3 =
                    // 2, while position 40 wraps to (4 - 1) % 3 = 0.
                    UnifiedNativeAd adItem = nativeAds.get((position / 10 - 1) % nativeAds.size());
                    bindAdView(adItem, ((AdHolder) holder).getAdView());
                }
            } else {
                ((StoreItemHolder) holder).bind(position);
            }
        } else {
            ((StoreItemHolder) holder).bind(nativeAds == null ? position : position - position / 10);
        }
    }

    /**
     * Can be replaced at any time; onClick reads the field when the click happens, not when the
     * holder is created.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Integer division truncates toward zero, so 0 or 1 items give (n - 2) / 9 = 0 and no ad row;
     * 11 items give 9 / 9 = 1, which is the ad at position 10.
     */
    @Override
    public int getItemCount() {
        // storeItems must not be null. An ad row stands between every nine items after the first ten.
        return storeItems.length() + (nativeAds == null ? 0 : (storeItems.length() - 2) / 9);
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        public AdHolder(View itemView) {
            super(itemView);

            // The layout's ad_view must be a UnifiedNativeAdView; anything else makes this cast
            // throw when the holder is created.
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);

            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

    }

    /**
     * One item row: the constructor applies padding and background by storeType and finds the
     * child views once, bind refills every view for a storeItems index, and clicks go to onClick.
     */
    public class StoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public ProgressBar progress;

        public TextView typeLabel;

        public TextView titleLabel;
        public TextView deleteButton;
        public TextView countLabel;
        public RelativeLayout setLayout;

        public ImageView getItImage;
        public ImageView proBadge;

        public StoreItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float dpRatio = dm.density;
            // Example: at a density of 1.5 the casts truncate to 3 px of horizontal and 6 px of
            // vertical padding; at 2.0 they give 4 and 8 px.
            if (storeType.equals("stickers") || storeType.equals("filters") || storeType.equals("overlays")
                    || storeType.equals("backgrounds")) {
                int p = (int) (2 * dpRatio);
                int pv = (int) (4 * dpRatio);
                itemView.setPadding(p, pv, p, pv);
            }
            if (storeType.equals("backgrounds")) {
                itemView.setBackgroundColor(Color.DKGRAY);
            }

            thumbnail = (ImageView) itemView.findViewById(R.id.item_store);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);

            typeLabel = (TextView) itemView.findViewById(R.id.item_type_txt);

            titleLabel = (TextView) itemView.findViewById(R.id.set_title_text);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_item_btn);
            countLabel = (TextView) itemView.findViewById(R.id.set_count_text);
            setLayout = (RelativeLayout) itemView.findViewById(R.id.set_layout);

            getItImage = (ImageView) itemView.findViewById(R.id.getit_image);
            proBadge = (ImageView) itemView.findViewById(R.id.pro_badge_image);
        }

        /**
         * The position is already a storeItems index. A JSONException from a required key (key_id,
         * a non-boolean is_pro, title or preview_files) is printed and skips every step after it,
         * so those views keep whatever the recycled row last showed.
         */
        public void bind(final int position) {
            try {
                final JSONObject item = storeItems.getJSONObject(position);

                // A missing price or price_type leaves an empty string, which matches none of the
                // cases in applyBadge, so known store types show the done drawable.
                String price = "";

                try {
                    price = item.getString("price");
                } catch (JSONException e) {
                }
                String priceType = "";

                try {
                    priceType = item.getString("price_type");
                } catch (JSONException e) {
                }

                boolean isMyStuff = false;

                // A value that is not a boolean throws here, is caught, and leaves the item
                // treated as not owned.
                try {
                    if (item.has("is_my_stuff") && item.getBoolean("is_my_stuff")) {
                        isMyStuff = true;
                    }
                } catch (JSONException e) {
                }

                boolean isPro = false;

                // Unlike the keys above, this read is not wrapped, so a non-boolean is_pro ends
                // the whole bind through the outer catch.
                if (item.has("is_pro")) {
                    isPro = item.getBoolean("is_pro");
                }

                if (isPro) {
                    proBadge.setVisibility(View.VISIBLE);
                } else {
                    proBadge.setVisibility(View.GONE);
                }

                // The key_id is kept as the row's tag, so the view passed to the click listener
                // carries the item's key.
                itemView.setTag(item.getString("key_id"));

                // The four store types that get the compact padding in the constructor also get
                // the store_loading placeholder; all others use square_loading.
                int loadingStore = (storeType.equals("stickers") || storeType.equals("filters") || storeType.equals("overlays")
                        || storeType.equals("backgrounds")) ? R.drawable.store_loading : R.drawable.square_loading;

                // Any failure here, including a missing thumb_url, is swallowed, so the bind
                // carries on without a thumbnail request.
                try {
                    com.bumptech.glide.Glide.with(context).load(item.getString("thumb_url"))
                            .apply(new RequestOptions().placeholder(loadingStore)).into(thumbnail);
                } catch (Exception e) {
                }

                // isNull is true both when is_package is absent and when it is JSON null;
                // otherwise preview_files with 5 entries gives a count text of "5 " followed by
                // the items string.
                if (item.isNull("is_package")) {
                    setLayout.setVisibility(View.GONE);
                } else {
                    setLayout.setVisibility(View.VISIBLE);
                    titleLabel.setText(item.getString("title"));
                    countLabel.setText(item.getJSONArray("preview_files").length() + " "
                            + context.getResources().getString(R.string.items));
                }

                if (!showLabels) {
                    setLayout.setVisibility(View.GONE);
                    typeLabel.setVisibility(View.GONE);
                } else {
                    typeLabel.setBackgroundColor(Color.WHITE);
                    typeLabel.setVisibility(View.VISIBLE);
                }

                // Only an owned item can be removed.
                deleteButton.setVisibility(isMyStuff ? View.VISIBLE : View.GONE);

                // The listener is rebuilt on every bind and captures that bind's item, so the
                // dialog removes the entry that was shown when the button was pressed. Neither
                // storeItems nor the rows shown are touched here.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context must be an Activity; any other Context makes this cast throw
                        // when the delete button is pressed.
                        new MaterialDialog.Builder((Activity) context).title(R.string.remove_item)
                                .content(R.string.would_you_like_to_remove_this_item).positiveText(R.string.remove_item).negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction actionType) {
                                        try {
                                            JsonPrefsStore.removeEntry(context, storeType, item.getString("key_id"));
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }).show();
                    }
                });

                // Runs last, so its choices for the type label override the visibility set from
                // showLabels above.
                applyBadge(storeType, category, priceType, price, isMyStuff);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Picks a drawable set from storeType (and category for stickers and backgrounds), then
         * applies one rule: owned shows the done drawable; free, purchased or video loads the
         * download drawable through Glide; paid hides the image and shows the price in the type
         * label with the header background and colour; any other price type shows the done
         * drawable.
         */
        private void applyBadge(String storeType, int category, String priceType, String price, boolean isMyStuff) {

            // The poster set is the default, used by frames and by stickers or backgrounds whose
            // category is none of the four listed values.
            int downloadRes = R.drawable.download_poster;
            int doneRes = R.drawable.done_poster;
            int headerRes = R.drawable.store_header_poster;
            int color = R.color.PosterColor;
            // Resets the state a recycled row may carry; for a storeType that matches no branch
            // below, these two resets are all that happen, and the image keeps its previous
            // drawable.
            getItImage.setVisibility(View.VISIBLE);
            typeLabel.setVisibility(View.INVISIBLE);

            if (storeType.equals("frames")) {
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }

            } else if (storeType.equals("stickers") || storeType.equals("backgrounds")) {
                // Example: category 66 selects the same pip set that the pips store type uses, and
                // 68 the same gif set as the gifs store type.
                if (category == 62) {
                    downloadRes = R.drawable.download_scarpbook;
                    doneRes = R.drawable.done_scrapbook;
                    headerRes = R.drawable.store_header_scrapbook;
                    color = R.color.scrapboox_color;
                } else if (category == 64) {
                    downloadRes = R.drawable.download_edit;
                    doneRes = R.drawable.done_edit;
                    headerRes = R.drawable.store_header_edit;
                    color = R.color.EditColor;
                } else if (category == 66) {
                    downloadRes = R.drawable.download_pip;
                    doneRes = R.drawable.done_pips;
                    headerRes = R.drawable.store_header_pips;
                    color = R.color.PIPColor;
                } else if (category == 68) {
                    downloadRes = R.drawable.download_gifs;
                    doneRes = R.drawable.done_gifs;
                    headerRes = R.drawable.store_header_gifs;
                    color = R.color.GifColor;
                }
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }
            } else if (storeType.equals("filters")) {
                // Like each later branch, this replaces the whole poster set with the store type's
                // own drawables and colour before running the same decision.
                downloadRes = R.drawable.download_filters;
                doneRes = R.drawable.done_filter;
                headerRes = R.drawable.store_header_filter;
                color = R.color.FiltersColor;
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }
            } else if (storeType.equals("overlays")) {
                downloadRes = R.drawable.download_overlays;
                doneRes = R.drawable.done_overlays;
                headerRes = R.drawable.store_header_overlays;
                color = R.color.OverlaysColor;
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }
            } else if (storeType.equals("gifs")) {
                downloadRes = R.drawable.download_gifs;
                doneRes = R.drawable.done_gifs;
                headerRes = R.drawable.store_header_gifs;
                color = R.color.GifColor;
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }
            } else if (storeType.equals("pips")) {
                downloadRes = R.drawable.download_pip;
                doneRes = R.drawable.done_pips;
                headerRes = R.drawable.store_header_pips;
                color = R.color.PIPColor;
                if (isMyStuff) {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                } else if (priceType.equals("free") || priceType.equals("purchased") || priceType.equals("video")) {
                    try {
                        com.bumptech.glide.Glide.with(context).load(downloadRes).into(getItImage);
                    } catch (Exception e) {
                    }
                } else if ((priceType.equals("paid"))) {
                    getItImage.setVisibility(View.INVISIBLE);
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(price);
                    typeLabel.setBackground(context.getResources().getDrawable(headerRes));
                    typeLabel.setTextColor(context.getResources().getColor(color));
                } else {
                    getItImage.setImageDrawable(context.getResources().getDrawable(doneRes));
                }
            }

        }

        /**
         * Example with ads: adapter position 23 gives index 23 - 2 = 21, and position 9 gives
         * index 9, because no ad row comes before it.
         */
        @Override
        public void onClick(View v) {
            // The listener receives the item's index in storeItems; getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while a change is pending, and then -1 is passed.
            if (listener != null)
                listener.onItemClick(v, nativeAds == null ? getAdapterPosition() : getAdapterPosition() - getAdapterPosition() / 10);
        }
    }
}
