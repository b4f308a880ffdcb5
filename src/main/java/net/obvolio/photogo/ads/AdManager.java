package net.obvolio.photogo.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.i;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.reward.c_2;
import com.google.android.gms.ads.reward.d_2;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.StorePreviewAdapter;

/**
 * The reward state, rewardedAd and loadingDialog are static, so all AdManager instances share
 * them. Each call to initDialogs replaces loadingDialog.
 */
public class AdManager {

    public f tryAgainDialog;

    public static boolean isInterstitialShown = false;

    public static boolean isAdLoaded = false;

    public static c_2 rewardedAd;

    public static boolean isRewardAdShowing = false;

    public static f loadingDialog;

    Context context;
    Activity activity;

    /**
     * Any exception is swallowed, including the one raised when initDialogs has not yet created
     * the dialog.
     */
    public static void showLoadingDialog() {
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing.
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
     * Must run before any reward listener reports an error, because the error path shows
     * tryAgainDialog.
     */
    public void initDialogs(Activity activity) {
        this.activity = activity;

        loadingDialog = new f.a_2(activity)
                .a(R.string.loading)
                .d(R.string.loading_ad_video_please_wait)
                .a(true, 0)
                .a(i.LIGHT)
                .d(activity.getResources().getString(R.string.cancel))
                .a(false)
                .b(new f.j() {
                    // Cancelling clears isRewardAdShowing, so J_ below will no longer act when a
                    // load completes.
                    @Override
                    public void a(f dialog, b_2 which) {
                        isRewardAdShowing = false;
                        dismissLoadingDialog();
                    }
                })
                .c();

        tryAgainDialog = new f.a_2(activity)
                .a(R.string.try_again_later)
                .d(R.string.try_again_later_message)
                .a(i.LIGHT)
                .h(R.string.ok)
                .a(new f.j() {
                    @Override
                    public void a(f dialog, b_2 which) {
                        dialog.dismiss();
                    }
                })
                .c();
    }


    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Binds a rewarded video to one store item; the reward callback starts downloading itemName.
     */
    public d_2 createRewardListener(final c_2 rewardedVideoAd, final StorePreviewAdapter adapter, final String itemName) {
        return new d_2() {
            @Override
            public void a(com.google.android.gms.ads.reward.b_2 rewardItem) {
                adapter.startDownload(itemName);
                isRewardAdShowing = false;
            }

            // Acts only while isRewardAdShowing is still set, i.e. the user has not cancelled the
            // loading dialog.
            @Override
            public void J_() {
                if (isRewardAdShowing) {
                    dismissLoadingDialog();
                    rewardedVideoAd.b();
                }
            }

            @Override
            public void K_() {

            }

            @Override
            public void L_() {

            }

            // Reloads the ad and attaches a fresh listener bound to the same adapter and item,
            // then clears the waiting state.
            @Override
            public void M_() {
                loadRewardedAd(rewardedVideoAd);
                rewardedVideoAd.a(createRewardListener(rewardedVideoAd, adapter, itemName));
                isRewardAdShowing = false;
            }

            @Override
            public void N_() {
                isRewardAdShowing = false;
            }

            // Every error ends the waiting state, but only code 3 shows the try-again dialog.
            @Override
            public void c_(int i) {
                // error on load

                dismissLoadingDialog();
                isRewardAdShowing = false;

                if (i == 3) {
                    tryAgainDialog.show();
                }
            }

            @Override
            public void e() {

            }
        };
    }

    /**
     * One bundle holding both Vungle placement ids is passed to both Vungle adapters.
     */
    public void loadRewardedAd(c_2 rewardedAd) {
        String[] placementIds = new String[]{"YOUR_VUNGLE_REWARDED_PLACEMENT_ID", "YOUR_VUNGLE_INTERSTITIAL_PLACEMENT_ID"};
        Bundle bundle = new com.vungle.mediation.c_2(placementIds).a();

        rewardedAd.a("YOUR_REWARDED_AD_UNIT_ID", new com.google.android.gms.ads.c_2.a_2()
                .a(VungleAdapter.class, bundle)
                .a(VungleInterstitialAdapter.class, bundle)
                .a());
    }

    /**
     * Exceptions from the load call are swallowed. The view is returned whether or not loading
     * started.
     */
    public e_2 createBannerAd(String adUnitId) {
        e_2 adView = new e_2(this.context);
        adView.setAdSize(com.google.android.gms.ads.d_2.g);
        adView.setAdUnitId(adUnitId);

        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

        try {
            adView.a(adRequest);
        } catch (Exception e) {
        }

        return adView;
    }

    /**
     * The ad layout must contain all nine ids used here, with matching view types. The casts below
     * expect TextView, ImageView and RatingBar.
     */
    private void populateNativeAdView(j nativeAd,
                                      UnifiedNativeAdView adView) {
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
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

        ((TextView) adView.getHeadlineView()).setText(nativeAd.a());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }


        // Unlike the other optional assets, a missing icon uses GONE and gives up its space
        // instead of leaving a gap.
        if (nativeAd.d() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.d().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.i() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.i());
        }


        if (nativeAd.h() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.h());
        }

        if (nativeAd.g() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.g().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.f() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.f());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called only after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

        k vc = nativeAd.j();

        if (vc.b()) {
            vc.a(new k.a_2() {
                @Override
                public void d() {
                    super.d();
                }

            });
        }
    }

    /**
     * adView is added to container only when an ad arrives; a failed load leaves the container
     * unchanged.
     */
    public void loadNativeAd(String adId, final LinearLayout container, final UnifiedNativeAdView adView) {
        com.google.android.gms.ads.b_2.a_2 builder = new com.google.android.gms.ads.b_2.a_2(this.context, adId);

        com.google.android.gms.ads.b_2 adLoader;
        adLoader = builder.a(new j.a_2() {
            @Override
            public void a(j unifiedNativeAd) {

                populateNativeAdView(unifiedNativeAd, adView);

                container.addView(adView);
            }
        }).a(new com.google.android.gms.ads.a_2() {
            // Load failures are ignored, so nothing is added.
            @Override
            public void a(int errorCode) {
            }
        })
                .a(new com.google.android.gms.ads.formats.c_2.a_2()
                        .a())
                .a();


        adLoader.a(new com.google.android.gms.ads.c_2.a_2().a());
    }


    public h createInterstitialAd(Activity activity) {
        h interstitialAd = new h(activity);
        interstitialAd.a("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Stores the request in the shared field, replacing the one from any earlier call.
        adRequest = new com.google.android.gms.ads.c_2.a_2().a();

        interstitialAd.a(adRequest);

        interstitialAd.a(new com.google.android.gms.ads.a_2() {

            @Override
            public void c() {

            }

            @Override
            public void a(int errorCode) {

            }

            @Override
            public void a() {
                interstitialAd.a();
            }
        });

        return interstitialAd;
    }

    public com.google.android.gms.ads.c_2 adRequest;
}
