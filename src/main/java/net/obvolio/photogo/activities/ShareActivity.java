/*
 * Shows a preview of a saved image file, offers buttons that send it to one named app or through
 * the system chooser, and shows ads to users without the pro flag. The file path from the intent
 * is turned once into a FileProvider content Uri, shareUri, which every share action attaches as
 * EXTRA_STREAM. Sharing to one app first checks that its package is installed, then shows a
 * progress dialog, starts an ACTION_SEND limited to that package and hides the dialog again.
 * showBigPhoto and goHome take a single View parameter, matching the android:onClick handler
 * signature.
 */
package net.obvolio.photogo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import net.obvolio.photogo.R;
import net.obvolio.photogo.ads.AdManager;

public class ShareActivity extends AdsActivity {
    //UI
    ImageView instagramBtn;
    ImageView facebookBtn;
    ImageView messengerBtn;
    ImageView snapchatBtn;
    ImageView whatsappBtn;
    ImageView twitterBtn;
    ImageView otherBtn;
    ImageView linkedinBtn;
    ImageView viberBtn;
    ImageView googlePlusBtn;

    ImageView backBtn;

    /**
     * File system path of the image, read as a String from the image_uri extra; Glide loads it
     * directly and FileProvider wraps it.
     */
    private String imagePath;
    private boolean isGif;
    Context context;
    AdManager adHelper;
    InterstitialAd interstitialAd;
    MaterialDialog progressDialog;

    /**
     * Read once from the isProPurchased preference in onCreate; true skips all ad setup.
     */
    boolean isPro;

    /**
     * Width passed in by the caller and used only to size the preview; 0 when the extra is
     * missing.
     */
    int screenWidth;

    Uri shareUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        context = getApplicationContext();
        isPro = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isProPurchased", false);
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);

        Bundle extras = getIntent().getExtras();
        // Requires extras with image_uri: without them getExtras() or new File throws inside
        // onCreate.
        imagePath = extras.getString("image_uri");
        // getUriForFile needs a FileProvider declared with this same authority and a path config
        // that covers the file, or it throws.
        shareUri = FileProvider.getUriForFile(ShareActivity.this,
                "net.obvolio.photogo",
                new File(imagePath));

        isGif = extras.getBoolean("is_gif", false);
        screenWidth = extras.getInt("screen_width");

        TextView removeAds = (TextView) findViewById(R.id.RemoveAdsBtn);
        removeAds.setSelected(true);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent proIntent = new Intent(ShareActivity.this, SubscribeActivity.class);
                startActivity(proIntent);
            }
        });

        // Preview height is the screen width divided by 2.5; for example, 1080 px wide gives (int)
        // 432.0 = 432 px.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (screenWidth / 2.5f)));

        // Load errors are ignored, leaving the preview blank rather than closing the screen.
        try {
            Glide.with(context).load(imagePath).into(imageView);
        } catch (Exception ex) {

        }

        instagramBtn = (ImageView) findViewById(R.id.share_instagram_btn);
        facebookBtn = (ImageView) findViewById(R.id.share_facebook_btn);
        linkedinBtn = (ImageView) findViewById(R.id.share_linkedin_btn);
        whatsappBtn = (ImageView) findViewById(R.id.share_whatsapp_btn);
        messengerBtn = (ImageView) findViewById(R.id.share_messenger_btn);
        otherBtn = (ImageView) findViewById(R.id.share_other_btn);
        snapchatBtn = (ImageView) findViewById(R.id.share_snapchat_btn);
        twitterBtn = (ImageView) findViewById(R.id.share_twitter_btn);
        googlePlusBtn = (ImageView) findViewById(R.id.share_googleplus_btn);
        viberBtn = (ImageView) findViewById(R.id.share_viber_btn);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each app button passes a fixed package name to shareToPackage, which checks that the
        // package is installed first.
        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.instagram.android");

            }
        });

        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.whatsapp");
            }
        });

        snapchatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.snapchat.android");
            }
        });

        messengerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.facebook.orca");
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.facebook.katana");
            }
        });

        linkedinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.linkedin.android");
            }
        });

        googlePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.google.android.apps.plus");
            }
        });

        viberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.viber.voip");
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPackage("com.twitter.android");
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(Intent.createChooser(intent, "Share Photo"));
            }
        });

        adHelper = new AdManager(context);

        // Pro users skip all ad setup, including initDialogs, so interstitialAd stays null for them.
        if (!isPro) {
            // Dialog setup runs first, then AdManager's static isInterstitialShown flag is reset
            // before the interstitial is created.
            adHelper.initDialogs(this);

            AdManager.isInterstitialShown = false;
            interstitialAd = adHelper.createInterstitialAd(ShareActivity.this);

            LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
            // The native ad view is inflated without a parent; loadNativeAd receives both it and
            // the ad_layout container.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.admob_native_ad, null);
            adHelper.loadNativeAd("ca-app-pub-0000000000000000/0000000000", adLayout, adView);
        }
    }

    public void showBigPhoto(View view) {
        // Shows the image in a title-less dialog with a transparent background; tapping the image
        // dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        RelativeLayout layout = new RelativeLayout(this);
        ImageView photoView = new ImageView(this);

        try {
            // As with the preview, a load error is ignored and the dialog simply shows no image.
            Glide.with(context).load(imagePath).into(photoView);
        } catch (Exception ex) {

        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        photoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        layout.addView(photoView);
        dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void shareToPackage(String packageName) {
        // When the package is missing this only shows a toast, so no progress dialog opens in that
        // case.
        if(!isAppInstalled(packageName)){
            Toast.makeText(context, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }

        // onPreExecute and onPostExecute both run on the main thread and doInBackground returns at
        // once, so the effect is: show the dialog, then on a later main-thread pass send the
        // intent and hide it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                sharePhoto(aVoid);
            }

            protected void sharePhoto(Void aVoid){
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("image/*");
                    // Grants the receiving app read access to the content Uri, which FileProvider
                    // does not otherwise open to other apps.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // setPackage restricts delivery to that app; if it has no matching activity,
                    // startActivity throws and the catch hides the dialog and shows a toast.
                    i.setPackage(packageName);

                    startActivity(i);

                    hideProgress();
                }
                catch (Exception ex){
                    hideProgress();
                    Toast.makeText(getApplicationContext(), R.string.cannot_share_this_photo_to_this_app, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    public void goHome(View view) {
        // Starts this app's launcher activity with CLEAR_TOP, so if that activity is already in
        // the task, the screens above it are removed; this screen then finishes.
        Intent LaunchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(LaunchIntent);
        finish();
    }

    private boolean isAppInstalled(String packageName) {
        boolean installed;
        try {
            // Installed means the package manager knows the name; NameNotFoundException is the
            // only signal that it is not installed.
            getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void showProgress(){
        // Builds a fresh indeterminate dialog on each call; autoDismiss(false) keeps it open until
        // hideProgress, and the field keeps only the latest one.
        progressDialog = new MaterialDialog.Builder(ShareActivity.this)
                .progress(true, 0)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .show();
    }

    public void hideProgress(){
        // The null check covers hideProgress running before any showProgress call.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
