/*
 * Shows the store items of one content type as pages in a dialog, lets the user step through them
 * with arrow buttons, and routes a tapped item to a download, an in-app purchase or a rewarded
 * video, depending on its price_type. The header image and the adapter's accent color come from
 * the same mapping of storeType and forWhat. Selection finds the item by key_id in the JSON array
 * passed to initPreviewPager, and pro status is read from default shared preferences at that call.
 * Three places keep arrow visibility in step: the two click handlers and a page-scroll listener.
 */
package net.obvolio.photogo.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.obvolio.photogo.R;
import net.obvolio.photogo.activities.SubscribeActivity;
import net.obvolio.photogo.adapter.StorePreviewAdapter;
import net.obvolio.photogo.ads.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a Dialog holding a ViewPager of store previews. Call setStoreType and setForWhat before
 * createPreviewDialog, because the header is chosen there. Call createPreviewDialog before
 * initPreviewPager, which looks up the pager and arrow buttons inside dialog.
 */
public class PreviewDialogView extends RelativeLayout {

	protected ViewPager viewPager;
	protected net.obvolio.photogo.adapter.StorePreviewAdapter adapter;
	protected Dialog dialog;
	
	/**
	 * Set by the item-select listener to the tapped key. selectedItem becomes the JSON entry whose
	 * key_id matches, and keeps its previous value if none matches.
	 */
	public String selectedKey;
	public JSONObject selectedItem;
	
	String storeType;
	boolean proPurchased;
	protected ArrayList <String> previewKeys = new ArrayList <String> ();
    HashMap <String, String> keyCache = new HashMap <> ();
	ImageView nextButton, lastButton;
	/**
	 * createPreviewDialog reads these to size the window. Nothing in this class assigns them, so
	 * they must be set before it runs or they stay 0.
	 */
	protected int dialogWidth, dialogHeight;
	/**
	 * Screen mode code. getAccentColor and getHeaderDrawable treat 0 as unset and fall back to the
	 * edit defaults.
	 */
	protected int forWhat;
	/**
	 * Used only for paid items. Nothing here assigns it, so it must be set before a paid item is
	 * tapped.
	 */
	protected com.anjlab.android.iab.v3.BillingProcessor billingProcessor;
	
	public void showProgress () {
		// Any exception from showing is swallowed, so the call does nothing when the dialog cannot
		// be shown. hideProgress does the same for dismiss.
		try {
			progressDialog.show ();
		} catch (Exception e) {
			
		}
	}
	
	public void hideProgress () {
		try {
			progressDialog.dismiss ();
		} catch (Exception e) {
			
		}
	}
	
	public void setStoreType (String type) {
		storeType = type;
	}
	
	public void setForWhat(int mode) {
		forWhat = mode;
	}
	
	protected void createPreviewDialog() {
		dialog = new Dialog (context);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setContentView (R.layout.preview_dialog);
		dialog.setCanceledOnTouchOutside (false);
		// Width is dialogWidth and height is 80% of dialogHeight, truncated to an int; for
		// example, a dialogHeight of 1000 gives 800.
		dialog.getWindow ().setLayout (dialogWidth, (int) (dialogHeight*0.8f));
		// A transparent window background leaves only the content layout visible.
		dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (getResources ().getColor (R.color.transparent)));
		
		nextButton = (ImageView) dialog.findViewById (R.id.next_btn);
		lastButton = (ImageView) dialog.findViewById (R.id.last_btn);
		
		dialog.findViewById (R.id.PreviewPagerLayout).setBackground (getHeaderDrawable ());
		
		lastButton.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick (View view) {
				// The pager moves first and the new position is read afterward. At page 0 the back
				// arrow hides, and the next arrow is shown because a step back always leaves a
				// later page.
				showPreviousPreview ();
				
				if (viewPager.getCurrentItem () == 0)
					lastButton.setVisibility (View.INVISIBLE);
				nextButton.setVisibility (View.VISIBLE);
			}
		});
		nextButton.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick (View view) {
				// After stepping forward, reaching index count - 1 hides the next arrow; with 3
				// items, landing on index 2 hides it. The back arrow is shown since a page now
				// lies before.
				showNextPreview ();
				
				if (viewPager.getCurrentItem () == (adapter.getCount () - 1))
					nextButton.setVisibility (View.INVISIBLE);
				lastButton.setVisibility (View.VISIBLE);
			}
		});
	}
	
	AdManager adHelper;
	
	void initAdHelper () {
		adHelper = new AdManager (context);
		// context is cast to Activity, so this view must be built with an Activity context
		// whenever ads are set up.
		adHelper.initDialogs ((Activity) context);
	}
	
	protected void initPreviewPager (final JSONArray jsonArray, final String type, int forWhat) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// Pro status is read once per call, so a purchase made later is not seen until the pager
		// is built again.
		proPurchased = mPreferences.getBoolean ("isProPurchased", false);

		int accentColor = getAccentColor ();
		
        adapter = new StorePreviewAdapter (context, jsonArray, dialog, type, forWhat, accentColor);
		
		// With no items, both arrows are hidden.
		if (adapter.getCount () == 0) {
			nextButton.setVisibility (View.INVISIBLE);
			lastButton.setVisibility (View.INVISIBLE);
		}
		// Resolves the tapped key to its JSON entry and then acts on that entry's price_type.
		// Values other than free, purchased, paid and video do nothing.
		net.obvolio.photogo.adapter.StorePreviewAdapter.ItemSelectListener l = new net.obvolio.photogo.adapter.StorePreviewAdapter.ItemSelectListener () {

			@Override
			public void onItemSelected(String key) {
				selectedKey = key;
				try {
                    // A linear scan that stops at the first entry whose key_id equals the key.
                    // Entries that fail to parse are logged and skipped.
                    for (int i=0; i<jsonArray.length (); i++) {
                        try {
                            JSONObject jsonObj = jsonArray.getJSONObject (i);

                            if (jsonObj.getString ("key_id").equals (selectedKey)) {
                                selectedItem = jsonObj;
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                    }

                    String type2 = selectedItem.getString ("price_type");

                    // Free and already purchased items download at once through the adapter.
                    if (type2.equals ("free") || type2.equals ("purchased")) {
                        adapter.startDownload (selectedKey);
                    } else if (type2.equals ("paid")) {
                            // The product id joins the store type and key with a dot; type
                            // stickers with key abc gives stickers.abc.
                            billingProcessor.purchase ((Activity) context, type+"."+selectedItem.getString ("key_id"));
                    } else if (type2.equals ("video")) {
                        // Pro users get video items without watching an ad. adHelper is not used
                        // on this path, which matters because it is created only for non-pro
                        // users.
                        if (proPurchased) {
                            adapter.startDownload (selectedKey);
                        } else {
                            // The rewarded ad is a static shared by all instances. The first video
                            // tap creates it, starts loading it and shows the loading dialog while
                            // it loads.
                            if (AdManager.rewardedAd == null) {
                                AdManager.rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance (context);

                                adHelper.loadRewardedAd (AdManager.rewardedAd);
                                // The reward listener is built with this adapter and key, so the
                                // callback relates to the item just tapped.
                                AdManager.rewardedAd.setRewardedVideoAdListener (adHelper.createRewardListener (AdManager.rewardedAd, adapter, selectedKey));

                                AdManager.isRewardAdShowing = true;
                                AdManager.showLoadingDialog ();
                            } else {
                                // Later taps reuse the shared ad, but replace its listener so that
                                // it targets the newly tapped key before the ad is shown or
                                // reloaded.
                                AdManager.rewardedAd.setRewardedVideoAdListener (adHelper.createRewardListener (AdManager.rewardedAd, adapter, selectedKey));

                                // isRewardAdShowing is true while the loading dialog waits, and
                                // false when show() is called straight away.
                                if (AdManager.rewardedAd.isLoaded ()) {
                                    AdManager.dismissLoadingDialog ();

                                    AdManager.isRewardAdShowing = false;
                                    AdManager.rewardedAd.show ();
                                } else {
                                    adHelper.loadRewardedAd (AdManager.rewardedAd);

                                    AdManager.isRewardAdShowing = true;
                                    AdManager.showLoadingDialog ();
                                }
                            }
                        }
                    }
				} catch (JSONException e1) {
					e1.printStackTrace ();
				}
			}
		};
		adapter.setItemSelectListener (l);
		adapter.setRemoveAdsListener (new StorePreviewAdapter.RemoveAdsListener () {

			@Override
			public void onRemoveAdsClicked() {
				Intent SubscribeIntent = new Intent (context, SubscribeActivity.class);
				context.startActivity (SubscribeIntent);
			}
		});
		viewPager = (ViewPager) dialog.findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		// Runs on every scroll frame and recomputes both arrows from the current item, so swipes
		// keep them in step as the arrow taps do.
		viewPager.addOnPageChangeListener (new ViewPager.SimpleOnPageChangeListener () {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				 if (viewPager.getCurrentItem () == adapter.getCount () - 1) {
					nextButton.setVisibility (View.INVISIBLE);
				} else {
					nextButton.setVisibility (View.VISIBLE);
				}
				 
				if (viewPager.getCurrentItem () == 0) {
					lastButton.setVisibility (View.INVISIBLE);
				} else {
					lastButton.setVisibility (View.VISIBLE);
				}
			}
		});
		if (!proPurchased) {
			// The ad helper exists only when pro was not purchased; otherwise adHelper stays null.
			initAdHelper ();
		}
	}

	public void showNextPreview () {
		// At the last page the target equals getCount(), which ViewPager clamps to the last index,
		// so the page does not change.
		if (viewPager.getCurrentItem () < adapter.getCount ())
			viewPager.setCurrentItem (viewPager.getCurrentItem () + 1);
	}
	
	public void showPreviousPreview () {
		if (viewPager.getCurrentItem () > 0)
			viewPager.setCurrentItem (viewPager.getCurrentItem () - 1);
	}
	
	// stickers and backgrounds take the color of the screen given by forWhat
	private int getAccentColor () {
		// Defaults to the edit color when storeType is null or empty, when forWhat is 0, or when
		// no branch matches. For example, stickers with forWhat 67 gives the collage color, while
		// filters ignores forWhat.
		int color = context.getResources ().getColor (R.color.EditColor);
		// Because forWhat 0 skips the whole block, even types that ignore forWhat, such as pips,
		// fall back to the default then.
		if (storeType != null && !storeType.equals ("") && forWhat != 0) {
			if (storeType.equals ("stickers") || storeType.equals ("backgrounds")) {
				if (forWhat == 67) {
					color = context.getResources ().getColor (R.color.CollageColor);
				} else if (forWhat == 62) {
					color = context.getResources ().getColor (R.color.ScrapbookColor);
				} else if (forWhat == 64) {
					color = context.getResources ().getColor (R.color.EditColor);
				} else if (forWhat == 66) {
					color = context.getResources ().getColor (R.color.PIPColor);
				} else if (forWhat == 68) {
					color = context.getResources ().getColor (R.color.GifColor);
				} else if (forWhat == 65) {
					color = context.getResources ().getColor (R.color.PosterColor);
				}
			} else if (storeType.equals ("pips")) {
				color = context.getResources ().getColor (R.color.PIPColor);
			} else if (storeType.equals ("frames")) {
				color = context.getResources ().getColor (R.color.PosterColor);
			} else if (storeType.equals ("borders")) {
				color = context.getResources ().getColor (R.color.CollageColor);
			} else if (storeType.equals ("filters")) {
				color = context.getResources ().getColor (R.color.FiltersColor);
			} else if (storeType.equals ("overlays")) {
				color = context.getResources ().getColor (R.color.OverlaysColor);
			} else if (storeType.equals ("gifs")) {
				color = context.getResources ().getColor (R.color.GifColor);
			}
		}
		return color;
	}
	
	/**
	 * Uses the same branches as getAccentColor, with header images in place of colors. Frames
	 * reuses the poster header and borders the collage one, so both methods must be changed
	 * together when a type is added.
	 */
	private Drawable getHeaderDrawable () {
		Drawable	returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_edit);
		if (storeType != null && !storeType.equals ("") && forWhat != 0) {
			if (storeType.equals ("stickers") || storeType.equals ("backgrounds")) {
				if (forWhat == 67) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_collage);
				} else if (forWhat == 62) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_scrapbook);
				} else if (forWhat == 64) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_edit);
				} else if (forWhat == 66) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_pips);
				} else if (forWhat == 68) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_gifs);
				} else if (forWhat == 65) {
					returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_poster);
				}
			} else if (storeType.equals ("pips")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_pips);
			} else if (storeType.equals ("frames")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_poster);
			} else if (storeType.equals ("borders")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_collage);
			} else if (storeType.equals ("filters")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_filter);
			} else if (storeType.equals ("overlays")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_overlays);
			} else if (storeType.equals ("gifs")) {
				returnDrawable = context.getResources ().getDrawable (R.drawable.store_header_gifs);
			}
		}
		return returnDrawable;
	}
	
	Context context;
	
	com.afollestad.materialdialogs.MaterialDialog progressDialog;
	
	public PreviewDialogView (Context context) {
		super (context);

		this.context = context;
		
		// An indeterminate (progress(true, 0)) light-themed loading dialog, built once here so
		// that showProgress and hideProgress can reuse it.
		progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder (this.context).title (R.string.loading).content (R.string.please_wait).progress (true, 0).theme(com.afollestad.materialdialogs.Theme.LIGHT).build ();
	}
	
}
