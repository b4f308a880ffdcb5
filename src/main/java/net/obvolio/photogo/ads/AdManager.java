/*
 * Builds and runs the app's ads: a static loading dialog, a try-again dialog, a listener that
 * drives the rewarded-video flow, and banner, native and interstitial ads. For a rewarded video,
 * initDialogs must run first so both dialogs exist. The listener from createRewardListener then
 * shows the ad once it loads while isRewardAdShowing is true, passes the reward to
 * StorePreviewAdapter.startDownload, and on close reloads the ad and attaches a fresh listener.
 * Static fields carry the rewarded state and the loading dialog across every AdManager, while the
 * instance context feeds banner and native loading.
 */
package net.obvolio.photogo.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.StorePreviewAdapter;

public class AdManager {

    public MaterialDialog tryAgainDialog;

    public static boolean isInterstitialShown = false;

    public static boolean isAdLoaded = false;

    public static RewardedVideoAd rewardedAd;

    /**
     * Gates the rewarded flow: onRewardedVideoAdLoaded shows the ad only while this is true.
     * Within this class it is only ever cleared, on cancel, reward, close, leaving the app or a
     * failed load.
     */
    public static boolean isRewardAdShowing = false;

    /**
     * Shared by every AdManager because it is static; each initDialogs call replaces it with a
     * dialog bound to the newest activity.
     */
    public static MaterialDialog loadingDialog;

    Context context;
    Activity activity;

    /**
     * Any exception is swallowed, so calling this before initDialogs, while loadingDialog is still
     * null, shows nothing instead of crashing.
     */
    public static void showLoadingDialog() {
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Checks for null and isShowing first, so any listener path can call it, even when the dialog
     * was never shown.
     */
    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Must run before the reward listener fires, because its callbacks use both dialogs.
     * cancelable(false) blocks back and outside taps, so the Cancel button is the way to leave the
     * loading dialog.
     */
    public void initDialogs(Activity activity) {
        this.activity = activity;

        loadingDialog = new MaterialDialog.Builder(activity)
                .title(R.string.loading)
                .content(R.string.loading_ad_video_please_wait)
                .progress(true, 0)
                .theme(Theme.LIGHT)
                .negativeText(activity.getResources().getString(R.string.cancel))
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancelling clears isRewardAdShowing, so onRewardedVideoAdLoaded below will no
                    // longer act when a load completes.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        isRewardAdShowing = false;
                        dismissLoadingDialog();
                    }
                })
                .build();

        // The reward listener shows this only when a load fails with no fill; OK just dismisses
        // it.
        tryAgainDialog = new MaterialDialog.Builder(activity)
                .title(R.string.try_again_later)
                .content(R.string.try_again_later_message)
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }


    /**
     * Only stores the context; the dialogs are built later by initDialogs.
     */
    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Each callback captures the same ad, adapter and item name, so all of them act on one store
     * item, and a closed ad builds its new listener from these same three values.
     */
    public RewardedVideoAdListener createRewardListener(final RewardedVideoAd rewardedVideoAd, final StorePreviewAdapter adapter, final String itemName) {
        return new RewardedVideoAdListener() {
            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                // The download starts as soon as the reward is granted, independent of
                // onRewardedVideoCompleted, which does nothing.
                adapter.startDownload(itemName);
                isRewardAdShowing = false;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // A load that finishes after the user pressed Cancel finds the flag false, so the
                // ad stays loaded but is not shown.
                if (isRewardAdShowing) {
                    dismissLoadingDialog();
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Requests the next rewarded video right away and re-attaches a new listener for
                // the same item, so a later show does not need a new load request.
                loadRewardedAd(rewardedVideoAd);
                rewardedVideoAd.setRewardedVideoAdListener(createRewardListener(rewardedVideoAd, adapter, itemName));
                isRewardAdShowing = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                isRewardAdShowing = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // error on load

                dismissLoadingDialog();
                isRewardAdShowing = false;

                // Only a no-fill error shows the try-again dialog; network and other errors just
                // close the loading dialog with no message.
                if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
                    tryAgainDialog.show();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        };
    }

    /**
     * One Vungle extras bundle, built from both placement IDs, is attached for both the rewarded
     * and the interstitial Vungle adapters, so either mediation adapter receives both IDs in this
     * single request.
     */
    public void loadRewardedAd(RewardedVideoAd rewardedAd) {
        String[] placementIds = new String[]{"YOUR_VUNGLE_REWARDED_PLACEMENT_ID", "YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID"};
        Bundle bundle = new com.vungle.mediation.VungleExtrasBuilder(placementIds).build();

        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new com.google.android.gms.ads.AdRequest.Builder()
                .addNetworkExtrasBundle(VungleAdapter.class, bundle)
                .addNetworkExtrasBundle(VungleInterstitialAdapter.class, bundle)
                .build());
    }

    /**
     * Exceptions thrown by loadAd are swallowed, so the view is returned even then, and the caller
     * must add it to a layout for it to appear. SMART_BANNER sizes the banner to the screen width.
     */
    public AdView createBannerAd(String adUnitId) {
        AdView adView = new AdView(this.context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);

        try {
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (Exception e) {
        }

        return adView;
    }

    /**
     * Asset views must be registered on the UnifiedNativeAdView and filled before setNativeAd at
     * the end binds the ad to them. The headline is set without a null check. Other missing text
     * assets and the rating become INVISIBLE and keep their space, while a missing icon becomes
     * GONE so the layout closes up around it.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }


        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // The callback only forwards onVideoEnd to the default implementation, so video ads play
        // with no extra handling.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }

            });
        }
    }

    /**
     * Nothing is added to the container until an ad loads; on load the given adView is filled and
     * appended, and a failed load leaves the container unchanged.
     */
    public void loadNativeAd(String adId, final LinearLayout container, final UnifiedNativeAdView adView) {
        com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(this.context, adId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                populateNativeAdView(unifiedNativeAd, adView);

                container.addView(adView);
            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        })
                .withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                        .build())
                .build();


        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }


    /**
     * Loads at once and shows itself from onAdLoaded, so the ad appears as soon as it is ready
     * without the caller invoking show. The request is kept in the public adRequest field.
     */
    public InterstitialAd createInterstitialAd(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        return interstitialAd;
    }

    public com.google.android.gms.ads.AdRequest adRequest;
}
