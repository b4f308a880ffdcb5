package net.obvolio.photogo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

import net.obvolio.photogo.R;
import net.obvolio.photogo.ads.AdManager;
import net.obvolio.photogo.components.BackgroundComponent;
import net.obvolio.photogo.components.PaintComponent;
import net.obvolio.photogo.components.StickerDuplicateListener;
import net.obvolio.photogo.components.StickersComponent;
import net.obvolio.photogo.components.TextEditView;
import net.obvolio.photogo.drawing.PaintView;
import net.obvolio.photogo.util.ImageUtils;

/**
 * Base of DashActivity, CollageActivity and PipActivity. onCreate fills the sizes, preferences,
 * billing processor and exit dialog that the subclasses read right after super.onCreate, and
 * touches no view; the subclasses assign the views and panels below.
 */
public abstract class ContainerActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    public int screenWidth, screenHeight, displayWidth, displayHeight, canvasWidth, canvasHeight, baseWidth;
    // dpUnit is pixels per dp; decodeDensity is the density int ImageUtils.loadScaledBitmap takes.
    public int dpUnit, decodeDensity;
    // The display size, handed to the panels.
    public Point displaySize;
    public Context activityContext;
    public SharedPreferences prefs;
    public boolean adsDisabled;
    // The billing processor, handed to the stickers and background panels.
    public BillingProcessor imageLoader;
    public MaterialDialog exitDialog, progressDialog;
    public RelativeLayout rootLayout, outerRootLayout, collageRoot, adLayout;
    public StickerView stickerView;
    public PaintView paintView;
    public StickersComponent stickersComponent;
    public PaintComponent paintComponent;
    public TextEditView textComponent;
    public BackgroundComponent backgroundComponent;
    public TextSticker currentSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displaySize = ImageUtils.getDisplaySize(getWindowManager().getDefaultDisplay());
        displayWidth = screenWidth = displaySize.x;
        displayHeight = screenHeight = displaySize.y;
        dpUnit = (int) getResources().getDisplayMetrics().density;
        decodeDensity = dpUnit;
        activityContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsDisabled = prefs.getBoolean("isProPurchased", false);
        imageLoader = new BillingProcessor(this, null, this);
        exitDialog = new MaterialDialog.Builder(this)
                .content(R.string.exit_editor)
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build();
    }

    // A pack bought in a panel's preview shows there as purchased, to download as a free one
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.startsWith("stickers."))
            stickersComponent.reloadStickers(productId.substring("stickers.".length()));
        else if (productId.startsWith("backgrounds."))
            backgroundComponent.reloadBackgrounds(productId.substring("backgrounds.".length()));
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(getApplicationContext(), R.string.purchase_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!imageLoader.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Makes root the canvas: a display-wide square in the middle of its parent.
     */
    public void setupRootLayout(RelativeLayout root) {
        canvasWidth = displayWidth;
        canvasHeight = displayWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.setLayoutParams(params);
    }

    /**
     * Gives the stickers their corner icons: delete, zoom, flip and duplicate.
     */
    public void initStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon duplicateIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_duplicate_white_18dp), BitmapStickerIcon.LEFT_BOTTOM);
        duplicateIcon.setIconEvent(new StickerDuplicateListener());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, duplicateIcon));
    }

    public void showStickersComponent() {
        stickersComponent.setVisibility(View.VISIBLE);
        stickersComponent.bringToFront();
    }

    /**
     * Opens the stickers panel with its tools (the fade slider) working on this sticker.
     */
    public void editDrawableSticker(DrawableSticker sticker) {
        showStickersComponent();
        stickersComponent.setCurrentSticker(sticker);
    }

    /**
     * A failed load (no fill) leaves adLayout empty and the screen goes on.
     */
    public void loadBannerAd(String adUnitId, RelativeLayout layout) {
        layout.addView(new AdManager(this).createBannerAd(adUnitId));
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void clearChildrenBackground(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) layout.getChildAt(i).setBackgroundResource(0);
    }

    /**
     * Draws the canvas (the sticker view's parent, which also holds the paint view) into a bitmap,
     * saves it to the gallery with the settings' type, quality and size, and opens ShareActivity
     * on the saved file. photo_quality 0..4 is 60..100 %, photo_size 0..2 is a width of 640, 1080
     * or 1600 px and 3 the canvas size.
     */
    public void saveImage() {
        View canvasView = (View) stickerView.getParent();
        Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        // The picture is saved on white, as the screen shows it, without the selected sticker's
        // border and icons.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        stickerView.setShowBorder(false);
        stickerView.setShowIcons(false);
        canvasView.draw(canvas);
        stickerView.setShowBorder(true);
        stickerView.setShowIcons(true);
        int width = new int[]{640, 1080, 1600, 0}[prefs.getInt("photo_size", 3)];
        if (width > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        String ext = getResources().getStringArray(R.array.photoTypeValues)[prefs.getInt("photo_type", 0)];
        String path = ImageUtils.saveBitmapToGallery(this, bitmap, 60 + 10 * prefs.getInt("photo_quality", 3), prefs.getBoolean("save_on_share", false), ext);
        if (path == null) {
            Toast.makeText(this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("image_uri", path);
        intent.putExtra("screen_width", screenWidth);
        startActivity(intent);
    }
}
