/*
 * Runs the main photo editor screen. It reads colours, title, store type and purpose from the
 * launching intent, adds sticker, paint, text and background panels above the action bar, and
 * waits for the first global layout to measure the canvas before decoding the image off the main
 * thread. The decoded picture is held as working, original, half-size thumbnail and blurred
 * bitmaps, which rotate and flip transform together. Filter, overlay, adjust and crop edits run in
 * other activities; their result URIs return through onActivityResult and are decoded again.
 * Action buttons close all panels before opening their own, and back closes an open panel before
 * offering exit.
 */
package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import net.obvolio.photogo.R;
import net.obvolio.photogo.app.PatternResources;
import net.obvolio.photogo.components.BackgroundComponent;
import net.obvolio.photogo.components.PaintComponent;
import net.obvolio.photogo.components.StickersComponent;
import net.obvolio.photogo.components.TextEditView;
import net.obvolio.photogo.drawing.PaintView;
import net.obvolio.photogo.util.ImageBlur;
import net.obvolio.photogo.util.ImageTouchListener;
import net.obvolio.photogo.util.ImageUtils;
import net.obvolio.photogo.views.MaskableFrameLayout;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Uses members it does not declare, such as rootLayout, outerRootLayout, displayWidth,
 * displaySize, dpUnit, stickerView, paintView, the four components, exitDialog, showView, hideView
 * and saveImage, so they come from ContainerActivity.
 */
public class DashActivity extends ContainerActivity {
    final String TAG = "DASH";
    /**
     * colorMode decides what a colour choice does: the swatches apply a border stroke only when it
     * is 5, and the picker treats 5 as border and 3 as text-sticker colour. screenWidth and
     * screenHeight stay 0 until the first global layout measures outerRootLayout.
     */
    int colorMode = 5, screenWidth, screenHeight;
    /**
     * imageUri is the picture passed in the intent and is what cropImage sends. resultUri starts
     * equal to it and is replaced by every returned edit, so filters, overlays and adjust work on
     * the latest result.
     */
    private Uri imageUri, resultUri;
    /**
     * workingBitmap is the scaled decode handed to GPUImage; originalBitmap is the same object
     * after a load until rotate or flip builds new ones; thumbnailBitmap is half size and is the
     * only input to the blur; blurredBitmap is what backView shows.
     */
    private Bitmap originalBitmap, workingBitmap, thumbnailBitmap, blurredBitmap;
    private TextView effectsBtn, backgroundBtn, textBtn, adjustBtn, blurBtn,
            imageConfigBtn, bordersBtn, stickersBtn, leaksBtn, imageSizeBtn, paintBtn;
    public ViewGroup imageSizesContainer, imageSizesLayout;
    TextView sizeOriginalBtn, sizeInstagramSquareBtn, sizeInstagramPortraitBtn, sizeInstagramLandscapeBtn,
            sizeFacebookCoverBtn, sizeInstagramStoryBtn;
    ImageView flipHorizontalBtn, flipVerticalBtn;
    HorizontalScrollView actionsNav;
    MaskableFrameLayout imageLayout;
    /**
     * Image matrix set on imageView. The first load only post-multiplies a scale onto it, while
     * loadPickedImage replaces it with setScale and then adds a centring translation.
     */
    private Matrix imageMatrix = new Matrix();
    LinearLayout.LayoutParams borderButtonParams;
    public ViewGroup actionsLayout, colorsNav, imageConfigNav, bordersNav, slidersLayout;
    LinearLayout bordersLayout;
    /**
     * blurRadius starts at 10 for the first blur and is later taken from the blur slider with a
     * floor of 1. rotation is set to 90 by every rotate and back to 0 by the fit and reset paths.
     */
    private int rotation = 0, blurRadius = 10;
    /**
     * Toggle for setImageToScreen: 1 means the next press fills the frame, 2 means the next press
     * returns to fitting.
     */
    int screenMode = 1;
    SeekBar blurSlider, scaleSlider;
    private ImageView backgroundStoreBtn, stickersStoreBtn, imageScreenBtn, imageCropBtn, imageScaleBtn, imageScaleBtn2;
    GPUImage gpuImage;
    /**
     * Set on the first showBorders call so the border buttons are built only once.
     */
    Boolean bordersLoaded = false;
    /**
     * True once backView shows a blurred bitmap; rotate, flip and a reloaded result refresh
     * backView only when it is set.
     */
    boolean blurApplied = false;
    /**
     * Current aspect mode from the size buttons; 5 is the original-ratio mode. A newly decoded
     * result is re-fitted with this mode.
     */
    int imageMode = 1;
    int primaryColor, secondaryColor;
    String title;
    int strokeColor = Color.BLACK;
    ImageView imageView, backView;
    /**
     * storeType and forWhat choose the action button artwork, and storeType also chooses what
     * runStoreTypeAction opens after the first load.
     */
    String storeType = "", keyId;
    int forWhat = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds save_image_btn, which onOptionsItemSelected routes to saveImage.
        getMenuInflater().inflate(R.menu.menu_dash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes an open panel or shows the exit dialog; the switch then falls
        // through to the save check and to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                handleBackNavigation();
                break;
            }
        }
        if (item.getItemId() == R.id.save_image_btn) {
            saveImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Gives the six size buttons radio-group behaviour: every other button is deselected, then the
     * tapped one is selected.
     */
    private void selectOnlyButton(TextView btn) {
        if (btn != sizeOriginalBtn) sizeOriginalBtn.setSelected(false);
        if (btn != sizeInstagramStoryBtn) sizeInstagramStoryBtn.setSelected(false);
        if (btn != sizeInstagramLandscapeBtn) sizeInstagramLandscapeBtn.setSelected(false);
        if (btn != sizeInstagramPortraitBtn) sizeInstagramPortraitBtn.setSelected(false);
        if (btn != sizeInstagramSquareBtn) sizeInstagramSquareBtn.setSelected(false);
        if (btn != sizeFacebookCoverBtn) sizeFacebookCoverBtn.setSelected(false);
        btn.setSelected(true);
    }

    /**
     * Resizes rootLayout to the chosen aspect and centres it. A ratio whose first value is 0 means
     * the bitmap's own ratio: with displayWidth 1080 and a 1600x1200 bitmap the frame becomes
     * 1080x810; a 900x1600 bitmap with screenHeight 1400 gets 787x1400, and only a width above
     * displayWidth is clamped back to displayWidth.
     */
    private void applyImageSizeMode(int mode) {
        try {
            float[] ratio = ImageUtils.getAspectRatio(mode);
            // In original mode the fit-to-screen and scale buttons are disabled because the frame
            // already matches the image.
            if (ratio[0] == 0) {
                imageMode = 5;
                imageScreenBtn.setEnabled(false);
                imageScaleBtn.setEnabled(false);
                rootLayout.setGravity(Gravity.CENTER);
                int newWidth = displayWidth, newHeight = displayWidth;
                if (workingBitmap.getWidth() >= workingBitmap.getHeight()) {
                    newWidth = displayWidth;
                    newHeight = (int) (displayWidth / (float) workingBitmap.getWidth() * (float) workingBitmap.getHeight());
                } else {
                    newHeight = screenHeight;
                    newWidth = (int) (screenHeight / (float) workingBitmap.getHeight() * (float) workingBitmap.getWidth());
                    if (newWidth > displayWidth) {
                        newWidth = displayWidth;
                        newHeight = (int) (workingBitmap.getHeight() / (float) workingBitmap.getWidth() * displayWidth);
                    }
                }
                RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.setLayoutParams(frameParams);
            } else {
                // Only mode 1 keeps the fit and scale tools usable and marks them selected; any
                // other preset disables and deselects them.
                if (mode == 1) {
                    imageScreenBtn.setEnabled(true);
                    imageScaleBtn.setEnabled(true);
                    imageScaleBtn.setSelected(true);
                    imageScreenBtn.setSelected(true);
                } else {
                    imageScreenBtn.setEnabled(false);
                    imageScaleBtn.setEnabled(false);
                    imageScreenBtn.setSelected(false);
                    imageScaleBtn.setSelected(false);
                }
                imageMode = mode;
                int newWidth = displayWidth, newHeight = displayWidth;
                // Taller ratios size by height first: for a ratio pair of 1 and 1.25 with
                // screenHeight 1400, width is 1120, which exceeds 1080, so width clamps to 1080
                // and height becomes 1080 x 1.25 = 1350. Otherwise width is displayWidth and
                // height is displayWidth divided by the first value.
                if (ratio[1] > ratio[0]) {
                    newHeight = screenHeight;
                    newWidth = (int) (screenHeight / ratio[1]);
                    if (newWidth > displayWidth) {
                        newWidth = displayWidth;
                        newHeight = (int) (displayWidth * ratio[1]);
                    }
                } else {
                    newHeight = (int) (displayWidth / ratio[0]);
                }
                RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.setLayoutParams(frameParams);
            }
            // The image view is recentred and unscaled inside the resized frame, so an earlier
            // scale or fill does not carry over.
            resetImageTransform();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);

        try {
            Bundle bundle = getIntent().getExtras();
            // Without extras, both colours fall back to the black colour resource and the title to
            // the albums title, while storeType stays "" and forWhat 0.
            if (bundle != null) {
                // Missing colour extras default to 0, and a missing "store_type" to "", the plain
                // editor's type.
                primaryColor = bundle.getInt("color", 0);
                secondaryColor = bundle.getInt("color2", 0);
                title = bundle.getString("title");
                storeType = bundle.getString("store_type", "");
                forWhat = bundle.getInt("for_what");
                keyId = bundle.getString("key_id");
            } else {
                primaryColor = getResources().getColor(R.color.ms_black);
                secondaryColor = getResources().getColor(R.color.ms_black);
                title = getResources().getString(R.string.title_activity_albums);
            }
            // Action bar colour, up arrow and title come from the extras; the up arrow is handled
            // in onOptionsItemSelected.
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(title);
            }
            // Window, status bar and navigation bar colours are set only from Lollipop, the first
            // level with these setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setBackgroundDrawable(new ColorDrawable(primaryColor));
                getWindow().setNavigationBarColor(primaryColor);
                getWindow().setStatusBarColor(primaryColor);
            }
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e.getMessage());
        }

        effectsBtn = (TextView) findViewById(R.id.effects_btn);
        imageScaleBtn = (ImageView) findViewById(R.id.scale_btn);
        imageScaleBtn2 = (ImageView) findViewById(R.id.scale_btn);
        backgroundBtn = (TextView) findViewById(R.id.background_btn);
        textBtn = (TextView) findViewById(R.id.text_btn);
        adjustBtn = (TextView) findViewById(R.id.adjust_btn);
        blurBtn = (TextView) findViewById(R.id.blur_btn);
        imageConfigBtn = (TextView) findViewById(R.id.image_config_btn);
        imageScreenBtn = (ImageView) findViewById(R.id.image_screen_btn);
        imageCropBtn = (ImageView) findViewById(R.id.image_crop_btn);
        bordersBtn = (TextView) findViewById(R.id.borders_btn);
        stickersBtn = (TextView) findViewById(R.id.stickers_btn);
        leaksBtn = (TextView) findViewById(R.id.leaks_btn);
        imageSizeBtn = (TextView) findViewById(R.id.image_size_btn);
        paintBtn = (TextView) findViewById(R.id.paint_btn);
        actionsNav = (HorizontalScrollView) findViewById(R.id.actions_nav);
        blurSlider = (SeekBar) findViewById(R.id.blur_slider);
        scaleSlider = (SeekBar) findViewById(R.id.scale_slider);
        imageView = (ImageView) findViewById(R.id.imgView);
        backView = (ImageView) findViewById(R.id.back_v);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        slidersLayout = (ViewGroup) findViewById(R.id.sliders_layout);
        imageConfigNav = (ViewGroup) findViewById(R.id.image_config_nav);
        bordersNav = (ViewGroup) findViewById(R.id.borders_nav);
        colorsNav = (ViewGroup) findViewById(R.id.colors_nav);
        flipHorizontalBtn = (ImageView) findViewById(R.id.flip_h_btn);
        flipVerticalBtn = (ImageView) findViewById(R.id.flip_v_btn);
        // stickerView is shared by the sticker and text components; paintView is driven by the
        // paint component and switched off by hideAllPanels.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        paintView = (PaintView) findViewById(R.id.paint_view);
        sizeOriginalBtn = (TextView) findViewById(R.id.image_size_original_btn);
        sizeInstagramStoryBtn = (TextView) findViewById(R.id.image_size_instagram_story_btn);
        sizeInstagramLandscapeBtn = (TextView) findViewById(R.id.image_size_instagram_landscape_btn);
        sizeInstagramPortraitBtn = (TextView) findViewById(R.id.image_size_instagram_portrait_btn);
        sizeInstagramSquareBtn = (TextView) findViewById(R.id.image_size_instagram_square_btn);
        sizeFacebookCoverBtn = (TextView) findViewById(R.id.image_size_facebook_cover_btn);
        imageSizesLayout = (ViewGroup) findViewById(R.id.image_sizes_layout);
        imageSizesContainer = (ViewGroup) findViewById(R.id.image_sizes_container);
        bordersLayout = (LinearLayout) findViewById(R.id.borders_layout);
        LinearLayout colorsLayout = (LinearLayout) findViewById(R.id.colors_layout);
        actionsLayout = (ViewGroup) findViewById(R.id.actions_layout);
        imageLayout = (MaskableFrameLayout) findViewById(R.id.image_layout);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        //region Components
        //region Stickers Component
        stickersComponent = new StickersComponent(this, stickerView, displaySize, imageLoader, secondaryColor, forWhat, storeType);
        // The stickers panel sits above the action bar at a third of the display height and starts
        // hidden until the stickers button or a stickers store type shows it.
        mainLayout.addView(stickersComponent);
        RelativeLayout.LayoutParams sticker_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight / 3);
        sticker_params.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        stickersComponent.setLayoutParams(sticker_params);
        stickersComponent.setVisibility(View.GONE);
        //endregion
        //region Paint Component
        paintComponent = new PaintComponent(this, paintView, displaySize, secondaryColor, getActionIconRes());
        mainLayout.addView(paintComponent);
        RelativeLayout.LayoutParams paint_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paint_params.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        paintComponent.setLayoutParams(paint_params);
        paintComponent.setVisibility(View.GONE);
        //endregion
        //region Store Button
        stickersStoreBtn = (ImageView) stickersComponent.findViewById(R.id.stickers_store_btn);
        //endregion
        //region Text Component
        textComponent = new TextEditView(this, stickerView, secondaryColor, getActionIconRes());
        mainLayout.addView(textComponent);
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text_params.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        textComponent.setLayoutParams(text_params);
        textComponent.setVisibility(View.GONE);
        //endregion
        //region Background Component
        backgroundComponent = new BackgroundComponent(this, backView, displaySize, imageLoader, secondaryColor, getActionIconRes());
        mainLayout.addView(backgroundComponent);
        RelativeLayout.LayoutParams background_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        background_params.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        backgroundComponent.setLayoutParams(background_params);
        backgroundComponent.setVisibility(View.GONE);
        //endregion
        //region Store Button
        backgroundStoreBtn = (ImageView) backgroundComponent.findViewById(R.id.background_store_btn);
        //endregion
        //endregion
        //region Layouts
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        outerRootLayout = (RelativeLayout) findViewById(R.id.root_root);
        // A single params object, displayWidth square, is given to outerRootLayout; the rules
        // added next and the top margin for the no-ads case mutate that same object.
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(displayWidth, displayWidth);

        outerRootLayout.setLayoutParams(layout_params);
        layout_params.addRule(RelativeLayout.BELOW, adLayout.getId());
        layout_params.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        // rootLayout briefly shares these params; they are replaced for rootLayout near the end of
        // onCreate by a centred square.
        rootLayout.setLayoutParams(layout_params);
        rootLayout.setGravity(Gravity.CENTER);
        setupRootLayout(rootLayout);
        //endregion
        //region Layout Configurations
        populateColorSwatches(colorsLayout);
        // Waits for the first layout pass so outerRootLayout has a real size, which loadEditImage
        // needs for screenHeight. The listener removes itself first so the image is loaded only
        // once; the removal method was renamed at Jelly Bean.
        outerRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    outerRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    outerRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                screenWidth = outerRootLayout.getWidth();
                screenHeight = outerRootLayout.getHeight();
                loadEditImage();
            }
        });
        // With ads off the banner is not loaded and outerRootLayout gets a 50 px top margin
        // through the shared params.
        if (adsDisabled) {
            layout_params.setMargins(0, 50, 0, 0);
        } else {
            String ad = "YOUR_AD_UNIT_ID";
            loadBannerAd(ad, adLayout);
        }
        //endregion
        //region Listeners
        paintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other action buttons: clear button selection and hide every panel
                // before showing this one, so only one panel is open at a time.
                RemoveActionButtonsColors(v);
                hideAllPanels();
                // Painting is resumed before the panel appears; hideAllPanels later sets paintView
                // inactive again.
                paintComponent.resumePainting();
                paintComponent.setVisibility(View.VISIBLE);
                paintComponent.bringToFront();
            }
        });
        stickersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveActionButtonsColors(v);
                hideAllPanels();
                showStickersComponent();
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveActionButtonsColors(v);
                hideAllPanels();
                // Text editing opens a dialog instead of showing a panel here.
                textComponent.showTextDialog();
            }
        });
        backgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveActionButtonsColors(v);
                hideAllPanels();
                backgroundComponent.setVisibility(View.VISIBLE);
                backgroundComponent.bringToFront();
            }
        });
        // Size presets map to modes: original 5, square 1, portrait 2, landscape 3, story 4, cover
        // 6. Each tap selects its button alone and re-fits the frame.
        sizeOriginalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(5);
            }
        });
        sizeInstagramSquareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(1);
            }
        });
        sizeInstagramLandscapeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(3);
            }
        });
        sizeInstagramPortraitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(2);
            }
        });
        sizeInstagramStoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(4);
            }
        });
        sizeFacebookCoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnlyButton((TextView) v);
                applyImageSizeMode(6);
            }
        });
        stickersStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker panel is reset before leaving; the store returns with request code
                // 136 and onActivityResult reloads the sticker list with the returned key.
                stickersComponent.reset();
                openStoreActivity("stickers", 136);
            }
        });
        backgroundStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backgrounds store returns with request code 137, which reloads the background
                // packs.
                openStoreActivity("backgrounds", 137);
            }
        });
        scaleSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to scale before the first load has produced workingBitmap.
                if (workingBitmap == null) return;
                // At the start of a drag the image is pivoted on its centre and centred along its
                // shorter axis within a displayWidth square, so scaling grows evenly from the
                // middle.
                imageView.setPivotX(imageView.getWidth() / 2);
                imageView.setPivotY(imageView.getHeight() / 2);
                if (workingBitmap.getWidth() >= workingBitmap.getHeight()) {
                    imageView.setX(0);
                    imageView.setY(displayWidth / 2 - imageView.getHeight() / 2);
                } else {
                    imageView.setY(0);
                    imageView.setX(displayWidth / 2 - imageView.getWidth() / 2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below 100 is treated as 100, and scale is progress x 0.005: 100 gives
                // 0.5, 200 gives 1.0, 300 gives 1.5.
                int newProgress = progress < 100 ? 100 : progress;
                imageView.setScaleX((float) (newProgress * 0.005));
                imageView.setScaleY((float) (newProgress * 0.005));
            }
        });
        blurSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    blurredBitmap = ImageBlur.blur(activityContext,
                            thumbnailBitmap,
                            blurRadius);
                    backView.setImageBitmap(blurredBitmap);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(activityContext, R.string.cant_get_image, Toast.LENGTH_SHORT).show();
                }
                blurApplied = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius has a floor of 1: progress 0 or 1 gives 1, progress 25 gives 25.
                blurRadius = progress > 1 ? progress : 1;
            }
        });
        //endregion
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        // Set up after the components exist, because the sticker callbacks use textComponent and
        // stickersComponent.
        setupStickerListener();
        // Done last, since the artwork depends on storeType and forWhat read from the extras.
        applyButtonBackgrounds();
    }

    private void applyButtonBackgrounds() {
        actionsLayout.setBackgroundColor(primaryColor);
        imageConfigNav.setBackgroundColor(secondaryColor);
        blurSlider.setBackgroundColor(secondaryColor);
        scaleSlider.setBackgroundColor(secondaryColor);
        imageSizesLayout.setBackgroundColor(secondaryColor);
        bordersNav.setBackgroundColor(secondaryColor);
        bordersLayout.setBackgroundColor(secondaryColor);
        // Each button gets the result of a separate getActionDrawable call rather than one shared
        // drawable.
        adjustBtn.setBackground(getActionDrawable());
        effectsBtn.setBackground(getActionDrawable());
        backgroundBtn.setBackground(getActionDrawable());
        imageConfigBtn.setBackground(getActionDrawable());
        blurBtn.setBackground(getActionDrawable());
        textBtn.setBackground(getActionDrawable());
        bordersBtn.setBackground(getActionDrawable());
        stickersBtn.setBackground(getActionDrawable());
        paintBtn.setBackground(getActionDrawable());
        leaksBtn.setBackground(getActionDrawable());
        imageSizeBtn.setBackground(getActionDrawable());
        // The image tools button starts selected because the first load opens imageConfigNav.
        imageConfigBtn.setSelected(true);

        sizeOriginalBtn.setBackground(getDefaultButtonDrawable());
        sizeInstagramStoryBtn.setBackground(getDefaultButtonDrawable());
        sizeInstagramLandscapeBtn.setBackground(getDefaultButtonDrawable());
        sizeInstagramPortraitBtn.setBackground(getDefaultButtonDrawable());
        sizeInstagramSquareBtn.setBackground(getDefaultButtonDrawable());
        sizeFacebookCoverBtn.setBackground(getDefaultButtonDrawable());
        flipHorizontalBtn.setBackground(getDefaultButtonDrawable());
        flipVerticalBtn.setBackground(getDefaultButtonDrawable());
        imageScreenBtn.setBackground(getDefaultButtonDrawable());
        imageCropBtn.setBackground(getDefaultButtonDrawable());
        imageScaleBtn.setBackground(getDefaultButtonDrawable());
        imageScaleBtn2.setBackground(getDefaultButtonDrawable());
    }

    /**
     * Picks the action button background from storeType, defaulting to the edit artwork. For
     * stickers or backgrounds, forWhat decides: storeType "stickers" with forWhat 62 gives the
     * scrapbook artwork, while forWhat 63 matches no case and keeps the default.
     */
    private Drawable getActionDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.dash_action_edit);
        if (storeType.equals("stickers") || storeType.equals("backgrounds")) {
            if (forWhat == 67 || forWhat == 61)
                drawable = getResources().getDrawable(R.drawable.action_collage);
            else if (forWhat == 62)
                drawable = getResources().getDrawable(R.drawable.action_scrapbook);
            else if (forWhat == 64)
                drawable = getResources().getDrawable(R.drawable.dash_action_edit);
            else if (forWhat == 66)
                drawable = getResources().getDrawable(R.drawable.action_pip);
            else if (forWhat == 68)
                drawable = getResources().getDrawable(R.drawable.action_gif);
            else if (forWhat == 65)
                drawable = getResources().getDrawable(R.drawable.action_poster);
        } else if (storeType.equals("pips")) {
            drawable = getResources().getDrawable(R.drawable.action_pip);
        } else if (storeType.equals("frames")) {
            drawable = getResources().getDrawable(R.drawable.action_poster);
        } else if (storeType.equals("borders")) {
            drawable = getResources().getDrawable(R.drawable.action_collage);
        } else if (storeType.equals("filters")) {
            drawable = getResources().getDrawable(R.drawable.action_filter);
        } else if (storeType.equals("overlays")) {
            drawable = getResources().getDrawable(R.drawable.dash_action_overlays);
        } else if (storeType.equals("gifs")) {
            drawable = getResources().getDrawable(R.drawable.action_gif);
        }
        return drawable;
    }

    /**
     * Same choice as getActionIconRes's drawable counterpart, returned as a resource id with the
     * second artwork set, which the components receive and getDefaultButtonDrawable loads.
     */
    private int getActionIconRes() {
        int res = R.drawable.dash_action2_edit;
        if (storeType.equals("stickers") || storeType.equals("backgrounds")) {
            if (forWhat == 67 || forWhat == 61)
                res = R.drawable.action_collage2;
            else if (forWhat == 62) res = R.drawable.action_scrapbook2;
            else if (forWhat == 64) res = R.drawable.dash_action2_edit;
            else if (forWhat == 66) res = R.drawable.action_pip2;
            else if (forWhat == 68) res = R.drawable.action_gif2;
            else if (forWhat == 65) res = R.drawable.action_poster2;
        } else if (storeType.equals("pips")) {
            res = R.drawable.action_pip2;
        } else if (storeType.equals("frames")) {
            res = R.drawable.action_poster2;
        } else if (storeType.equals("borders")) {
            res = R.drawable.action_collage2;
        } else if (storeType.equals("filters")) {
            res = R.drawable.action_filter2;
        } else if (storeType.equals("overlays")) {
            res = R.drawable.action_overlay2;
        } else if (storeType.equals("gifs")) {
            res = R.drawable.action_gif2;
        }
        return res;
    }

    private Drawable getDefaultButtonDrawable() {
        return getResources().getDrawable(getActionIconRes());
    }

    //region Store interactions
    private void runStoreTypeAction() {
        if (storeType != null) {
            switch (storeType) {
                case "overlays":
                    Intent i = new Intent(this, OverlayActivity.class);
                    i.putExtra("image_uri", resultUri);
                    i.putExtra("key_id", keyId);
                    startActivityForResult(i, 98);
                    break;
                case "filters":
                    Intent j = new Intent(this, FilterActivity.class);
                    j.putExtra("image_uri", resultUri);
                    j.putExtra("key_id", keyId);
                    startActivityForResult(j, 99);
                    break;
                case "backgrounds":
                    backgroundComponent.setVisibility(View.VISIBLE);
                    backgroundComponent.bringToFront();
                    backgroundComponent.loadBackgroundPack(keyId, false);
                    break;
                case "stickers":
                    RemoveActionButtonsColors(stickersBtn);
                    showStickersComponent();
                    // The sticker set is found by the view tagged with keyId inside the sticker
                    // component.
                    stickersComponent.loadStickerSet(stickersComponent.findViewWithTag(keyId), keyId, false);
                    break;
            }
        }
    }

    private void setupStickerListener() {
        // The sticker view is prepared before the listener is attached.
        initStickerView();
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Deleting a sticker closes all panels and leaves imageSizeBtn as the only
                // selected action button.
                hideAllPanels();
                RemoveActionButtonsColors(imageSizeBtn);
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                hideAllPanels();
                // Double-tap routes by sticker class: text stickers go to the text editor,
                // drawable stickers to editDrawableSticker.
                if (sticker instanceof TextSticker) {
                    RemoveActionButtonsColors(textBtn);
                    textComponent.setSticker(sticker);
                } else if (sticker instanceof DrawableSticker)
                    editDrawableSticker((DrawableSticker) sticker);
            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerTouchOutside() {
                // Touching outside only closes the text and sticker panels; other panels stay
                // open.
                stickerView.invalidate();
                textComponent.setVisibility(View.GONE);
                stickersComponent.setVisibility(View.GONE);
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }
        });
    }
    //endregion

    //region Image Adjustments

    public void setImageToScreen(View view) {
        // Toggles between filling and fitting the frame. Filling scales so the shorter side
        // reaches displayWidth: a 1080x810 view gets scale 1080 / 810 = 1.333. Fitting restores
        // scale 1 and centres the view along its shorter side within rootLayout.
        try {
            imageView.setRotation(0);
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            if (screenMode == 1) {
                if (workingBitmap.getWidth() >= workingBitmap.getHeight()) {
                    imageView.setX(0);
                    imageView.setY(displayWidth / 2 - imageView.getHeight() / 2);
                    float scale = (float) displayWidth / imageView.getHeight();
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                } else {
                    imageView.setY(0);
                    imageView.setX(displayWidth / 2 - imageView.getWidth() / 2);
                    float scale = (float) displayWidth / imageView.getWidth();
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                }
                imageScreenBtn.setImageResource(R.drawable.ic_inscreen);
                imageScreenBtn.setSelected(true);
                rotation = 0;
                screenMode = 2;
            } else {
                imageView.setScaleX((float) 1);
                imageView.setScaleY((float) 1);
                imageView.setRotation(0);
                if (workingBitmap.getWidth() < workingBitmap.getHeight()) {
                    imageView.setX(rootLayout.getWidth() / 2 - imageView.getWidth() / 2);
                    imageView.setY(0);
                } else {
                    imageView.setY(rootLayout.getHeight() / 2 - imageView.getHeight() / 2);
                    imageView.setX(0);
                }
                rotation = 0;
                imageScreenBtn.setImageResource(R.drawable.ic_fullscreen);
                imageScreenBtn.setSelected(false);
                screenMode = 1;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void resetImageTransform() {
        // Used after every frame resize: clears scale and rotation and centres the view in
        // rootLayout, then requests layout so the new position takes effect.
        imageView.setScaleX((float) 1);
        imageView.setScaleY((float) 1);
        imageView.setRotation(0);
        imageView.setPivotX(imageView.getWidth() / 2);
        imageView.setPivotY(imageView.getHeight() / 2);
        imageView.setY(rootLayout.getHeight() / 2 - imageView.getHeight() / 2);
        imageView.setX(rootLayout.getWidth() / 2 - imageView.getWidth() / 2);
        rotation = 0;
        imageView.requestLayout();
    }

    /**
     * requestCode is 136 for stickers, 137 for backgrounds. is_as_result asks the
     * store to return instead of navigating on.
     */
    public void openStoreActivity(final String store_type, int requestCode) {
        Intent i = new Intent(this, StoreActivity.class);
        i.putExtra("store_type", store_type);
        i.putExtra("color", primaryColor);
        i.putExtra("title", title);
        i.putExtra("for_what", forWhat);
        i.putExtra("is_as_result", true);
        startActivityForResult(i, requestCode);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
//endregion

    public void showLeaks(View view) {
        // Overlays work on resultUri so they stack on the latest edit; the result comes back with
        // code 98.
        view.setSelected(true);
        RemoveActionButtonsColors(view);
        Intent i = new Intent(this, OverlayActivity.class);
        i.putExtra("image_uri", resultUri);
        i.putExtra("color", primaryColor);
        i.putExtra("title", title);
        i.putExtra("for_what", forWhat);
        startActivityForResult(i, 98);
    }

    public void cropImage(View view) {
        Intent i = new Intent(this, CropActivity.class);
        // Crop starts from imageUri, the picture from the intent, not from resultUri; its result
        // under code 1 becomes the new resultUri.
        i.putExtra("image_uri", imageUri);
        i.putExtra("color", primaryColor);
        i.putExtra("title", title);
        i.putExtra("for_what", forWhat);
        i.putExtra("store_type", storeType);
        startActivityForResult(i, 1);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void showFilters(View view) {
        view.setSelected(true);
        RemoveActionButtonsColors(view);
        Intent i = new Intent(this, FilterActivity.class);
        // Filters take resultUri and return with code 99.
        i.putExtra("image_uri", resultUri);
        i.putExtra("color", primaryColor);
        i.putExtra("title", title);
        i.putExtra("for_what", forWhat);
        startActivityForResult(i, 99);
    }

    public void openAdjustActivity(View view) {
        RemoveActionButtonsColors(view);
        Intent i = new Intent(this, AdjustActivity.class);
        i.putExtra("image_uri", resultUri);
        i.putExtra("color", primaryColor);
        i.putExtra("color2", secondaryColor);
        i.putExtra("title", title);
        i.putExtra("for_what", forWhat);
        i.putExtra("store_type", storeType);
        // Adjust shares code 99 with filters, so its result is handled the same way.
        startActivityForResult(i, 99);
    }

    public void showBorders(View view) {
        RemoveActionButtonsColors(view);
        hideAllPanels();
        // The flag is set at once even though the buttons are added when the task posts back, so a
        // second tap cannot build them twice.
        if (!bordersLoaded) {
            populateBorderOptions();
            bordersLoaded = true;
        }
        showView(bordersNav);
    }

    public void scaleImage(View view) {
        try {
            RemoveActionButtonsColors(view);
            hideAllPanels();
            // The scale slider lives inside slidersLayout, so both must be shown.
            showView(slidersLayout);
            showView(scaleSlider);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void imageTools(View view) {
        try {
            RemoveActionButtonsColors(view);
            // The scale button is marked selected in every image mode except original, mode 5.
            if (imageMode == 5) {
                imageScaleBtn.setSelected(false);
            } else {
                imageScaleBtn.setSelected(true);
            }
            hideAllPanels();
            showView(imageConfigNav);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void blurImage(View view) {
        try {
            // Blurs the half-size thumbnail off the main thread with the current radius. Only a
            // non-null result opens the blur slider and replaces backView; the progress indicator
            // is hidden either way.
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected Bitmap doInBackground(Void... v) {
                    Bitmap scaledBitmap = null;
                    try {
                        scaledBitmap = ImageBlur.blur(activityContext,
                                thumbnailBitmap,
                                blurRadius);
                    } catch (NullPointerException e) {
                        // Toasts must be posted to the main thread from the background task.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DashActivity.this, R.string.image_not_support, Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                    return scaledBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result != null) {
                        blurBtn.setEnabled(true);
                        RemoveActionButtonsColors(blurBtn);
                        hideAllPanels();
                        showView(slidersLayout);
                        showView(blurSlider);
                        backView.setImageBitmap(result);
                        blurApplied = true;
                    }
                    hideProgress();
                }
            };
            task.execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void rotateImage(View view) {
        try {
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            // Each call turns all four bitmaps a further 90 degrees clockwise, so a 1600x1200
            // image becomes 1200x1600; keeping them in step keeps later blur, GPUImage input and
            // display aligned.
            rotation = 90;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);
            gpuImage.setImage(workingBitmap);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            blurredBitmap = Bitmap.createBitmap(blurredBitmap, 0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight(), matrix, true);
            thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view shows originalBitmap, which after this call is a separate rotated
                    // copy from workingBitmap.
                    imageView.setImageBitmap(originalBitmap);
                    if (blurApplied)
                        backView.setImageBitmap(blurredBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flipImageHorizontal(View view) {
        try {
            // The button's selected state toggles on each press, so after two flips the image and
            // the button are back to their start.
            flipHorizontalBtn.setSelected(!flipHorizontalBtn.isSelected());
            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors left to right; createBitmap applies the matrix to the
            // whole bitmap.
            matrix.preScale(-1.0f, 1.0f);
            workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            blurredBitmap = Bitmap.createBitmap(blurredBitmap, 0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight(), matrix, true);
            thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
            gpuImage.setImage(workingBitmap);
            imageView.setImageBitmap(originalBitmap);
            if (blurApplied)
                backView.setImageBitmap(blurredBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flipImageVertical(View view) {
        try {
            flipVerticalBtn.setSelected(!flipVerticalBtn.isSelected());
            Matrix matrix = new Matrix();
            // A scale of -1 on y mirrors top to bottom, applied to all four bitmaps in the same
            // way.
            matrix.preScale(1.0f, -1.0f);
            workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            blurredBitmap = Bitmap.createBitmap(blurredBitmap, 0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight(), matrix, true);
            thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
            gpuImage.setImage(workingBitmap);
            imageView.setImageBitmap(originalBitmap);
            if (blurApplied)
                backView.setImageBitmap(blurredBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setImageSize(View view) {
        view.setSelected(true);
        RemoveActionButtonsColors(view);
        hideAllPanels();
        showView(imageSizesLayout);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadEditImage() {
        // GPUImage is created here, on the main thread before the task starts, so onPostExecute
        // can hand it the decoded bitmap.
        gpuImage = new GPUImage(this);
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... v) {
                try {
                    Bundle bundle = getIntent().getExtras();
                    // A missing extras bundle throws here and is handled by the catch below, which
                    // toasts and finishes the activity.
                    resultUri = imageUri = bundle.getParcelable("image_uri");
                    // Decoded within screenHeight on both sides, then rescaled so the longer side
                    // equals screenHeight. With screenHeight 1400 a 2000x1500 decode becomes
                    // 1400x1050 and the matrix gains a scale of 0.7; a 1500x2000 decode becomes
                    // 1050x1400.
                    workingBitmap = ImageUtils.loadScaledBitmap(
                            activityContext,
                            imageUri,
                            screenHeight,
                            screenHeight,
                            decodeDensity
                    );
                    if (workingBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DashActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        finish();
                        return null;
                    }
                    int bitmapWidth = workingBitmap.getWidth();
                    int bitmapHeight = workingBitmap.getHeight();
                    if (bitmapWidth > bitmapHeight) {
                        int vWidth = screenHeight;
                        double ratio = bitmapHeight * (vWidth / (double) bitmapWidth);
                        int scaledBitmapHeight = (int) Math.floor(ratio);
                        workingBitmap = Bitmap.createScaledBitmap(workingBitmap, vWidth, scaledBitmapHeight, true);
                        Float inWScale = screenHeight / (float) bitmapWidth;

                        imageMatrix.postScale(inWScale, inWScale);
                    } else {
                        int vHeight = screenHeight;
                        double ratio = bitmapWidth * (vHeight / (double) bitmapHeight);
                        int scaledBitmapWidth = (int) Math.floor(ratio);
                        workingBitmap = Bitmap.createScaledBitmap(workingBitmap, scaledBitmapWidth, vHeight, true);
                        Float inWScale = screenHeight / (float) bitmapHeight;

                        imageMatrix.postScale(inWScale, inWScale);
                    }
                    // originalBitmap and workingBitmap are one object here; the thumbnail is half
                    // of each side, for example 700x525 from 1400x1050.
                    originalBitmap = workingBitmap;
                    int tWidth = workingBitmap.getWidth() / 2;
                    int tHeight = workingBitmap.getHeight() / 2;
                    thumbnailBitmap = Bitmap.createScaledBitmap(workingBitmap, tWidth, tHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DashActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // borderButtonParams is assigned only here. populateBorderOptions sizes every
                // border button with it, so borders must be built after this first load completes.
                // Example: displayWidth 1080 gives 216x216 buttons.
                borderButtonParams = new LinearLayout.LayoutParams(displayWidth / 5, displayWidth / 5);

                // GPUImage gets the same bitmap the view shows.
                gpuImage.setImage(workingBitmap);
                imageView.setImageMatrix(imageMatrix);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The image view wraps its bitmap and is centred in its parent; dragging is handed
                // to ImageTouchListener.
                imageView.setLayoutParams(layoutParams);
                imageView.setOnTouchListener(new ImageTouchListener());
                imageView.setImageBitmap(workingBitmap);
                try {
                    // The first blur uses radius 10 and marks blurApplied; if the thumbnail is
                    // missing the back view falls back to plain white.
                    blurredBitmap = ImageBlur.blur(activityContext,
                            thumbnailBitmap,
                            blurRadius);
                    backView.setImageBitmap(blurredBitmap);
                    blurApplied = true;
                } catch (NullPointerException e) {
                    backView.setBackgroundColor(Color.WHITE);
                    e.printStackTrace();
                }
                // Shows the action bar and the image tools, matching the preselected image config
                // button, then runs any store-type action requested by the launcher.
                showView(actionsLayout);
                showView(imageConfigNav);
                runStoreTypeAction();
                hideProgress();
            }
        };
        task.execute();
    }

    private void populateColorSwatches(LinearLayout layout) {
        try {
            String[] colors = getResources().getStringArray(R.array.colors);
            ImageView color_dialog_btn = (ImageView) findViewById(R.id.color_dialog_btn);
            if (color_dialog_btn != null) {
                color_dialog_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The colour picker opens in the current colorMode, starting from the last
                        // stroke colour.
                        openColorPicker(false, colorMode, strokeColor);
                    }
                });
            }
            // Swatch size follows the display: with displayWidth 1080 each swatch is 108 wide and
            // 120 tall.
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(
                    displayWidth / 10, displayWidth / 9
            );
            swatchParams.setMargins(dpUnit * 2, dpUnit * 2, dpUnit * 2, dpUnit * 4);
            for (final String color : colors) {

                ImageView swatch = new ImageView(this);
                swatch.setLayoutParams(swatchParams);
                swatch.setBackgroundColor(Color.parseColor(color));
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swatches act only in border mode 5: they remember the colour and draw a
                        // 23 px transparent-filled stroke as the image's background, with 20 px
                        // padding so the stroke shows around the image.
                        if (colorMode == 5) {
                            imageView.setPadding(20, 20, 20, 20);
                            strokeColor = Color.parseColor(color);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.TRANSPARENT);
                            gradientDrawable.setStroke(23, Color.parseColor(color));
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                imageView.setBackgroundDrawable(gradientDrawable);
                            } else {
                                imageView.setBackground(gradientDrawable);
                            }
                        }
                    }
                });
                layout.addView(swatch);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the fields bound, every condition holds for any argument, since a non-null button
     * passes the first test and a null one the second, so all action buttons are deselected before
     * the active one is reselected.
     */
    public void RemoveActionButtonsColors(View activeButton) {
        if (activeButton != null || activeButton != imageSizeBtn) {
            imageSizeBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != effectsBtn) {
            effectsBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != backgroundBtn) {
            backgroundBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != blurBtn) {
            blurBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != imageConfigBtn) {
            imageConfigBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != textBtn) {
            textBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != bordersBtn) {
            bordersBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != stickersBtn) {
            stickersBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != paintBtn) {
            paintBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != leaksBtn) {
            leaksBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != adjustBtn) {
            adjustBtn.setSelected(false);
        }
        if (activeButton != null || activeButton != imageConfigBtn) {
            imageConfigBtn.setSelected(false);
        }

        // A null argument leaves every action button deselected.
        if (activeButton != null) {
            activeButton.setSelected(true);
            activeButton.setPressed(true);
        }
    }

    /**
     * Mode 2 ignores the picked colour. Mode 5 stores it as strokeColor and draws the image border
     * with it; mode 3 recolours currentSticker and replaces it in the sticker view, catching a
     * missing sticker.
     */
    void openColorPicker(boolean showAlpha, final int mode, int color) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, showAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog picker) {

            }

            @Override
            public void onOk(AmbilWarnaDialog picker, int selectedColor) {
                if (mode != 2) {
                    if (mode == 5) {
                        imageView.setPadding(20, 20, 20, 20);
                        strokeColor = selectedColor;
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.TRANSPARENT);
                        gradientDrawable.setStroke(23, selectedColor);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackgroundDrawable(gradientDrawable);
                        } else {
                            imageView.setBackground(gradientDrawable);
                        }
                    } else if (mode == 3) {
                        try {
                            currentSticker.setTextColor(selectedColor);
                            stickerView.replace(currentSticker);
                            stickerView.invalidate();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int req, int res, final Intent data) {
        super.onActivityResult(req, res, data);
        // Codes 99 (filters, adjust), 98 (overlays) and 1 (crop) all replace resultUri with the
        // returned URI and decode it again, so later edits chain on it.
        if (req == 99) {
            if (res == RESULT_OK) {
                resultUri = data.getParcelableExtra("result");
                loadPickedImage(resultUri);
            }
        } else if (req == 98) {
            if (res == RESULT_OK) {
                resultUri = data.getParcelableExtra("result");
                loadPickedImage(resultUri);
            }
        } else if (req == 1) {
            if (res == RESULT_OK) {
                resultUri = data.getParcelableExtra("result");
                loadPickedImage(resultUri);
            }
        } else if (req == 136) {
            // Store returns carry a key_id; 136 reloads sticker packs and 137 reloads background
            // packs.
            if (res == RESULT_OK && data != null) {
                stickersComponent.reloadStickers(data.getStringExtra("key_id"));
            }
        } else if (req == 137) {
            if (res == RESULT_OK && data != null) {
                backgroundComponent.reloadBackgrounds(data.getStringExtra("key_id"));
            }
        }
    }

    private void loadPickedImage(Uri imageUri) {
        // A null URI leaves the current image untouched.
        if (imageUri == null) return;
        @SuppressLint("StaticFieldLeak") AsyncTask<Uri, Void, Void> decode = new AsyncTask<Uri, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Uri... params) {
                try {
                    // Result images are bounded by screenWidth rather than the screenHeight used
                    // on first load, and the longer side is scaled to screenWidth.
                    Bitmap loaded = ImageUtils.loadScaledBitmap(
                            activityContext,
                            params[0],
                            screenWidth,
                            screenWidth,
                            decodeDensity);
                    // A result that can't be decoded keeps the current image.
                    if (loaded == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DashActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return null;
                    }
                    workingBitmap = loaded;
                    int bitmapWidth = workingBitmap.getWidth();
                    int bitmapHeight = workingBitmap.getHeight();
                    // The matrix is reset and then centred in a screenWidth square. With
                    // screenWidth 1080 and a 1600x1200 decode: height is 810, scale 0.675, and the
                    // vertical shift is 540 - 405 = 135. A 1200x1600 decode gets width 810 and the
                    // same shift on x.
                    if (bitmapWidth > bitmapHeight) {
                        int vWidth = screenWidth;
                        double ratio = bitmapHeight * (vWidth / (double) bitmapWidth);
                        int scaledBitmapHeight = (int) Math.floor(ratio);
                        workingBitmap = Bitmap.createScaledBitmap(workingBitmap, vWidth, scaledBitmapHeight, true);
                        Float inWScale = screenWidth / (float) bitmapWidth,
                                inYTranslate = screenWidth / 2f - scaledBitmapHeight / 2f;

                        imageMatrix.setScale(inWScale, inWScale);
                        imageMatrix.postTranslate(0f, inYTranslate);
                    } else {
                        int vHeight = screenWidth;
                        double ratio = bitmapWidth * (vHeight / (double) bitmapHeight);
                        int scaledBitmapWidth = (int) Math.floor(ratio);
                        workingBitmap = Bitmap.createScaledBitmap(workingBitmap, scaledBitmapWidth, vHeight, true);
                        Float inWScale = screenWidth / (float) bitmapHeight,
                                inXTranslate = screenWidth / 2f - scaledBitmapWidth / 2f;

                        imageMatrix.setScale(inWScale, inWScale);
                        imageMatrix.postTranslate(inXTranslate, 0f);
                    }
                    // All derived bitmaps are rebuilt from the new image so later rotate, flip and
                    // blur act on it; the blur is computed now but shown only if blurApplied.
                    originalBitmap = workingBitmap;
                    int tWidth = workingBitmap.getWidth() / 2;
                    int tHeight = workingBitmap.getHeight() / 2;
                    thumbnailBitmap = Bitmap.createScaledBitmap(workingBitmap, tWidth, tHeight, true);
                    blurredBitmap = ImageBlur.blur(activityContext,
                            thumbnailBitmap,
                            blurRadius);
                    gpuImage.setImage(workingBitmap);
                    File file = new File(String.valueOf(params));
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IllegalArgumentException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DashActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DashActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Back on the main thread the new matrix and bitmap are shown, then the frame is
                // re-fitted to the current aspect mode, which also resets the view's transform.
                imageView.setImageMatrix(imageMatrix);
                imageView.setImageBitmap(workingBitmap);
                if (blurApplied)
                    backView.setImageBitmap(blurredBitmap);
                applyImageSizeMode(imageMode);
            }
        };
        decode.execute(imageUri);
    }

    @SuppressLint("StaticFieldLeak")
    private void populateBorderOptions() {
        // The background step is empty; all buttons are built in onPostExecute on the main thread,
        // between showing and hiding the progress indicator.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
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

                ImageView noneBtn = new ImageView(DashActivity.this);
                noneBtn.setBackgroundColor(Color.TRANSPARENT);
                // Every border button shares borderButtonParams, which is set only after the first
                // image load.
                noneBtn.setLayoutParams(borderButtonParams);
                noneBtn.setPadding(dpUnit * 5, dpUnit * 5, dpUnit * 5, dpUnit * 5);
                noneBtn.setImageBitmap(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                        "drawable://2131231341"
                ));

                noneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(View v) {
                        // The none button removes the border: hides the colour row, clears padding
                        // and background, and highlights itself after clearing its siblings.
                        hideView(colorsNav);
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setBackgroundResource(0);
                        clearChildrenBackground(bordersLayout);
                        v.setBackgroundResource(R.drawable.buttons_border);
                    }
                });
                bordersLayout.addView(noneBtn);

                ImageView colorBtn = new ImageView(DashActivity.this);
                colorBtn.setBackgroundColor(Color.TRANSPARENT);
                colorBtn.setLayoutParams(borderButtonParams);
                colorBtn.setPadding(dpUnit * 5, dpUnit * 5, dpUnit * 5, dpUnit * 5);
                colorBtn.setImageBitmap(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                        "drawable://2131230867"
                ));
                colorBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearChildrenBackground(bordersLayout);
                        v.setBackgroundResource(R.drawable.buttons_border);
                        // The colour border sets mode 5 so swatch taps restyle it, opens the
                        // colour row and draws the stroke with the last chosen colour, black by
                        // default.
                        colorMode = 5;
                        showView(colorsNav);
                        imageView.setPadding(20, 20, 20, 20);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.TRANSPARENT);
                        gradientDrawable.setStroke(23, strokeColor);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackgroundDrawable(gradientDrawable);
                        } else {
                            imageView.setBackground(gradientDrawable);
                        }
                    }
                });

                bordersLayout.addView(colorBtn);

                // One button per pattern resource; its image is loaded synchronously as the
                // thumbnail, and tapping it sets the same resource as the padded image view's
                // background.
                for (int border : PatternResources.borders) {
                    ImageView borderBtn = new ImageView(DashActivity.this);
                    borderBtn.setBackgroundColor(Color.TRANSPARENT);
                    borderBtn.setLayoutParams(borderButtonParams);
                    borderBtn.setPadding(dpUnit * 5, dpUnit * 5, dpUnit * 5, dpUnit * 5);
                    borderBtn.setImageBitmap(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(
                            "drawable://" + border
                    ));
                    borderBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(View v) {
                            imageView.setBackgroundResource(border);
                            imageView.setPadding(20, 20, 20, 20);
                            hideView(colorsNav);
                            clearChildrenBackground(bordersLayout);
                            v.setBackgroundResource(R.drawable.buttons_border);
                        }
                    });
                    bordersLayout.addView(borderBtn);
                }

                hideProgress();
            }
        };
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, is handled. Any open panel is closed and
        // the event is not consumed; with nothing open the exit dialog is shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (slidersLayout.getVisibility() == View.VISIBLE ||
                    imageConfigNav.getVisibility() == View.VISIBLE ||
                    bordersNav.getVisibility() == View.VISIBLE ||
                    colorsNav.getVisibility() == View.VISIBLE ||
                    stickersComponent.getVisibility() == View.VISIBLE ||
                    textComponent.getVisibility() == View.VISIBLE ||
                    backgroundComponent.getVisibility() == View.VISIBLE ||
                    paintComponent.getVisibility() == View.VISIBLE ||
                    imageSizesLayout.getVisibility() == View.VISIBLE) {
                hideAllPanels();
                RemoveActionButtonsColors(imageSizeBtn);
                return false;
            } else {
                exitDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideAllPanels() {
        hideView(blurSlider);
        hideView(scaleSlider);
        hideView(slidersLayout);
        hideView(imageConfigNav);
        hideView(bordersNav);
        hideView(colorsNav);
        backgroundComponent.setVisibility(View.GONE);
        stickersComponent.setVisibility(View.GONE);
        textComponent.setVisibility(View.GONE);
        paintComponent.setVisibility(View.GONE);
        // Besides hiding every panel, painting is switched off, and the colour row is anchored
        // above the borders row each time.
        paintView.setActive(false);
        hideView(imageSizesLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ABOVE, bordersNav.getId());
        colorsNav.setLayoutParams(params);
    }

    /**
     * Same check as the back key, used by the up arrow: returns false after closing an open panel
     * and true after showing the exit dialog.
     */
    public Boolean handleBackNavigation() {
        if (slidersLayout.getVisibility() == View.VISIBLE ||
                imageConfigNav.getVisibility() == View.VISIBLE ||
                bordersNav.getVisibility() == View.VISIBLE ||
                colorsNav.getVisibility() == View.VISIBLE ||
                stickersComponent.getVisibility() == View.VISIBLE ||
                backgroundComponent.getVisibility() == View.VISIBLE ||
                textComponent.getVisibility() == View.VISIBLE ||
                paintComponent.getVisibility() == View.VISIBLE ||
                imageSizesLayout.getVisibility() == View.VISIBLE) {
            hideAllPanels();
            RemoveActionButtonsColors(imageSizeBtn);
            return false;
        } else {
            exitDialog.show();
            return true;
        }
    }
}
