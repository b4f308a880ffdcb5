/*
 * Places a photo inside a shaped cut-out over a blurred backdrop, draws a frame image on top, and
 * keeps sticker, text and paint layers above that. Startup is chained. onCreate waits for the
 * first layout of rootRoot to learn its size, loadPipData then finds the layout entry whose key_id
 * matches the one in the launching intent, and loadImage decodes the photo and a blurred half-size
 * copy before applyPipLayout builds the masked view. Four bitmap fields hold the image state, and
 * the flip, crop, filter and picker paths each replace some of them. Tool buttons switch panels
 * through hidePanels and setSelectedButton, and results from the picker, crop, filter and store
 * screens come back through onActivityResult, keyed by request code.
 */
package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import net.obvolio.photogo.R;
import net.obvolio.photogo.components.PaintComponent;
import net.obvolio.photogo.components.StickersComponent;
import net.obvolio.photogo.components.TextEditView;
import net.obvolio.photogo.drawing.PaintView;
import net.obvolio.photogo.util.ImageBlur;
import net.obvolio.photogo.util.ImageUtils;
import net.obvolio.photogo.views.MaskableFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Uses fields and helpers it does not declare, such as canvasWidth, screenWidth, decodeDensity,
 * exitDialog, showView, hideView and saveImage, so they come from ContainerActivity.
 */
public class PipActivity extends ContainerActivity {

    /**
     * Request codes matched in onActivityResult. The crop (1), filter (99) and sticker store (136)
     * screens use literal codes instead, so a new code must not collide with any of these.
     */
    private static int requestPickImage = 5;
    private static int requestPickOverlay = 6;
    private static int requestPipStore = 203;
    public ViewGroup blurBar;
    public ViewGroup pipLayout;
    public ViewGroup pipNav;
    public ViewGroup actionsLayout;
    public ViewGroup imageConfigNav;
    private ImageView flipHorizontalBtn;
    private ImageView flipVerticalBtn;
    private ImageView cropBtn;
    SeekBar blurSeek;
    LinearLayout.LayoutParams buttonParams;
    /**
     * pipsArray holds every stored layout entry. pipData is the entry whose key_id equals
     * pipKeyId, and it supplies the cut-out geometry and the frame and mask file names.
     */
    JSONArray pipsArray;
    JSONObject pipData;
    String pipKeyId;
    /**
     * Ratio of the canvas width at creation to an 800-unit reference width, e.g. 1080 / 800 =
     * 1.35.
     */
    float scaleFactor;
    PhotoViewAttacher photoAttacher;
    Context appContext;
    RelativeLayout rootRoot;
    PhotoView photoView;
    ImageView backView, frameImage;
    MaskableFrameLayout maskLayout;
    public RelativeLayout rootLayout;
    /**
     * Measured size of rootRoot, set by the one-shot layout listener in onCreate. resizeCanvas
     * reads rootHeight for portrait layouts, so it is zero until that listener has run.
     */
    int rootWidth, rootHeight;

    GPUImage gpuImage;

    /**
     * accentColor paints the action bar and main tool bar. accentColor2 paints the image tool bar
     * and the paint and text panels.
     */
    int accentColor, accentColor2;
    /**
     * photoBitmap is what the masked PhotoView shows, and baseBitmap is the decoded photo whose
     * center becomes the PhotoView pivot. backdropBitmap is the unblurred backdrop source, and
     * blurredBitmap is the blurred copy backView displays. Right after loading, the first three
     * are the same object.
     */
    private Bitmap photoBitmap;
    private Bitmap baseBitmap;
    private Bitmap blurredBitmap;
    private Bitmap backdropBitmap;
    private Uri imageUri;
    private Uri cropUri, overlayUri;
    private ImageView storeBtn;
    /**
     * Radius for every blur here. The slider keeps it at 1 or more, so progress 0 and progress 1
     * both give 1.
     */
    private int blurRadius = 5;
    private TextView blurBtn;
    private TextView imageConfigBtn;
    private TextView textBtn;
    private TextView stickersBtn;
    private TextView effectsBtn;
    private TextView pipBtn;
    private TextView paintBtn;
    Boolean isDataLoaded = false;
    int defaultMode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);


        int selectedBtnColor = getResources().getColor(R.color.PIPColorPressed);
        accentColor2 = getResources().getColor(R.color.PIPColor2);
        accentColor = getResources().getColor(R.color.PIPColor);

        String title = getResources().getString(R.string.pip);
        ActionBar actionBar = getSupportActionBar();
        // When an action bar is present, it takes the accent color and shows an up arrow, which
        // onOptionsItemSelected routes to handleBack.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(accentColor));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
        }
        appContext = getApplicationContext();

        /*
         * Initialize views and Handlers
         */
        effectsBtn = (TextView) findViewById(R.id.effects_btn);
        flipHorizontalBtn = (ImageView) findViewById(R.id.flip_h_btn);
        flipVerticalBtn = (ImageView) findViewById(R.id.flip_v_btn);
        textBtn = (TextView) findViewById(R.id.text_btn);
        paintBtn = (TextView) findViewById(R.id.paint_btn);
        imageConfigBtn = (TextView) findViewById(R.id.image_config_btn);
        cropBtn = (ImageView) findViewById(R.id.image_crop_btn);
        stickersBtn = (TextView) findViewById(R.id.stickers_btn);
        blurBtn = (TextView) findViewById(R.id.blur_btn);
        pipBtn = (TextView) findViewById(R.id.pip_btn);
        backView = (ImageView) findViewById(R.id.back_v);

        frameImage = (ImageView) findViewById(R.id.frame_img);

        blurSeek = (SeekBar) findViewById(R.id.blur_seek);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootRoot = (RelativeLayout) findViewById(R.id.root_root);
        imageConfigNav = (ViewGroup) findViewById(R.id.image_config_nav);
        pipNav = (ViewGroup) findViewById(R.id.pip_nav);
        pipLayout = (ViewGroup) findViewById(R.id.pip_layout);
        actionsLayout = (ViewGroup) findViewById(R.id.actions_layout);
        blurBar = (ViewGroup) findViewById(R.id.blur_bar);

        stickerView = (StickerView) findViewById(R.id.sticker_view); // Sticker
        paintView = (PaintView) findViewById(R.id.paint_view); // Paint
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);


        // The sticker picker panel is a third of the screen tall, e.g. 640 px on a 1920 px screen.
        // It is anchored above actionsLayout and stays hidden until its button is tapped.
        stickersComponent = new StickersComponent(this, stickerView, displaySize, imageLoader, selectedBtnColor, 66, "pips");
        mainLayout.addView(stickersComponent);
        RelativeLayout.LayoutParams stickersParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 3);
        stickersParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        stickersComponent.setLayoutParams(stickersParams);
        stickersComponent.setVisibility(View.GONE);

        // The paint and text panels wrap their content and also sit above actionsLayout. All three
        // panels start GONE, so hidePanels and the button handlers decide which one shows.
        paintComponent = new PaintComponent(this, paintView, displaySize, accentColor2, R.drawable.action_pip2);
        mainLayout.addView(paintComponent);
        RelativeLayout.LayoutParams paintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paintParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        paintComponent.setLayoutParams(paintParams);
        paintComponent.setVisibility(View.GONE);
        storeBtn = (ImageView) stickersComponent.findViewById(R.id.stickers_store_btn);
        textComponent = new TextEditView(this, stickerView, accentColor2, R.drawable.action_pip2);

        mainLayout.addView(textComponent);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
        textComponent.setLayoutParams(textParams);
        textComponent.setVisibility(View.GONE);


        paintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resumePainting runs before the panel is shown, and bringToFront lifts it above
                // the other panels added to mainLayout.
                setSelectedButton(view);
                hidePanels();
                paintComponent.resumePainting();
                paintComponent.setVisibility(View.VISIBLE);
                paintComponent.bringToFront();
            }
        });
        stickersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedButton(view);
                hidePanels();
                showStickersComponent();
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text tool opens a dialog rather than a panel, so no action button is left
                // selected.
                setSelectedButton(null);
                hidePanels();
                textComponent.showTextDialog();
            }
        });

        storeBtn = (ImageView) stickersComponent.findViewById(R.id.stickers_store_btn);
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult treats 136 as the sticker store, and the key_id it returns
                // reloads the sticker panel.
                openStoreForResult("stickers", 136);
            }
        });


        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);

        if (adsDisabled) {
            adParams.setMargins(0, 50, 0, 0);
        }


        setupRootLayout(rootLayout);


        scaleFactor = canvasWidth / 800.0F;

        maskLayout = new MaskableFrameLayout(this);
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        // key_id chooses which layout entry loadPipData uses.
        pipKeyId = getIntent().getExtras().getString("key_id");

        // Loading waits until rootRoot has been laid out, because resizeCanvas needs rootHeight.
        // The listener removes itself first, so loadPipData runs only on this first layout and
        // later layout passes do not reload.
        rootRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The removal method was renamed at API 16, so older devices need the deprecated
                // spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                rootWidth = rootRoot.getWidth();
                rootHeight = rootRoot.getHeight();

                loadPipData();
            }
        });


        if (!adsDisabled) {
            loadBannerAd("ca-app-pub-0000000000000000/0000000000", adLayout);
        }

        /*
         * Set blur seek listener
         */
        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurRadius = (progress > 1) ? progress : 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                try {
                    // The slider re-blurs the full-size backdrop image, not the half-size copy used
                    // at load. Blurring happens only when the drag ends, not on each progress step.
                    blurredBitmap = ImageBlur.blur(appContext, backdropBitmap, blurRadius);
                    backView.setImageBitmap(blurredBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.cant_get_image, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both calls come after the components are built. styleButtons ends in showImageTools,
        // which calls hidePanels and so touches all three panels.
        setupStickerListener();
        styleButtons();

    }

    /**
     * Colors the two tool bars and gives each button its own background drawable. It then opens
     * the image tools as the starting panel.
     */
    private void styleButtons() {
        actionsLayout.setBackgroundColor(accentColor);
        imageConfigNav.setBackgroundColor(accentColor2);


        effectsBtn.setBackground(getActionDrawable());
        imageConfigBtn.setBackground(getActionDrawable());
        textBtn.setBackground(getActionDrawable());
        stickersBtn.setBackground(getActionDrawable());
        paintBtn.setBackground(getActionDrawable());
        showImageTools(imageConfigBtn);

        flipHorizontalBtn.setBackground(getSecondaryActionDrawable());
        flipVerticalBtn.setBackground(getSecondaryActionDrawable());
        cropBtn.setBackground(getSecondaryActionDrawable());
    }

    /**
     * Resources.getDrawable returns a new Drawable on each call, so every button gets its own
     * instance and its pressed or selected state is not shared with the others.
     */
    private Drawable getActionDrawable() {
        return getResources().getDrawable(R.drawable.action_pip);
    }
    private Drawable getSecondaryActionDrawable() {
        return getResources().getDrawable(R.drawable.action_pip2);
    }

    /**
     * Marks only the given view as selected and clears the rest, and null clears every button. The
     * final setSelected also covers a view that is not in the list.
     */
    private void setSelectedButton(View view) {
        effectsBtn.setSelected((view != null && view == effectsBtn));
        imageConfigBtn.setSelected((view != null && view == imageConfigBtn));
        stickersBtn.setSelected((view != null && view == stickersBtn));
        blurBtn.setSelected((view != null && view == blurBtn));
        textBtn.setSelected((view != null && view == textBtn));
        paintBtn.setSelected((view != null && view == paintBtn));
        stickersBtn.setSelected((view != null && view == stickersBtn));
        pipBtn.setSelected((view != null && view == pipBtn));
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * Sticker callbacks drive panel state. Deleting a sticker closes the panels and clears the
     * selection, and a double tap opens the matching editor.
     */
    private void setupStickerListener() {
        initStickerView();
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerClicked(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(com.xiaopo.flying.sticker.Sticker sticker) {
                hidePanels();
                setSelectedButton(null);

            }

            @Override
            public void onStickerDragFinished(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(com.xiaopo.flying.sticker.Sticker sticker) {
                hidePanels();
                // A TextSticker is handed to textComponent for editing, and a DrawableSticker to the
                // drawable sticker tools.
                if (sticker instanceof TextSticker) {
                    setSelectedButton(null);
                    textComponent.setSticker(sticker);
                } else if (sticker instanceof com.xiaopo.flying.sticker.DrawableSticker) {
                    editDrawableSticker((com.xiaopo.flying.sticker.DrawableSticker) sticker);
                }
            }

            @Override
            public void onStickerZoomFinished(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(com.xiaopo.flying.sticker.Sticker sticker) {

            }

            @Override
            public void onStickerTouchOutside() {
                // Touching outside a sticker hides only the text and sticker panels. The paint
                // panel and button selection are left as they are.
                stickerView.invalidate();
                textComponent.setVisibility(View.GONE);

                stickersComponent.setVisibility(View.GONE);

            }
        });
    }

    /**
     * The base, photo and backdrop bitmaps are flipped together so they stay aligned. The
     * unblurred backdrop also matters because later blurs start from it. Tapping before the image
     * has loaded hits the NullPointerException and only logs it.
     */
    public void flipImageHorizontal(View view) {
        try {
            // The button's selected state toggles on each tap, so it shows whether an odd number
            // of horizontal flips is applied.
            flipHorizontalBtn.setSelected(!flipHorizontalBtn.isSelected());
            baseBitmap = ImageUtils.flipBitmap(baseBitmap, 2);
            photoBitmap = ImageUtils.flipBitmap(photoBitmap, 2);
            blurredBitmap = ImageUtils.flipBitmap(blurredBitmap, 2);
            backdropBitmap = ImageUtils.flipBitmap(backdropBitmap, 2);

            // The views get the new bitmaps afterwards, and update() makes the PhotoViewAttacher
            // recompute its matrix for the replaced drawable.
            photoView.setImageBitmap(photoBitmap);
            backView.setImageBitmap(blurredBitmap);
            photoAttacher.update();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as the horizontal flip, but passing 1 to ImageUtils.flipBitmap.
     */
    public void flipImageVertical(View view) {
        try {
            flipVerticalBtn.setSelected(!flipVerticalBtn.isSelected());
            photoBitmap = ImageUtils.flipBitmap(photoBitmap, 1);
            blurredBitmap = ImageUtils.flipBitmap(blurredBitmap, 1);
            photoView.setImageBitmap(photoBitmap);
            baseBitmap = ImageUtils.flipBitmap(baseBitmap, 1);
            backdropBitmap = ImageUtils.flipBitmap(backdropBitmap, 1);
            backView.setImageBitmap(blurredBitmap);
            photoAttacher.update();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * This is the default panel: styleButtons calls it at startup with imageConfigBtn.
     */
    public void showImageTools(View view) {
        try {
            setSelectedButton(view);
            hidePanels();
            showView(imageConfigNav);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Both choices open the same gallery picker. Only the request code tells onActivityResult
     * whether the pick replaces the photo in the mask (requestPickImage) or the blurred backdrop
     * (requestPickOverlay).
     */
    public void openChangeImageDialog(View view) {
        new MaterialDialog.Builder(this).title(R.string.change_image)
                .items(R.array.changeImage)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, requestPickImage);
                        } else if (which == 1) {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, requestPickOverlay);
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .backgroundColor(getResources().getColor(R.color.ms_white))
                .titleColor(getResources().getColor(R.color.PIPColor))
                .itemsColor(getResources().getColor(R.color.ms_black))
                .show();
    }

    public void showPips(View view) {
    }

    /**
     * Its result is handled under requestPipStore: the returned key_id replaces pipKeyId and the
     * whole layout is loaded again.
     */
    public void openPipStore(View view) {

        Intent pipStoreIntent = new Intent(this, StoreActivity.class);
        pipStoreIntent.putExtra("store_type", "pips");
        pipStoreIntent.putExtra("for_what", 66);
        pipStoreIntent.putExtra("is_as_result", true);
        pipStoreIntent.putExtra("color", getResources().getColor(R.color.PIPColor));
        pipStoreIntent.putExtra("title", getResources().getString(R.string.pip));

        startActivityForResult(pipStoreIntent, requestPipStore);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Shows the slider only. The blur itself is applied by the seek listener from onCreate when
     * the drag ends.
     */
    public void showBlurSlider(View view) {
        setSelectedButton(view);
        hidePanels();
        showView(blurBar);
    }

    /**
     * Crops from imageUri, which is the original or last picked photo, not from an earlier crop
     * result. The result comes back under request code 1.
     */
    public void cropImage(View view) {

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("store_type", "pips");
        intent.putExtra("for_what", 66);
        intent.putExtra("color", getResources().getColor(R.color.PIPColor));
        intent.putExtra("title", getResources().getString(R.string.pip));
        intent.putExtra("image_uri", imageUri);
        startActivityForResult(intent, 1);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    /**
     * Uses the same extras as openPipStore, but the caller supplies the store type and request
     * code, as the sticker store button does with "stickers" and 136.
     */
    public void openStoreForResult(String type, int requestId) {
        Intent pipStoreIntent = new Intent(this, StoreActivity.class);
        pipStoreIntent.putExtra("store_type", type);
        pipStoreIntent.putExtra("for_what", 66);
        pipStoreIntent.putExtra("is_as_result", true);
        pipStoreIntent.putExtra("color", getResources().getColor(R.color.PIPColor));
        pipStoreIntent.putExtra("title", getResources().getString(R.string.pip));

        startActivityForResult(pipStoreIntent, requestId);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    @SuppressLint("StaticFieldLeak")
    private void loadImage() {

        // Created on the UI thread, since loadImage is reached from onPostExecute. It is only
        // given an image after a crop result.
        gpuImage = new GPUImage(this);

        // doInBackground and onPostExecute only forward to the local loadInBackground and onLoaded
        // methods. Decoding therefore runs off the UI thread and the view updates run on it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            protected Void loadInBackground(Void... arg0) {

                try {
                    // The photo always comes from the launching intent's image_uri extra, so
                    // loading a layout from the store also decodes this image again. cropUri and
                    // overlayUri both start as the same uri.
                    Bundle extras = getIntent().getExtras();
                    imageUri = extras.getParcelable("image_uri");

                    cropUri = imageUri;
                    overlayUri = imageUri;

                    // Both requested dimensions are canvasWidth, and ImageUtils.loadScaledBitmap
                    // decides the actual size.
                    baseBitmap = ImageUtils.loadScaledBitmap(appContext, imageUri, canvasWidth, canvasWidth, decodeDensity);

                    if (baseBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return null;
                    }

                    // The backdrop copy is halved and then blurred, e.g. a 1080x810 photo gives a
                    // 540x405 copy blurred at the initial radius 5. Later slider blurs start from
                    // backdropBitmap at full size.
                    photoBitmap = baseBitmap;
                    backdropBitmap = baseBitmap;
                    blurredBitmap = Bitmap.createScaledBitmap(baseBitmap, baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2, true);
                    blurredBitmap = ImageBlur.blur(appContext, blurredBitmap, blurRadius);
                } catch (Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });

                    finish();
                }

                return null;
            }

            protected Void doInBackground(Void... arg0) {
                return loadInBackground();
            }

            protected void onPostExecute(Void v) {
                onLoaded(v);
            }

            // Runs on the UI thread through onPostExecute, including after the background step has
            // returned early on a failed decode.
            protected void onLoaded(Void v) {

                // Square button size of a fifth of the screen width, e.g. 216 px on a 1080 px
                // screen.
                buttonParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
                backView.setImageBitmap(blurredBitmap);

                // applyPipLayout runs after backView has its bitmap and before the progress
                // indicator is hidden. It needs baseBitmap for the pivot.
                applyPipLayout();
                hideProgress();
            }
        }.execute();
    }


    @SuppressLint("StaticFieldLeak")
    public void loadPipData() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            protected Void loadInBackground(Void... arg0) {
                // ImageUtils.getPipsStore supplies the list of stored layouts. The search for
                // pipKeyId waits for onLoaded on the UI thread.
                pipsArray = ImageUtils.getPipsStore(appContext);
                return null;
            }

            protected Void doInBackground(Void... arg0) {
                return loadInBackground();
            }

            protected void onPostExecute(Void v) {
                onLoaded(v);
            }

            protected void onLoaded(Void v) {

                try {
                    // Linear search: the first entry whose key_id equals pipKeyId wins. A
                    // JSONException from any entry ends the search with whatever was found so far.
                    for (int i = 0; i < pipsArray.length(); i++) {
                        if (pipsArray.getJSONObject(i).getString("key_id").equals(pipKeyId)) {
                            pipData = pipsArray.getJSONObject(i);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (pipData == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });
                    finish();
                }
                // loadImage is chained here, so the photo is decoded only after the layout entry
                // has been looked up, and every call of loadPipData decodes the photo again.
                isDataLoaded = true;
                loadImage();

            }
        }.execute();


    }


    /**
     * Rebuilds the masked photo from scratch on every call. It creates a new MaskableFrameLayout,
     * PhotoView and frame ImageView, sizes the canvas from the layout's reference size, then
     * places the mask and the frame.
     */
    private void applyPipLayout() {

        if (pipData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
        // Removing the old views first stops repeated calls, after a store pick or a new photo,
        // from stacking copies in rootLayout.
        maskLayout.removeAllViews();
        rootLayout.removeView(maskLayout);
        rootLayout.removeView(frameImage);

        maskLayout = new MaskableFrameLayout(this);
        photoView = new PhotoView(this);
        frameImage = new ImageView(this);

        RelativeLayout.LayoutParams frameImageLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameImage.setLayoutParams(frameImageLayout);

        photoAttacher = new PhotoViewAttacher(photoView);
        // CENTER_CROP makes the photo fill the mask area and trims whichever dimension overflows.
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        photoView.setImageBitmap(photoBitmap);
        // The cut-out size and position default to 0 and the reference size to 800. Reads happen
        // in order, so a missing or malformed height, width, top or left leaves that field and
        // every later one at its default.
        float pipHeight = 0, pipWidth = 0;
        int pipTop = 0, pipLeft = 0;
        int pipScreenWidth = 800, pipScreenHeight = 800;
        try {
            pipHeight = pipData.getInt("height");
            pipWidth = pipData.getInt("width");
            pipTop = pipData.getInt("top");
            pipLeft = pipData.getInt("left");


            // The position is read but not used; a malformed value still skips the image size
            if (pipData.has("position")) {
                pipData.getString("position");
            }

            // image_width and image_height are optional. Without them, the layout is treated as
            // 800 by 800 reference units.
            pipScreenWidth = (pipData.has("image_width")) ? pipData.getInt("image_width") : 800;
            pipScreenHeight = (pipData.has("image_height")) ? pipData.getInt("image_height") : 800;


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The canvas is resized before the factors below are taken, since they divide the new
        // canvasWidth and canvasHeight by the reference size.
        resizeCanvas(pipScreenWidth, pipScreenHeight);


        // Reference-to-canvas ratios. For example, an 800-wide reference on a 1080-wide canvas
        // gives 1.35, so a cut-out 400 units wide becomes 540 px.
        float heightFactor = (float) canvasHeight / (float) pipScreenHeight;
        float widthFactor = (float) canvasWidth / (float) pipScreenWidth;

        int maskHeight = (int) (pipHeight * heightFactor);
        int maskWidth = (int) (pipWidth * widthFactor);

        maskLayout.currentMask = null;
        maskLayout.cachedMask = null;
        BitmapDrawable maskImage = null;
        Bitmap frameBitmap = null;
        try {
            // frame.png and mask.png are used unless the entry names other files. Both are read
            // from the pips_<key_id> folder under the app's files directory, and a failed load
            // leaves the frame or mask null.
            String frameString = "frame.png";
            String maskString =  "mask.png";
            if (pipData.has("frame")) {
                frameString = pipData.getString("frame");
            }
            if (pipData.has("mask")) {
                maskString = pipData.getString("mask");
            }

            File frame = new File(appContext.getFilesDir().getAbsolutePath() + "/pips_" + pipData.getString("key_id") + "/" + frameString);
            // loadImageSync decodes on the calling thread, which is the UI thread for both callers
            // of this method.
            frameBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + frame.getPath());

            File maskFile = new File(appContext.getFilesDir().getAbsolutePath() + "/pips_" + pipData.getString("key_id") + "/" + maskString);
            maskImage = new BitmapDrawable(getResources(), com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + (maskFile.getPath())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        maskLayout.setMask(maskImage, 5);
        frameImage.setImageBitmap(frameBitmap);

        // maskLayout must be in rootLayout before its layout params are read below, since addView
        // without params supplies default ones.
        maskLayout.addView(photoView);
        rootLayout.addView(maskLayout);

        // The new PhotoView is reset to no scale and no rotation, with its pivot at the center of
        // baseBitmap. A missing baseBitmap shows the error toast and finishes.
        photoView.setScaleX(1);
        photoView.setScaleY(1);
        photoView.setRotation(0);
        try {
            photoView.setPivotX(baseBitmap.getWidth() / 2);
            photoView.setPivotY(baseBitmap.getHeight() / 2);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }


        maskLayout.setX((pipLeft * scaleFactor));
        maskLayout.setY((pipTop * scaleFactor));

        // top and left give the cut-out's center, so half the mask size is subtracted. With a 1.35
        // factor, left 400 and width 400 give x = 540 - 270 = 270 px.
        maskLayout.setX((pipLeft * widthFactor) - (maskWidth / 2));
        maskLayout.setY((pipTop * heightFactor) - (maskHeight / 2));
        // Setting the params fields directly takes effect on the next layout pass, which the
        // addView calls here request.
        maskLayout.getLayoutParams().height = maskHeight;
        maskLayout.getLayoutParams().width = maskWidth;


        // The order sets the stacking: the frame is added after the mask so it draws over the
        // photo, then paint and stickers are raised above the frame.
        rootLayout.addView(frameImage);
        maskLayout.invalidate();
        photoView.invalidate();

        paintView.bringToFront();
        stickerView.bringToFront();
    }

    /**
     * Fits a w by h reference size into the screen and rootRoot height, keeping its aspect ratio.
     */
    private void resizeCanvas(int w, int h) {
        canvasWidth = screenWidth;
        canvasHeight = screenWidth;

        // Landscape or square: full screen width, with the height taken from the aspect ratio. For
        // example, 800x600 on a 1080 px screen gives 1080x810.
        if (w >= h) {
            canvasHeight = (int) ((screenWidth) * ((float) h / (float) w));
        } else {
            // Portrait: fill rootHeight and scale the width, e.g. 600x800 with rootHeight 1200
            // gives 900x1200. If the width would pass the screen, as with rootHeight 1500 (1125
            // px), it falls back to 1080 wide and 1440 tall.
            canvasHeight = rootHeight;
            canvasWidth = (int) ((rootHeight) * ((float) w / (float) h));
            if (canvasWidth > screenWidth) {
                canvasWidth = screenWidth;
                canvasHeight = (int) ((float) h / (float) w * (float) screenWidth);
            }
        }
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // rootLayout takes the computed size and is centered in its parent.
        rootLayout.setLayoutParams(canvasParams);
    }

    /**
     * Filters work from cropUri, the last crop result or picked photo, and the result returns
     * under request code 99.
     */
    public void showFilters(View view) {
        Intent filterIntent = new Intent(this, FilterActivity.class);
        filterIntent.putExtra("image_uri", cropUri);
        startActivityForResult(filterIntent, 99);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }
        switch (item.getItemId()) {
            case R.id.save_image_btn:
                stickerView.invalidate();
                saveImage();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back works in two steps. While any panel is open, it only closes the panels and clears the
     * selection, returning false. Otherwise it shows exitDialog and returns true.
     */
    public Boolean handleBack() {
        if (imageConfigNav.getVisibility() == View.VISIBLE ||
                pipNav.getVisibility() == View.VISIBLE ||
                stickersComponent.getVisibility() == View.VISIBLE ||
                paintComponent.getVisibility() == View.VISIBLE ||
                textComponent.getVisibility() == View.VISIBLE ||
                blurBar.getVisibility() == View.VISIBLE) {
            hidePanels();
            setSelectedButton(null);
            return false;
        }
        exitDialog.show();
        return true;
    }

    /**
     * Applies the same two-step rule as handleBack to the back key. Repeated events from a held
     * key are passed to super instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (imageConfigNav.getVisibility() == View.VISIBLE ||
                    pipNav.getVisibility() == View.VISIBLE ||
                    stickersComponent.getVisibility() == View.VISIBLE ||
                    paintComponent.getVisibility() == View.VISIBLE ||
                    textComponent.getVisibility() == View.VISIBLE ||
                    blurBar.getVisibility() == View.VISIBLE) {
                hidePanels();
                setSelectedButton(null);
                return false;
            }
            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes every tool panel and sets paintView inactive. Clearing the button selection is left
     * to the caller.
     */
    public void hidePanels() {

        hideView(imageConfigNav);
        hideView(pipNav);
        hideView(blurBar);

        stickersComponent.setVisibility(View.GONE);
        textComponent.setVisibility(View.GONE);
        paintComponent.setVisibility(View.GONE);
        paintView.setActive(false);
    }


    /**
     * Each request code updates a different part of the image state; the filter, crop and both
     * picker branches ignore any result other than RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


        if (requestCode == 99) {// Filters
            if (resultCode == Activity.RESULT_OK) {
                // Filters replace only the displayed photoBitmap. baseBitmap and the backdrop are
                // unchanged.
                Uri resultUri = imageReturnedIntent.getParcelableExtra("result");
                try {
                    photoBitmap = ImageUtils.loadScaledBitmap(appContext, resultUri, canvasWidth, canvasWidth, decodeDensity);
                    if (photoBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    photoView.setImageBitmap(photoBitmap);
                    photoAttacher.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1) { // Crop
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A crop replaces both baseBitmap and photoBitmap and is given to gpuImage.
                    // The backdrop keeps its earlier image.
                    cropUri = imageReturnedIntent.getParcelableExtra("result");

                    baseBitmap = ImageUtils.loadScaledBitmap(appContext, cropUri, canvasWidth, canvasWidth, decodeDensity);
                    if (baseBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    photoBitmap = baseBitmap;
                    photoView.setImageBitmap(baseBitmap);
                    gpuImage.setImage(photoBitmap);
                    photoAttacher.update();


                    // Afterwards it deletes the file whose path is the crop uri's string form,
                    // ignoring the result of delete(). The bitmaps already decoded are unaffected.
                    File f = new File(String.valueOf(cropUri));
                    f.delete();
                } catch (NullPointerException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == requestPickImage) {
            if (resultCode == Activity.RESULT_OK) {

                if (imageReturnedIntent == null) {
                    return;
                }
                try {
                    // A newly picked photo becomes both imageUri and cropUri, so later crops and
                    // filters start from it, and applyPipLayout rebuilds the mask around it. The
                    // backdrop is not changed.
                    imageUri = imageReturnedIntent.getData();
                    cropUri = imageUri;
                    baseBitmap = ImageUtils.loadScaledBitmap(appContext, imageUri, canvasWidth, canvasWidth, decodeDensity);
                    if (baseBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    photoBitmap = baseBitmap;

                    applyPipLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                }

            }
        } else if (requestCode == requestPickOverlay) {
            if (resultCode == Activity.RESULT_OK) {

                if (imageReturnedIntent == null) {
                    return;
                }
                try {
                    // A picked backdrop replaces backdropBitmap and is halved and blurred at the
                    // current radius, like the copy made at load. The photo in the mask is
                    // unchanged.
                    overlayUri = imageReturnedIntent.getData();

                    Bitmap overlayBitmap = ImageUtils.loadScaledBitmap(appContext, overlayUri, canvasWidth, canvasWidth, decodeDensity);
                    if (overlayBitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PipActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    backdropBitmap = overlayBitmap;
                    blurredBitmap = Bitmap.createScaledBitmap(overlayBitmap, overlayBitmap.getWidth() / 2, overlayBitmap.getHeight() / 2, true);
                    blurredBitmap = ImageBlur.blur(appContext, blurredBitmap, blurRadius);
                    try {
                        backView.setImageBitmap(blurredBitmap);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    photoAttacher.update();

                } catch (Exception e) {
                    Toast.makeText(this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                }

            }

        } else if (requestCode == requestPipStore) {
            if (resultCode == Activity.RESULT_OK) {

                if (imageReturnedIntent == null) {
                    return;
                }

                // A store pick restarts the load chain through loadPipData with the new key_id,
                // which also decodes the photo again.
                pipKeyId = imageReturnedIntent.getStringExtra("key_id");
                loadPipData();
            }
        } else if (requestCode == 136) { // StickerStore
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnedIntent == null) {
                    return;
                }
                // 136 matches the code the sticker store button passes to openStoreForResult.
                stickersComponent.reloadStickers(imageReturnedIntent.getStringExtra("key_id"));
            }

        }

    }
}
