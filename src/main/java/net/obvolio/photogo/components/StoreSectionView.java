/*
 * Builds one horizontally scrolling store row from a section JSON object: a heading made of its
 * title and type, and thumbnails loaded from its preview_files URLs. A tap on any thumbnail
 * reports the section's key_id and type to the store-button listener; the tapped position is not
 * passed on. The inner adapter also defines a native-ad view type with its own holder, but
 * getItemViewType returns the thumbnail type for every position.
 */
package net.obvolio.photogo.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;

import net.obvolio.photogo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreSectionView extends LinearLayout {

	String title, keyId;
	String thumbUrl;
	Context context;
	int screenHeight, screenWidth;
	ArrayList <String> previewFiles;
	TextView titleText;
	RecyclerView recyclerView;
	
	private OnStoreButtonClickListener storeListener;
	
	public void setOnStoreBtnClickListener (OnStoreButtonClickListener listener) {
		this.storeListener = listener;
	}
	
	public interface OnStoreButtonClickListener {
		public void onStoreButtonClick (String keyId, String type);
	}
	
	public interface OnItemClickListener {
		public void onItemClick (View itemView, int position);
	}
	
	public StoreSectionView (Context context, JSONObject sectionJson, String sectionType, NativeAdsManager adsManager) {
		super (context);
		
		// Because a root is given, inflate returns this view itself, so the padding and the fixed
		// 425 px FrameLayout params apply to the section.
		View view = inflate (getContext (), R.layout.home_scroll_layout, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (
			ViewGroup.LayoutParams.MATCH_PARENT, 425);
		view.setPadding (0, 0, 16, 0);
        view.setLayoutParams (params);
		 
		DisplayMetrics metrics = context.getResources ().getDisplayMetrics ();

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		// The layout's scoller view is hidden for store sections.
		findViewById (R.id.scoller).setVisibility (GONE);
		
		this.context = context;
		
		// A missing title, key_id, thumb_url, type or preview_files jumps to the catch below, so
		// the heading, list and click handling set up after that point are skipped.
		try {
			title = sectionJson.getString ("title");
			keyId = sectionJson.getString ("key_id");
			thumbUrl = sectionJson.getString ("thumb_url");
			final String type = sectionJson.getString ("type");

			ArrayList <String> previews = new ArrayList <String> ();
			// preview_files is looked up again on each pass. URL order is kept, so adapter
			// position i shows previews[i].
			for (int i=0; i<sectionJson.getJSONArray ("preview_files").length (); i++)
				previews.add (sectionJson.getJSONArray ("preview_files").getString (i));
			previewFiles = previews;

			titleText = (TextView) findViewById (R.id.title_text);
			titleText.setTextColor (getResources ().getColor (R.color.ms_black));
			// The heading joins title and type with a space; Summer with stickers gives "Summer
			// stickers".
			titleText.setText (title + " " + type);

			recyclerView = (RecyclerView) findViewById (R.id.recycler_view);
			// A staggered grid with one horizontal span gives a single row that scrolls sideways.
			StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager (1, StaggeredGridLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager (gridLayoutManager);

			ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter (this.context, previews, adsManager);
			recyclerView.setAdapter (thumbnailAdapter);
			// The position is ignored, so every thumbnail reports the same key_id and captured
			// type. storeListener is called directly, so setOnStoreBtnClickListener must run
			// before the first tap.
			thumbnailAdapter.setItemClickListener (new OnItemClickListener () {

					@Override
					public void onItemClick(View itemView, int position) {
						storeListener.onStoreButtonClick (keyId, type);
					}
				});
		} catch (JSONException e) {
			e.printStackTrace ();
		}

	}

	public class ThumbnailAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

		private Context context;
		private ArrayList <String> previewUrls;
		private OnItemClickListener itemClickListener = null;
		private int thumbnailViewType = 1, adViewType = 2, spareViewType = 3;
		private NativeAdsManager adManager;
		/**
		 * The first ad taken from the manager is cached here and reused for every later ad holder.
		 */
		private NativeAd nativeAd = null;

		public ThumbnailAdapter (Context context, ArrayList <String> previews, NativeAdsManager adManager) {
			this.context = context;
			this.previewUrls = previews;
			this.adManager = adManager;
		}

		@Override
		public int getItemViewType (int position) {
			return thumbnailViewType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder;

			if (viewType == adViewType) {
				LayoutInflater inflater = LayoutInflater.from (parent.getContext ());
				View rowView = inflater.inflate (R.layout.store_native_ad, parent, false);
				rowView.setBackground (getContext ().getResources ().getDrawable (R.drawable.rounded_border));
				viewHolder = new NativeAdViewHolder (rowView);
			} else {
				// Thumbnail holders wrap a bare ImageView. Its size and margins are set in
				// bindThumbnail, not here.
				viewHolder = new ThumbnailViewHolder (new ImageView (context));
			}

			return viewHolder;
		}

		@Override
		public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder.getItemViewType () == adViewType) {
				if (nativeAd != null) {
					((NativeAdViewHolder) viewHolder).bindNativeAd (nativeAd);
				} else {
					// With no cached ad, one is taken only when the manager exists and has loaded.
					// Otherwise the holder binds null.
					if (adManager != null && adManager.isLoaded ()) {
						nativeAd = adManager.nextNativeAd ();
						((NativeAdViewHolder) viewHolder).bindNativeAd (nativeAd);
					} else {
						((NativeAdViewHolder) viewHolder).bindNativeAd (null);
					}
				}
			} else {
				((ThumbnailViewHolder)viewHolder).bindThumbnail (position);
			}
		}

		public void setItemClickListener (OnItemClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public ImageView imageView;

			public ThumbnailViewHolder (View itemView) {
				super (itemView);

				itemView.setOnClickListener (this);
				imageView = (ImageView) itemView;
			}

			public void bindThumbnail (int position ) {
				try{
					// The disk cache is off (DiskCacheStrategy.NONE) while the memory cache stays
					// on, so a URL is fetched again unless it is still in memory. The placeholder
					// shows while loading. Both listener callbacks return false, so Glide still
					// handles setting the image or the failure itself.
					com.bumptech.glide.Glide.with (context).load (previewUrls.get (position)).apply (new com.bumptech.glide.request.RequestOptions ().placeholder (R.drawable.square_loading)).apply (new com.bumptech.glide.request.RequestOptions ().skipMemoryCache (false)).apply (new com.bumptech.glide.request.RequestOptions ().diskCacheStrategy (com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).listener (new com.bumptech.glide.request.RequestListener <Drawable> () {

                        @Override
                        public boolean onResourceReady (Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource source, boolean first) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed (GlideException error, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean first) {
                            return false;
                        }
                    }).into (imageView);

				} catch (Exception e){
				}

				// Params are reapplied on every bind: 250 by 250 px, with 16 px side margins and 2
				// px top and bottom.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (250, 250);
				params.setMargins (16, 2, 16, 2);
				imageView.setLayoutParams (params);
			}

			@Override
			public void onClick (View view) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) during layout changes,
				// and it is passed on as is.
				if (itemClickListener != null)
					itemClickListener.onItemClick (view, getAdapterPosition ());
			}
		}

		public class NativeAdViewHolder extends RecyclerView.ViewHolder {

			private MediaView mediaView;
			private TextView socialContextView;
			private Button ctaButton;

			public NativeAdViewHolder (View itemView) {
				super (itemView);

				mediaView = (MediaView) itemView.findViewById (R.id.native_ad_media);
				socialContextView = (TextView) itemView.findViewById (R.id.native_ad_social_context);
				ctaButton = (Button) itemView.findViewById (R.id.native_ad_call_to_action);

			}

			public void bindNativeAd (NativeAd ad) {
				// With no ad, only the social-context text changes, to "No Ad". The call-to-action
				// button keeps its previous text.
				if (ad == null) {
					socialContextView.setText ("No Ad");
				} else {
					socialContextView.setText (ad.getAdSocialContext ());
					ctaButton.setText (ad.getAdCallToAction ());
				}
			}
		}

		@Override
		public int getItemCount () {
			// The count is just the number of preview URLs; no extra slot is added for ads.
			return previewUrls.size ();
		}

	}

}
